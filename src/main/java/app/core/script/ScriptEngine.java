package app.core.script;

import java.io.IOException;

import app.util.DataReader;

/**
 * Runs a script of the game's data (/script/NAME.bin) one command per tick: the host runs the current
 * command until it answers true, then the next one follows. A script file is an s16 command count, then per
 * command an u8 command number, an u8 argument count and the arguments, each an s8 tag (0 int, 1 string)
 * followed by an s32 or a string.
 */
public class ScriptEngine {

    ScriptHost host;
    boolean paused;
    boolean running;
    int current;
    int[] commands;
    Object[][] args;
    String title;
    String hint;
    String text;

    public ScriptEngine(ScriptHost host, boolean paused, int a, int c, int d) {
        this.host = host;
        this.paused = paused;
    }

    /** The int argument i of the current command. */
    public int argAt(int i) {
        // Needs an argument with tag 0; a string argument here throws ClassCastException.
        return ((Integer) args[current][i]).intValue();
    }

    /** Frees the script. */
    public void clear() {
        running = false;
        current = 0;
        commands = null;
        args = null;
    }

    /** Loads the script of that name and starts it from its first command. */
    public void load(String script) throws IOException {
        DataReader in = new DataReader("/script/" + script + ".bin");
        int count = in.readShort();
        int[] cmds = new int[count];
        Object[][] all = new Object[count][];
        for (int i = 0; i < count; i++) {
            cmds[i] = in.readUnsignedByte();
            all[i] = new Object[in.readUnsignedByte()];
            for (int j = 0; j < all[i].length; j++) {
                // Any tag other than 0 is read as a string.
                if (in.readByte() == 0) {
                    all[i][j] = new Integer(in.readInt());
                } else {
                    all[i][j] = in.readString();
                }
            }
        }
        in.close();
        // The old script is replaced only once the whole file is read; a read error leaves it as
        // it was.
        commands = cmds;
        args = all;
        current = 0;
        // A script with no commands never runs; a negative count throws when the arrays are made.
        running = count > 0;
    }

    /** Ends the script and goes back to its start. */
    public void reset() {
        running = false;
        current = 0;
    }

    public void setHint(String s) {
        hint = s;
    }

    public void setPaused(boolean p) {
        paused = p;
    }

    public void setText(String s) {
        text = s;
    }

    public void setTitle(String s) {
        title = s;
    }

    public void stop() {
        running = false;
    }

    /** The string argument i of the current command. */
    public String stringArgAt(int i) {
        return (String) args[current][i];
    }

    /** Runs the current command once; when the host has done it, moves to the next command. */
    public void tick() {
        if (!running || paused) {
            return;
        }
        // running is tested after the call because the command may stop or clear the script; the
        // index then stays put.
        if (host.runCommand(commands[current]) && running) {
            current++;
            // current stays at the end; only load sets running again.
            if (current >= commands.length) {
                running = false;
            }
        }
    }
}
