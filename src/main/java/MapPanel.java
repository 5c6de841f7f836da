import javax.microedition.lcdui.*;
import java.io.*;

public class MapPanel extends engine.scene.InfoLayer {

    public MapPanel(boolean b, MainCanvas c) {
        super(b);
    }

    public void begin() {
    }

    public void clear() {
    }

    public void load() {
    }
}
