package app.core.script;

import javax.microedition.lcdui.*;
import java.io.*;

public class ScriptEngine {

    public ScriptEngine(ScriptHost host, boolean b, int a, int c, int d) {
    }

    public int argAt(int i) {
        return 0;
    }

    public void clear() {
    }

    public void load(String script) throws java.io.IOException {
    }

    public void reset() {
    }

    public void setHint(String s) {
    }

    public void setPaused(boolean p) {
    }

    public void setText(String s) {
    }

    public void setTitle(String s) {
    }

    public void stop() {
    }

    public String stringArgAt(int i) {
        return null;
    }

    public void tick() {
    }
}
