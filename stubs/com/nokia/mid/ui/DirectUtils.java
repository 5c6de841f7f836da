package com.nokia.mid.ui;

import javax.microedition.lcdui.*;
import java.io.*;

public class DirectUtils {

    public static com.nokia.mid.ui.DirectGraphics getDirectGraphics(Graphics g) {
        return null;
    }
}
