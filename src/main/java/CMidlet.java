import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMidlet extends MIDlet {

  public MainCanvas screen = new MainCanvas(this);
  
  protected void destroyApp(boolean unconditional) {
    // Stop the game thread before notifying the platform, so nothing keeps running after
    // destruction is announced.
    screen.stopThread();
    notifyDestroyed();
  }
  
  protected void pauseApp() {
    screen.hideNotify();
  }
  
  protected void startApp() {
    // the phone sends hideNotify after showNotify when the canvas is set again on resume: set it only once
    if (Display.getDisplay(this).getCurrent() != screen) Display.getDisplay(this).setCurrent(screen);
    screen.startThread();
    screen.showNotify();
  }
  
  public void quit() {
    destroyApp(true);
  }
  
  public void openUrl(String url) {
    try {
      platformRequest(url);
    } catch (ConnectionNotFoundException e) {
      e.printStackTrace();
    }
  }
}
