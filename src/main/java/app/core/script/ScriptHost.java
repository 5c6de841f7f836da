package app.core.script;

/** The callbacks a ScriptEngine makes on the game that runs its script. */
public interface ScriptHost {
    boolean runCommand(int cmd);
}
