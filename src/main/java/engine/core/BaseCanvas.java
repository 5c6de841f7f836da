package engine.core;

import javax.microedition.lcdui.*;
import java.io.*;

public class BaseCanvas {

    public BaseCanvas() {
    }
}
