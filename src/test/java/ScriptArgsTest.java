/*
 * Runs ScriptEngine against a stub host that records each command it receives, together with the
 * arguments the engine exposes at that moment. It then checks that both pause and stop keep tick
 * from running anything.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.core.script.ScriptEngine;
import app.core.script.ScriptHost;

/** ScriptEngine: one command per tick, repeated until the host has done it, with its own arguments. */
class ScriptArgsTest {
    @Test
    void commandsRunInTurnWithTheirArguments() throws Exception {
        List<String> seen = new ArrayList<>();
        ScriptEngine[] e = new ScriptEngine[1];
        ScriptHost host = new ScriptHost() {
            int calls;
            public boolean runCommand(int cmd) {
                calls++;
                if (cmd == 0) {
                    seen.add(e[0].stringArgAt(0) + "|" + e[0].argAt(2));
                    // calls counts every command. Command 0 comes first, so calls is 1 and false
                    // is returned; the engine then issues it again on the next tick, which is why
                    // the first entry appears twice.
                    return calls > 1;   // the dialog takes two ticks
                }
                if (cmd == 29) seen.add("29:" + e[0].argAt(1) + "," + e[0].argAt(2));
                if (cmd == 4) seen.add("4:" + e[0].argAt(0));
                // After this reset, the loop's remaining ticks record nothing more.
                if (cmd == 37) { seen.add("37"); e[0].reset(); }
                return true;
            }
            public int queryState(int s) { return 0; }
        };
        e[0] = new ScriptEngine(host, false, 3, 5, 5);
        e[0].load("task6");
        // Five ticks produce the five entries; the extra ticks show that nothing follows command
        // 37.
        for (int i = 0; i < 10; i++) e[0].tick();
        assertEquals(List.of("\u6751\u957f|100", "\u6751\u957f|100", "29:-3,100", "4:6", "37"), seen);

        // paused or stopped, nothing runs
        seen.clear();
        e[0].load("npc0");
        e[0].setPaused(true);
        e[0].tick();
        assertTrue(seen.isEmpty());
        e[0].setPaused(false);
        e[0].stop();
        e[0].tick();
        assertTrue(seen.isEmpty());
    }
}
