/*
 * Widget rectangle that keeps a MainCanvas reference until release. Press and release each pass
 * the point to hitZone and setActive, then return, since each switch has only a default case.
 */
import javax.microedition.lcdui.Graphics;

import lib.ui.Widget;

public class TouchRegion extends Widget{
	 MainCanvas screen;
 
	public TouchRegion(int x, int y, int width, int height, MainCanvas screen) {
		super(x, y, width, height);
		this.screen = screen;
	}
   
  public void release() {
    this.screen = null;
    clear();
  }
  
  public void handlePress(Graphics graphics, int x, int y) {
    byte zone = hitZone(x, y);
    setActive(x, y);
    switch (zone) {
    default:
      return;
    }
  }
  
  public void handleRelease(Graphics graphics, int x, int y) {
    byte zone = hitZone(x, y);
    setActive(x, y);
    switch (zone) {
    default:
      return;
    }
  }
}
