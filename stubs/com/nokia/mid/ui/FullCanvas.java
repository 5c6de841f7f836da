package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas (com.nokia.mid.ui, not on Maven Central):
 * a Canvas that takes the whole screen.
 */
public abstract class FullCanvas extends Canvas {

    /**
     * Commands are not refused here, unlike Nokia's FullCanvas, which throws on addCommand.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
