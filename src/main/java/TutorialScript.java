/*
 * Runs the commands of a scripted tutorial sequence against the game's scene, layers, camera and
 * text renderer. The class is a ScriptHost. Its constructor builds a ScriptEngine with itself as
 * the host. runCommand takes a numeric command code and reads that command's arguments from the
 * engine through the argIndex cursor. It then calls a handler and returns whether the command has
 * finished. Blocking handlers such as speech, hints, popups, questions, the mission-complete
 * banner and moves keep their progress in fields and static flags, and they return false until a
 * later call sees the awaited condition. The static signal, dialogOpen and missionComplete values
 * form a handshake between these handlers and the draw methods drawDialog and drawMissionComplete.
 */
import app.map.ItemData;
import app.core.script.ScriptEngine;
import app.core.script.ScriptHost;
import app.core.task.QuestManager;
import javax.microedition.lcdui.Graphics;

public class TutorialScript
        implements ScriptHost {

    /**
     * Tag values passed as the byte argument of spawnObject in runSpawnEffects. They run 100 to
     * 107, and runSpawnEffects continues the sequence with the literals 108 to 110.
     */
    public static final int PLACE_UNIT_300 = 100;
    public static final int PLACE_UNIT_207 = 101;
    public static final int PLACE_UNIT_208 = 102;
    public static final int PLACE_UNIT_209 = 103;
    public static final int PLACE_UNIT_210 = 104;
    public static final int PLACE_UNIT_211 = 105;
    public static final int PLACE_UNIT_212 = 106;
    public static final int PLACE_UNIT_213 = 107;
    /**
     * Created in the constructor with this object as its host. Every command argument is read from
     * it by position through argAt and stringArgAt.
     */
    public ScriptEngine engine;
    int stepIndex;
    boolean pending;
    /**
     * Dereferenced by almost every handler and cleared by release, so no command or draw call may
     * run after release.
     */
    MainCanvas game;
    /**
     * Latch for runQuestion. It is true from the call that opens a question until the call that
     * sees the question closed.
     */
    private boolean started;
    /**
     * Static, so it is shared by all instances. runQuestion sets it and then keeps returning false
     * until code outside this class clears it.
     */
    static boolean questionOpen;
    /**
     * Argument cursor for readNumber and readString. It is separate from argIndex and is reset by
     * queryState and resetCursors.
     */
    int readIndex;
    /**
     * Cleared by the constructor, release, resetCursors and command 37. No shown code sets it to
     * true.
     */
    static boolean scriptBusy;
    /**
     * Argument cursor for readArg and readStringArg. runCommand resets it to 0 on every call, so a
     * blocking handler re-reads all of its arguments from the first each time it is called again.
     */
    int argIndex;
    /**
     * Tick count for waitTicks. One counter serves every wait command. It returns to 0 when a wait
     * finishes and in resetCursors.
     */
    int waitCount;
    /**
     * Last code passed to runCommand. It is -1 after a command finishes, so the next call always
     * logs its code.
     */
    int currentCommand;
    /**
     * Size of walkStarted and arrived. runMoveObjects uses only slots 1 to 4, one per move entry.
     */
    private static final byte FLAG_COUNT = 10;
    public static boolean walkStarted[] = new boolean[FLAG_COUNT];
    /**
     * Holds 1 once the matching move entry has reached its threshold. It is an int so
     * runMoveObjects can AND it straight into its completion result.
     */
    public static int arrived[] = new int[FLAG_COUNT];
    public static boolean waiting;
    public static boolean dialogOpen;
    /**
     * Handshake value for the blocking handlers. Each of them finishes when it finds SIGNAL_ON and
     * puts it back to SIGNAL_OFF. drawMissionComplete is one place that raises it.
     */
    public static byte signal;
    /**
     * Frame count used by drawMissionComplete to decide when to raise the signal. resetState and
     * drawMissionComplete reset it.
     */
    public static int frameCounter;
    /**
     * Static, yet written through the instance method setStage. Speech and hint dialogs set it to
     * STAGE_LAST while open, and several handlers set it back to STAGE_FIRST.
     */
    public static byte stage;
    /**
     * Set to 1 while a speech or hint dialog is up and to 0 when the dialog closes. resetState
     * also sets it to 1.
     */
    public static byte active;
    
    public static final byte SIGNAL_ON = 1;
    public static final byte SIGNAL_OFF = 0;
    public static final byte STAGE_FIRST = 0;
    public static final byte STAGE_LAST = 1;
    /**
     * Index returned by spawnObject for the marker above the current speaker, narrowed to a byte.
     * runSpeech uses it to remove that marker when the speech ends.
     */
    public byte speakerMarker;
    String speech;
    String speakerName;
    String hint;
    /**
     * Speaker code of the last speech command. drawDialog reads it through game.script to pick the
     * colour of the name.
     */
    public int speakerCode;
    /**
     * Cycles through 0, 1, 2 and 3 on successive drawDialog calls.
     */
    public static int blinkTick;

    /**
     * Texts for runHintDialog, chosen by that command's tip-index argument. They are passed
     * unchanged to textRenderer.layout. An index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String TIP_TEXTS[] = {
        "#c1\u63095\u952e#c0\u8fdb\u884c\u653b\u51fb\uff0c\u6d88\u706d\u9b54\u5175\u6551\u4e0b\u88ab\u9b54\u5175\u5305\u56f4\u7684\u5c0f\u5b69\u3002",
        "\u597d\u7684\uff0c#c1\u63094\u30016\u952e#c0\u9009\u62e9#c2\u8d2d\u4e70#c0\u8fd8\u662f#c2\u5356\u51fa#c0\u3002#c1\u63095\u952e#c2\u786e\u5b9a#c0\uff0c#c1\u53f3\u8f6f\u952e#c2\u8fd4\u56de#c0\uff0c\u795d\u4f60\u8d2d\u7269\u6109\u5feb\u3002",
        "\u770b\u6765\u4f60\u5df2\u7ecf\u5b66\u4f1a\u4e86\u600e\u4e48\u5728\u5546\u5e97\u591f\u4e70\u7269\u54c1\uff0c\u9664\u4e86\u9632\u5177\u4e4b\u5916\u836f\u54c1\u4e5f\u662f\u5fc5\u987b\u7684\u88c5\u5907\u3002#c1\u6570\u5b57\u952e1#c0\u53ef\u4ee5#c2\u88c5\u5907\u4efb\u4f55\u836f\u54c1#c0\u3002#c1\u53f3\u8f6f\u952e#c0\u53ef\u4ee5#c2\u6253\u5f00\u80cc\u5305#c0\uff0c\u88c5\u5907\u4e0a\u4f60\u7684\u9632\u5177\u5427\u3002",
        "\u4ece\u6751\u5b50\u5357\u9762\u51fa\u53bb\uff0c\u662f\u4e00\u4e2a\u53eb\u8ff7\u96fe\u68ee\u6797\u7684\u5730\u65b9\uff0c\u8d70\u5230\u68ee\u6797\u7684\u6df1\u5904\u63a2\u7d22\u68ee\u6797\u91cc\u7684\u9b54\u5175\u3002#c1\u6309#\u53f7\u952e#c0\u53ef\u4ee5#c2\u67e5\u770b\u5730\u56fe#c0\u3002#c1\u7eff\u8272\u70b9#c0\u662f#c2\u4efb\u52a1\u5730\u70b9#c0\uff0c#c1\u7ea2\u8272\u70b9#c0\u662f\u4f60#c2\u5f53\u524d\u4f4d\u7f6e#c0\u3002#c1\u6309*\u53f7\u952e#c0\u53ef\u4ee5\u67e5\u770b#c2\u5f53\u524d\u4efb\u52a1#c0\u63d0\u793a\u3002",
        ""};

    /**
     * Set by runMissionComplete and drawn as the second line of the mission-complete box.
     */
    String message;

    /**
     * Leaves the engine unpaused and every progress latch cleared, so the first command starts
     * from a fresh state.
     */
    public TutorialScript(MainCanvas g) {
        stepIndex = 0;
        pending = false;
        currentCommand = 0;
        engine = new ScriptEngine(this, false, 3, 5, 5);
        game = g;
        engine.setPaused(false);
        scriptBusy = false;
        started = false;
        questionOpen = false;
    }

    /**
     * Clears the engine and drops the game reference. The instance cannot run commands afterwards.
     */
    public void release() {
        engine.clear();
        game = null;
        scriptBusy = false;
    }

    /**
     * A failing load is only printed. The engine keeps whatever state the failed load left, and
     * the caller is not told.
     */
    public void loadScript(String script) {
        try {
            engine.load(script);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showTitle(String title) {
        engine.setTitle(title);
    }

    public void showHint(String hint) {
        engine.setHint(hint);
    }

    /**
     * Always reports success after passing the text to the engine.
     */
    public boolean showText(String text) {
        engine.setText(text);
        return true;
    }

    /**
     * The post-increment moves the cursor on, so successive calls read consecutive arguments.
     */
    private int readNumber() {
        return engine.argAt(readIndex++);
    }

    private String readString() {
        return engine.stringArgAt(readIndex++);
    }

    /**
     * Answers state queries by code. Code 40 gives 1 if the scene recorded a yes answer and 0
     * otherwise, and every other code gives 0. It also rewinds readIndex to the first argument.
     */
    public int queryState(int state) {
        readIndex = 0;
        int value = 0;
        switch (state) {
            default:
                break;

            case 40:
                value = game.gameScene.answerYes ? 1 : 0;
                break;
        }
        return value;
    }

    /**
     * Same pattern as readNumber but on argIndex, which is the cursor the command handlers use.
     */
    private int readArg() {
        return engine.argAt(argIndex++);
    }

    private String readStringArg() {
        return engine.stringArgAt(argIndex++);
    }

    /**
     * Advances the engine one step. The graphics context is not passed on.
     */
    public void tickScript(Graphics g) {
        engine.tick();
    }

    public void onTick(int dt) {
    }

    /**
     * Puts both argument cursors, the wait counter and the current command back to their start
     * values so the next command begins fresh.
     */
    public void resetCursors() {
        readIndex = 0;
        currentCommand = 0;
        argIndex = 0;
        scriptBusy = false;
        waitCount = 0;
    }

    /**
     * Draws the mission-complete box while missionComplete is set and counts frames to end it.
     * frameCounter is tested before it is incremented. From 0, calls 1 to 17 see 0 to 16 and do
     * nothing, and call 18 sees 17, so the counter resets, the signal goes on and
     * runMissionComplete can then finish.
     */
    public void drawMissionComplete(Graphics g) {
        if (missionComplete) {
            // Offsets 88 and 41 place the page's top-left corner relative to the screen centre.
            game.gameScene.boxFrames.drawPage(g, 32, null, MainCanvas.screenWidth / 2 - 88, MainCanvas.screenHeight / 2 - 41);
            g.setColor(255, 255, 255);
            // Anchor 17 is Graphics.TOP | Graphics.HCENTER (16 + 1), so x is the horizontal centre
            // of the text. The title sits half a font height below 44 px above the centre.
            g.drawString("\u4efb\u52a1\u5b8c\u6210", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 44 + (MainCanvas.font.getHeight() >> 1), 17);
            g.drawString(message, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - (MainCanvas.font.getHeight() >> 1), 17);
            if (frameCounter++ > 16) {
                frameCounter = 0;
                signal = SIGNAL_ON;
                // Clears the laid-out text at the same moment the signal is raised, so the next
                // dialog lays out its own text.
                game.textRenderer.reset();
            }
        }
    }

    /**
     * Resets every slot, including those runMoveObjects does not use. A new move command therefore
     * starts with no entry marked as arrived.
     */
    public void clearConditions() {
        for (int index = 0; index < FLAG_COUNT; index++) {
            walkStarted[index] = false;
            arrived[index] = 0;
        }

    }

    void setStage(byte stage) {
        this.stage = stage;
    }

    public byte getActive() {
        return active;
    }

    public void setSignal(byte signal) {
        this.signal = signal;
    }

    public byte getSignal() {
        return signal;
    }

    boolean isDialogOpen() {
        return dialogOpen;
    }

    /**
     * Prepares for a new sequence. It sets active to 1, clears the wait flag and frame counter,
     * and resets all move slots.
     */
    public void resetState() {
        active = 1;
        waiting = false;
        frameCounter = 0;
        clearConditions();
    }

    /**
     * Two-phase question. The first call clears the renderer and, only when hintOn is set, clears
     * the previous answer and lays out the question. For a 240 by 320 screen with a 16 px font,
     * the layout area is 200 wide and 264 high. Each later call returns false until questionOpen
     * is cleared elsewhere. The call that sees it cleared resets the latch and renderer and
     * returns true.
     */
    private boolean runQuestion(String question) {
        if (!started) {
            started = true;
            questionOpen = true;
            game.textRenderer.reset();
            if (game.gameScene.hintOn) {
                game.gameScene.answerYes = false;
                game.textRenderer.layout(question, MainCanvas.screenWidth - 40, (MainCanvas.screenHeight - 30) - MainCanvas.font.getHeight() - 10, false, 0, 0xffffff);
            }
        }
        // Reached on the opening call too. Because questionOpen was just set, that first call
        // always returns false.
        if (!questionOpen) {
            started = false;
            game.textRenderer.reset();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Arguments are name, text, speaker code and marker animation, re-read on every call. The
     * first call with no dialog open shows the box, lays out the text and spawns a marker above
     * the speaker. Later calls return false until the signal is on. Then the box closes, the
     * marker is removed and the stage returns to STAGE_FIRST.
     */
    private boolean runSpeech() {
        speakerName = readStringArg();
        speech = readStringArg();
        int speaker = readArg();
        speakerCode = speaker;
        int markerAnimation = readArg();

        if (!dialogOpen) {
            dialogOpen = true;
            setStage(STAGE_LAST);
            // Lays out only when the renderer is empty, so repeated calls do not lay the text out
            // again. The layout result is ignored.
            if (game.textRenderer.isEmpty() && game.textRenderer.layout(speech, MainCanvas.screenWidth - 10, GameScene.boxTextHeight + 2, false, 0, 0xffffff)) {
            }
            active = 1;
            // Code 800 anchors the marker 40 px above hero 0. Code 300 anchors it 64 px above that
            // unit, and any other code anchors it 40 px above the unit found by that code.
            if (speaker == 800) {
                speakerMarker = (byte) game.effectLayer.spawnObject(game.heroLayer.getX(0), game.heroLayer.getY(0) - 40, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) markerAnimation, (short) 999);
            } else if (speaker == 300) {
                speakerMarker = (byte) game.effectLayer.spawnObject(game.unitLayer.getX(game.unitLayer.findIndex((short) speaker)), game.unitLayer.getY(game.unitLayer.findIndex((short) speaker)) - 64, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) markerAnimation, (short) 999);
            } else {
                speakerMarker = (byte) game.effectLayer.spawnObject(game.unitLayer.getX(game.unitLayer.findIndex((short) speaker)), game.unitLayer.getY(game.unitLayer.findIndex((short) speaker)) - 40, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) markerAnimation, (short) 999);
            }
        }
        // The signal must be switched off here. If it stayed on, the next blocking command would
        // finish on its first call.
        if (signal == SIGNAL_ON) {
            signal = SIGNAL_OFF;
            dialogOpen = false;
            active = 0;
            game.effectLayer.setRemoved(speakerMarker, true);
            setStage(STAGE_FIRST);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like runSpeech, but the text comes from TIP_TEXTS and no marker is spawned. The third and
     * fourth arguments are read and discarded. On completion the renderer is also cleared, which
     * runSpeech leaves to others.
     */
    private boolean runHintDialog() {
        speakerName = readStringArg();
        int tipIndex = readArg();
        readArg();
        readArg();
        if (!dialogOpen) {
            dialogOpen = true;
            setStage(STAGE_LAST);
            // The layout height is a fixed 50 px instead of the dialog box height that runSpeech
            // uses.
            if (game.textRenderer.isEmpty() && game.textRenderer.layout(TIP_TEXTS[tipIndex], MainCanvas.screenWidth - 10, 50, false, 0, 0xffffff)) {
            }
            active = 1;
        }
        if (signal == SIGNAL_ON) {
            game.textRenderer.reset();
            signal = SIGNAL_OFF;
            dialogOpen = false;
            active = 0;
            setStage(STAGE_FIRST);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the dialog box only while dialogOpen is set, so it appears and disappears with
     * runSpeech and runHintDialog. blinkTick still advances on every call.
     */
    public void drawDialog(Graphics g) {
        if (blinkTick++ > 2) {
            blinkTick = 0;
        }
        if (isDialogOpen()) {
            // The box top is at screenHeight - boxTextHeight - 30. The name is drawn 6 px below
            // that top and the body text 32 px below it.
            game.gameScene.boxFrames.drawPage(g, 39, null, 0, MainCanvas.screenHeight - GameScene.boxTextHeight - 30);
            // Speaker 800 gets the colour (255, 72, 0), and every other speaker gets green.
            if (game.script.speakerCode == 800) {
                g.setColor(255, 72, 0);
            } else {
                g.setColor(0, 255, 0);
            }
            g.drawString(speakerName, 39, MainCanvas.screenHeight - GameScene.boxTextHeight - 24, 17);
            g.setColor(255,255,255);
            game.textRenderer.drawAt(g, 10, MainCanvas.screenHeight - GameScene.boxTextHeight + 2);
        }
    }

    /**
     * Static flag that turns on the mission-complete box. runMissionComplete sets and clears it,
     * and drawMissionComplete reads it.
     */
    public static boolean missionComplete;

    /**
     * Loads the given script into the engine and then sets the engine text.
     */
    public void showTitleAndText(String script, String text) {
        loadScript(script);
        showText(text);
    }

    /**
     * Builds the script to load by appending the number to the prefix. For example, prefix "d" and
     * number 12 give "d12".
     */
    public void startDialog(int number, String prefix) {
        loadScript(prefix + number);
    }

    /**
     * Argument layout is a count, then for each entry a type, code, x and y, for counts 1 to 5. A
     * count of 2 reads 9 arguments. Type 1 moves the unit found by its code. Type 3 always moves
     * hero index 0, although the code is still read. Other types are read and skipped. A count
     * below 1 returns false, so the command is not finished.
     */
    private boolean runPlaceObjects() {
        int count = readArg();
        if(count<1){
            return false;
        }
        int type = readArg();
        int code = readArg();
        int x = readArg();
        int y = readArg();
        if (type == 1) {
            game.unitLayer.setPosition(game.unitLayer.findIndex((short) code), x, y);
        }else if (type == 3) {
            game.heroLayer.setPosition(0, x, y);
        }

        if (count>= 2) {
            type = readArg();
            code = readArg();
            x = readArg();
            y = readArg();
            if (type == 1) {
                game.unitLayer.setPosition(game.unitLayer.findIndex((short) code), x, y);
            }else if (type == 3) {
                game.heroLayer.setPosition(0, x, y);
            }
        }

        if (count >= 3) {
            type = readArg();
            code = readArg();
            x = readArg();
            y = readArg();
            if (type == 1) {
                game.unitLayer.setPosition(game.unitLayer.findIndex((short) code), x, y);
            }else if (type == 3) {
                game.heroLayer.setPosition(0, x, y);
            }
        }

        if (count >= 4) {
            type = readArg();
            code = readArg();
            x = readArg();
            y = readArg();
            if (type == 1) {
                game.unitLayer.setPosition(game.unitLayer.findIndex((short) code), x, y);
            } else if (type == 3) {
                game.heroLayer.setPosition(0, x, y);
            }
        }

        if (count == 5) {
            type = readArg();
            code = readArg();
            x = readArg();
            y = readArg();
            if (type == 1) {
                game.unitLayer.setPosition(game.unitLayer.findIndex((short) code), x, y);
            } else if (type == 3) {
                game.heroLayer.setPosition(0, x, y);
            }
        }
        return true;
    }

    /**
     * The first argument selects a fixed spawn set. Set 0 spawns six objects with the short
     * argument 151 at fixed map points, tagged 100 to 105 in the order of the constants used. Set
     * 1 spawns five, tagged 106 to 110. Set 2 spawns one object with argument 130 at 10 px below
     * hero 0. Set 3 reads a unit code and spawns five objects with argument 129 around that unit.
     * A negative selector returns false, and any other value spawns nothing and returns true.
     */
    private boolean runSpawnEffects() {
        int which = readArg();
        if (which < 0) {
            return false;
        }
        if (which == 0) {
            game.effectLayer.spawnObject(280, 220, (short) 151, (byte) 0, (byte) 0, false, "", (byte) PLACE_UNIT_300, (byte) 0, (byte) 0, (short) 999);
            game.effectLayer.spawnObject(240, 240, (short) 151, (byte) 0, (byte) 0, false, "", (byte) PLACE_UNIT_208, (byte) 0, (byte) 0, (short) 999);
            game.effectLayer.spawnObject(280, 260, (short) 151, (byte) 0, (byte) 0, false, "", (byte) PLACE_UNIT_207, (byte) 0, (byte) 0, (short) 999);
            game.effectLayer.spawnObject(320, 240, (short) 151, (byte) 0, (byte) 0, false, "", (byte) PLACE_UNIT_209, (byte) 0, (byte) 0, (short) 999);
            game.effectLayer.spawnObject(200, 220, (short) 151, (byte) 0, (byte) 0, false, "", (byte) PLACE_UNIT_210, (byte) 0, (byte) 0, (short) 999);
            game.effectLayer.spawnObject(360, 220, (short) 151, (byte) 0, (byte) 0, false, "", (byte) PLACE_UNIT_211, (byte) 0, (byte) 0, (short) 999);
        } else if (which == 1) {
            game.effectLayer.spawnObject(240, 240, (short) 151, (byte) 0, (byte) 0, false, "", (byte) PLACE_UNIT_212, (byte) 0, (byte) 0, (short) 999);
            game.effectLayer.spawnObject(280, 260, (short) 151, (byte) 0, (byte) 0, false, "", (byte) PLACE_UNIT_213, (byte) 0, (byte) 0, (short) 999);
            game.effectLayer.spawnObject(320, 240, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 108, (byte) 0, (byte) 0, (short) 999);
            game.effectLayer.spawnObject(200, 220, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 109, (byte) 0, (byte) 0, (short) 999);
            game.effectLayer.spawnObject(360, 220, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 110, (byte) 0, (byte) 0, (short) 999);
        } else if (which == 2) {
            game.effectLayer.spawnObject(game.heroLayer.getX(0), game.heroLayer.getY(0) + 10, (short) 130, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
        } else if (which == 3) {
            int unitCode = readArg();
            for (int index = 0; index < 5; index++) {
                // Each of the five spawns gets its own offsets, randomBetween(-30, 30)
                // horizontally and randomBetween(-70, 0) vertically, so the group scatters around
                // and above the unit.
                game.effectLayer.spawnObject(game.unitLayer.getX(game.unitLayer.findIndex((short) unitCode)) + GameUtils.randomBetween(-30, 30), game.unitLayer.getY(game.unitLayer.findIndex((short) unitCode)) + GameUtils.randomBetween(-70, 0), (short) 129, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
            }
        }
        return true;
    }

    /**
     * Argument layout is a count, then for each entry a type, code, state and direction. The
     * nesting means entry n is read only when count is at least n, for up to five entries. Type 1
     * sets a unit's state and type 3 sets a hero's state. A count of 0 reads nothing more and
     * returns true, and a negative count returns false.
     */
    private boolean runSetStates() {
        int count = readArg();
        if(count<0){
            return false;
        }
        if(count>=1){
            int type = readArg();
            int code = readArg();
            int state = readArg();
            int direction = readArg();
            if (type == 1) {
                TileMapData.setState(game.unitLayer, type, game.unitLayer.findIndex((short) code), (byte) state, (byte) direction);
                // When a unit whose type is 132 is put into state 2, an extra object is spawned 50
                // px above it with tag 107 and animation 3.
                if (game.unitLayer.getType(game.unitLayer.findIndex((short) code)) == 132 && state == 2) {
                    game.effectLayer.spawnObject(game.unitLayer.getX(game.unitLayer.findIndex((short) code)), game.unitLayer.getY(game.unitLayer.findIndex((short) code)) - 50, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 107, (byte) 0, (byte) 3, (short) 999);
                }
            } else {
                if (type == 3) {
                    TileMapData.setState(game.heroLayer, type, game.heroLayer.findIndex((short) code), (byte) state, (byte) direction);
                }
            }
            if(count>=2){
                type = readArg();
                code = readArg();
                state = readArg();
                direction = readArg();
                if (type == 1) {
                    TileMapData.setState(game.unitLayer, type, game.unitLayer.findIndex((short) code), (byte) state, (byte) direction);
                    if (game.unitLayer.getType(game.unitLayer.findIndex((short) code)) == 132&&state==2) {
                        game.effectLayer.spawnObject(game.unitLayer.getX(game.unitLayer.findIndex((short) code)), game.unitLayer.getY(game.unitLayer.findIndex((short) code)) - 50, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 107, (byte) 0, (byte) 3, (short) 999);
                    }
                } else if (type == 3) {
                    TileMapData.setState(game.heroLayer, type, game.heroLayer.findIndex((short) code), (byte) state, (byte) direction);
                }
                if(count>=3){
                    type = readArg();
                    code = readArg();
                    state = readArg();
                    direction = readArg();
                    if (type == 1) {
                        TileMapData.setState(game.unitLayer, type, game.unitLayer.findIndex((short) code), (byte) state, (byte) direction);
                        if (game.unitLayer.getType(game.unitLayer.findIndex((short) code)) == 132&&state==2) {
                            game.effectLayer.spawnObject(game.unitLayer.getX(game.unitLayer.findIndex((short) code)), game.unitLayer.getY(game.unitLayer.findIndex((short) code)) - 50, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 107, (byte) 0, (byte) 3, (short) 999);
                        }
                    } else if (type == 3) {
                        TileMapData.setState(game.heroLayer, type, game.heroLayer.findIndex((short) code), (byte) state, (byte) direction);
                    }
                    if(count>=4){
                        type = readArg();
                        code = readArg();
                        state = readArg();
                        direction = readArg();
                        if (type == 1) {
                            TileMapData.setState(game.unitLayer, type, game.unitLayer.findIndex((short) code), (byte) state, (byte) direction);
                            if (game.unitLayer.getType(game.unitLayer.findIndex((short) code)) == 132&&state==2) {
                                game.effectLayer.spawnObject(game.unitLayer.getX(game.unitLayer.findIndex((short) code)), game.unitLayer.getY(game.unitLayer.findIndex((short) code)) - 50, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 107, (byte) 0, (byte) 3, (short) 999);
                            }
                        } else if (type == 3) {
                            TileMapData.setState(game.heroLayer, type, game.heroLayer.findIndex((short) code), (byte) state, (byte) direction);
                        }
                        if(count>=5){
                            type = readArg();
                            code = readArg();
                            state = readArg();
                            direction = readArg();
                            if (type == 1) {
                                TileMapData.setState(game.unitLayer, type, game.unitLayer.findIndex((short) code), (byte) state, (byte) direction);
                                if (game.unitLayer.getType(game.unitLayer.findIndex((short) code)) == 132&&state==2) {
                                    game.effectLayer.spawnObject(game.unitLayer.getX(game.unitLayer.findIndex((short) code)), game.unitLayer.getY(game.unitLayer.findIndex((short) code)) - 50, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 107, (byte) 0, (byte) 3, (short) 999);
                                }
                            } else if (type == 3) {
                                TileMapData.setState(game.heroLayer, type, game.heroLayer.findIndex((short) code), (byte) state, (byte) direction);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Switches the scene to the given page and records the page shown before it as the back page.
     * getPage must be read before setPage, or the back page would be the new page. A negative page
     * returns false.
     */
    private boolean runOpenPage() {
        int page = readArg();
        if (page < 0) {
            return false;
        }
        int previousPage = game.gameScene.getPage();
        game.gameScene.setPage(page);
        game.gameScene.setBackPage(previousPage);
        return true;
    }

    /**
     * Sets the scene flag and then returns hero 0 to state 0 plus its stance base, keeping its
     * facing. A negative flag returns false.
     */
    private boolean runSetFlag() {
        int flag = readArg();
        if (flag < 0) {
            return false;
        }
        
        game.gameScene.setFlag((short)flag);
        TileMapData.setStateKeepDirection(game.heroLayer, 3, 0, (byte) (0 + game.heroLayer.getStanceBase()));

        return true;
    }

    /**
     * Clears the scene flag and puts the script stage back to STAGE_FIRST. A negative flag returns
     * false.
     */
    private boolean runClearFlag() {
        int flag = readArg();
        if (flag < 0) {
            return false;
        }
        game.gameScene.clearFlag((short)flag);
        setStage(STAGE_FIRST);
        return true;
    }

    /**
     * Opens the popup with the given message index only when none is showing, so repeated calls do
     * not restart it. When the signal arrives, it closes the popup, switches the scene screen to
     * 1, switches the signal off and finishes.
     */
    private boolean runPopup() {
        int messageIndex = readArg();
        if (game.gameScene.getPopupState() == 0) {
            game.gameScene.setPopupState((byte) 1);
            game.gameScene.setPopup((byte) messageIndex);
        }
        if (signal == SIGNAL_ON) {
            game.gameScene.setPopupState((byte) 0);
            game.gameScene.setScreen((short) 1);
            signal = SIGNAL_OFF;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the amount straight to the canvas shake and finishes at once.
     */
    private boolean runShake() {
        int amount = readArg();
        game.startShake(amount);
        return true;
    }

    // Each entry moves an object (type, id, direction, threshold) until it passes the threshold.
    private boolean runMoveObjects() {
        // Entry n uses slot n of walkStarted and arrived. Only types 1 (unit) and 3 (hero) are
        // moved. allArrived starts at 1 and each unfinished entry ANDs in its slot. For example,
        // with two entries where entry 1 arrives on call 3 and entry 2 on call 5, calls 1 to 4
        // return false. On call 5 entry 1 is skipped and entry 2 sets its slot, so the result is
        // true. A count of 0 or less clears the slots and finishes at once.
        int count = readArg();
        int allArrived = 1;
        if (count <= 0) {
            clearConditions();
            return true;
        }
        if(count>=1){
            int type = readArg();
            int targetId = readArg();
            int direction = readArg();
            int threshold = readArg();
            // An entry that has already arrived is skipped entirely, so it no longer changes state
            // or lowers allArrived.
            if (arrived[1] != 1) {
                // While walkStarted for the slot is false, the walk state is applied together with
                // the requested direction. That is state 1 for a unit and 1 plus the stance base
                // for the hero.
                if (!walkStarted[1]) {
                    if (type == 1) {
                        TileMapData.setState(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 1, (byte) direction);
                    } else if (type == 3) {
                        TileMapData.setState(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (1 + game.heroLayer.getStanceBase()), (byte) direction);
                    }
                }
                if (type == 1) {
                    // Direction 0 waits for y to fall to the threshold, direction 1 for y to rise
                    // to it, direction 2 for x to fall to it and direction 3 for x to rise to it.
                    // For example, with direction 3 and threshold 200, x values 180, 190 and 204
                    // arrive on the third check, and the overshoot is kept.
                    if (direction == 0) {
                        if (game.unitLayer.getY(game.unitLayer.findIndex((short) targetId)) <= threshold) {
                            // On arrival the unit is put into state 0 while keeping its facing,
                            // and the slot is marked so later calls skip it.
                            TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                            walkStarted[1] = false;
                            arrived[1] = 1;
                        }
                    } else if (direction == 1) {
                        if (game.unitLayer.getY(game.unitLayer.findIndex((short) targetId)) >= threshold) {
                            TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                            walkStarted[1] = false;
                            arrived[1] = 1;
                        }
                    } else if (direction == 2) {
                        if (game.unitLayer.getX(game.unitLayer.findIndex((short) targetId)) <= threshold) {
                            TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                            walkStarted[1] = false;
                            arrived[1] = 1;
                        }
                    } else if (direction == 3) {
                        if (game.unitLayer.getX(game.unitLayer.findIndex((short) targetId)) >= threshold) {
                            TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                            walkStarted[1] = false;
                            arrived[1] = 1;
                        }
                    }
                } else if (type == 3) {
                    if (direction == 0) {
                        if (game.heroLayer.getY(game.heroLayer.findIndex((short) targetId)) <= threshold) {
                            System.out.println("_index4="+threshold);
                            // The hero's stop state is 0 plus its stance base, matching the walk
                            // state of 1 plus the base.
                            TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                            walkStarted[1] = false;
                            arrived[1] = 1;
                        }
                    } else if (direction == 1) {
                        if (game.heroLayer.getY(game.heroLayer.findIndex((short) targetId)) >= threshold) {
                            TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                            walkStarted[1] = false;
                            arrived[1] = 1;
                        }
                    } else if (direction == 2) {
                        if (game.heroLayer.getX(game.heroLayer.findIndex((short) targetId)) <= threshold) {
                            TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                            walkStarted[1] = false;
                            arrived[1] = 1;
                        }
                    } else if (direction == 3) {
                        if (game.heroLayer.getX(game.heroLayer.findIndex((short) targetId)) >= threshold) {
                            TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                            walkStarted[1] = false;
                            arrived[1] = 1;
                        }
                    }
                }
                allArrived &= arrived[1];
            }
            if(count>=2){
                type = readArg();
                targetId = readArg();
                direction = readArg();
                threshold = readArg();

                if (arrived[2] != 1) {
                    if (!walkStarted[2]) {
                        if (type == 1) {
                            TileMapData.setState(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 1, (byte) direction);
                        } else if (type == 3) {
                            TileMapData.setState(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (1 + game.heroLayer.getStanceBase()), (byte) direction);
                        }
                    }
                    if (type == 1) {
                        if (direction == 0) {
                            if (game.unitLayer.getY(game.unitLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[2] = false;
                                arrived[2] = 1;
                            }
                        } else if (direction == 1) {
                            if (game.unitLayer.getY(game.unitLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[2] = false;
                                arrived[2] = 1;
                            }
                        } else if (direction == 2) {
                            if (game.unitLayer.getX(game.unitLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[2] = false;
                                arrived[2] = 1;
                            }
                        } else if (direction == 3) {
                            if (game.unitLayer.getX(game.unitLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[2] = false;
                                arrived[2] = 1;
                            }
                        }
                    } else if (type == 3) {
                        if (direction == 0) {
                            if (game.heroLayer.getY(game.heroLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[2] = false;
                                arrived[2] = 1;
                            }
                        } else if (direction == 1) {
                            if (game.heroLayer.getY(game.heroLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[2] = false;
                                arrived[2] = 1;
                            }
                        } else if (direction == 2) {
                            if (game.heroLayer.getX(game.heroLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[2] = false;
                                arrived[2] = 1;
                            }
                        } else if (direction == 3) {
                            if (game.heroLayer.getX(game.heroLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[2] = false;
                                arrived[2] = 1;
                            }
                        }
                    }
                    allArrived &= arrived[2];
                }
            }

            if(count>=3){
                type = readArg();
                targetId = readArg();
                direction = readArg();
                threshold = readArg();

                if (arrived[3] != 1) {
                    if (!walkStarted[3]) {
                        if (type == 1) {
                            TileMapData.setState(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 1, (byte) direction);
                        } else if (type == 3) {
                            TileMapData.setState(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (1 + game.heroLayer.getStanceBase()), (byte) direction);
                        }
                    }
                    if (type == 1) {
                        if (direction == 0) {
                            if (game.unitLayer.getY(game.unitLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[3] = false;
                                arrived[3] = 1;
                            }
                        } else if (direction == 1) {
                            if (game.unitLayer.getY(game.unitLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[3] = false;
                                arrived[3] = 1;
                            }
                        } else if (direction == 2) {
                            if (game.unitLayer.getX(game.unitLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[3] = false;
                                arrived[3] = 1;
                            }
                        } else if (direction == 3) {
                            if (game.unitLayer.getX(game.unitLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[3] = false;
                                arrived[3] = 1;
                            }
                        }
                        allArrived &= arrived[3];
                    } else if (type == 3) {
                        if (direction == 0) {
                            if (game.heroLayer.getY(game.heroLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[3] = false;
                                arrived[3] = 1;
                            }
                        } else if (direction == 1) {
                            if (game.heroLayer.getY(game.heroLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[3] = false;
                                arrived[3] = 1;
                            }
                        } else if (direction == 2) {
                            if (game.heroLayer.getX(game.heroLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[3] = false;
                                arrived[3] = 1;
                            }
                        } else if (direction == 3) {
                            if (game.heroLayer.getX(game.heroLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[3] = false;
                                arrived[3] = 1;
                            }
                        }
                        allArrived &= arrived[3];
                    }
                }
            }
            if(count>=4){
                type = readArg();

                targetId = readArg();

                direction = readArg();

                threshold = readArg();


                if (arrived[4] != 1) {
                    if (!walkStarted[4]) {
                        if (type == 1) {
                            TileMapData.setState(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 1, (byte) direction);
                        } else if (type == 3) {
                            TileMapData.setState(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (1 + game.heroLayer.getStanceBase()), (byte) direction);
                        }
                    }
                    if (type == 1) {
                        if (direction == 0) {
                            if (game.unitLayer.getY(game.unitLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[4] = false;
                                arrived[4] = 1;
                            }
                        } else if (direction == 1) {
                            if (game.unitLayer.getY(game.unitLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[4] = false;
                                arrived[4] = 1;
                            }
                        } else if (direction == 2) {
                            if (game.unitLayer.getX(game.unitLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[4] = false;
                                arrived[4] = 1;
                            }
                        } else if (direction == 3) {
                            if (game.unitLayer.getX(game.unitLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.unitLayer, type, game.unitLayer.findIndex((short) targetId), (byte) 0);
                                walkStarted[4] = false;
                                arrived[4] = 1;
                            }
                        }
                        allArrived &= arrived[4];
                    } else if (type == 3) {
                        if (direction == 0) {
                            if (game.heroLayer.getY(game.heroLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[4] = false;
                                arrived[4] = 1;
                            }
                        } else if (direction == 1) {
                            if (game.heroLayer.getY(game.heroLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[4] = false;
                                arrived[4] = 1;
                            }
                        } else if (direction == 2) {
                            if (game.heroLayer.getX(game.heroLayer.findIndex((short) targetId)) <= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[4] = false;
                                arrived[4] = 1;
                            }
                        } else if (direction == 3) {
                            if (game.heroLayer.getX(game.heroLayer.findIndex((short) targetId)) >= threshold) {
                                TileMapData.setStateKeepDirection(game.heroLayer, type, game.heroLayer.findIndex((short) targetId), (byte) (0 + game.heroLayer.getStanceBase()));
                                walkStarted[4] = false;
                                arrived[4] = 1;
                            }
                        }
                        allArrived &= arrived[4];
                    }
                }
            }
        }
        // Clearing the slots before reporting completion makes sure the next move command does not
        // inherit arrived entries.
        if (allArrived == 1) {
            clearConditions();
            return true;
        }
        return false;
    }

    /**
     * Finishes on the call where the count passes the delay. A delay of 2 returns false, false and
     * then true. A delay of 0 finishes on the first call.
     */
    private boolean waitTicks(int delay) {
        waitCount++;
        if (waitCount > delay) {
            waitCount = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Argument layout is level, phase and count, followed by position entries. A count of 0 or
     * less returns false before the stage changes. The level is set and the scene reset before
     * anything is positioned, so the placements apply to the fresh scene. A count of 1 or 2 reads
     * one entry and a count of 3 or more reads three. The screen is set to the phase last.
     */
    private boolean runChangeStage() {
        int level = readArg();
        int phase = readArg();
        int count = readArg();
        if (count <= 0) {
            return false;
        }
        game.gameScene.setStage((short) level);
        game.gameScene.resetScene();
        if(count>=1){
            int type = readArg();
            int code = readArg();
            int targetX = readArg();
            int targetY = readArg();
            if (type == 3) {
                game.heroLayer.setPosition(game.heroLayer.findIndex((short) code), targetX, targetY);
            } else if (type == 1) {
                game.unitLayer.setPosition(game.unitLayer.findIndex((short) code), targetX, targetY);
            }
            if(count>=3){
                int type2 = readArg();
                int code2 = readArg();
                int targetX2 = readArg();
                int targetY2 = readArg();
                int type3 = readArg();
                int code3 = readArg();
                int targetX3 = readArg();
                int targetY3 = readArg();
                if (type2 == 3) {
                    game.heroLayer.setPosition(game.heroLayer.findIndex((short) code2), targetX2, targetY2);
                } else if (type2 == 1) {
                    game.unitLayer.setPosition(game.unitLayer.findIndex((short) code2), targetX2, targetY2);
                }
                if (type3 == 3) {
                    game.heroLayer.setPosition(game.heroLayer.findIndex((short) code3), targetX3, targetY3);
                } else if (type3 == 1) {
                    game.unitLayer.setPosition(game.unitLayer.findIndex((short) code3), targetX3, targetY3);
                }
            }
        }
        game.gameScene.setScreen((short) phase);

        return true;
    }

    private boolean runStageEnd() {
        setStage(STAGE_FIRST);
        return true;
    }

    /**
     * Sets the scene screen from the argument but treats a negative value as not finished.
     */
    private boolean runStageSet() {
        int phase = readArg();

        if (phase < 0) {
            return false;
        }
        game.gameScene.setScreen((short) phase);
        return true;
    }

    /**
     * Reads a skill and a stance base. The base must be stored first, because the hero's state is
     * then computed as 6 plus that base, keeping its facing. Skill 8 sets the third-stance skill
     * to 2 instead of spawning an effect, and a negative skill returns false.
     */
    private boolean runHeroSkill() {
        int skill = readArg();
        if (skill < 0) {
            return false;
        }
        int heroState = readArg();
        game.heroLayer.setStanceBase((byte) heroState);
        TileMapData.setStateKeepDirection(game.heroLayer, 3, 0, (byte) (6 + game.heroLayer.getStanceBase()));
        if(skill!=8){
            game.heroLayer.spawnSkillEffect(skill);
        }else{
            game.heroLayer.setThirdStanceSkill((byte) 2);
        }
        return true;
    }

    /**
     * The first call lays out the message and sets missionComplete, which makes
     * drawMissionComplete show the box and after 18 frames raise the signal. Until then every call
     * returns false. The call that sees the signal clears the renderer, the signal and the flag.
     */
    private boolean runMissionComplete() {
        message = readStringArg();

        if (game.textRenderer.isEmpty() && game.textRenderer.layout(message, MainCanvas.screenWidth / 2 + 44, MainCanvas.font.getHeight() * 2, false, 0, 0xffffff)) {
        }
        if (!missionComplete) {
            missionComplete = true;
            setStage(STAGE_FIRST);
        }
        if (signal == SIGNAL_ON) {
            game.textRenderer.reset();
            signal = SIGNAL_OFF;
            missionComplete = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as runStageSet but with no check on the value, so it always finishes.
     */
    private boolean runStageFromArg() {
        int phase = readArg();

        game.gameScene.setScreen((short) phase);

        return true;
    }

    /**
     * Converts pixel coordinates to tile coordinates by integer division before centring. With a
     * tile size of 16, the point (100, 50) becomes tile (6, 3). An x of 0 or less returns false,
     * and the command stays unfinished.
     */
    private boolean runCenterCamera() {
        int x = readArg();
        int y = readArg();
        if (x > 0) {
            game.selector.centerCamera(x / MainCanvas.tileSize, y / MainCanvas.tileSize, MainCanvas.tileSize);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Centres the camera on the object's tile and records its kind and layer index in
     * GameScene.targetKind and targetIndex. Type 3 looks the object up in the hero layer and type
     * 1 in the unit layer. A type of 0 or less returns false.
     */
    private boolean runFocusObject() {
        int type = readArg();
        int code = readArg();
        if (type > 0) {
            GameScene.targetKind = type;
            if (type == 3) {
                game.selector.centerCamera(game.heroLayer.getX(game.heroLayer.findIndex((short) code)) / MainCanvas.tileSize, game.heroLayer.getY(game.heroLayer.findIndex((short) code)) / MainCanvas.tileSize, MainCanvas.tileSize);
                GameScene.targetIndex = game.heroLayer.findIndex((short) code);
            } else if (type == 1) {
                System.out.println("jll");
                game.selector.centerCamera(game.unitLayer.getX(game.unitLayer.findIndex((short) code)) / MainCanvas.tileSize, game.unitLayer.getY(game.unitLayer.findIndex((short) code)) / MainCanvas.tileSize, MainCanvas.tileSize);
                GameScene.targetIndex = game.unitLayer.findIndex((short) code);
            } else if (type == 0) {
                game.selector.centerCamera(game.mapPanel.getX(game.mapPanel.findIndex((short) code)) / MainCanvas.tileSize, game.mapPanel.getY(game.mapPanel.findIndex((short) code)) / MainCanvas.tileSize, MainCanvas.tileSize);
                GameScene.targetIndex = game.mapPanel.findIndex((short) code);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Handles only type 3. It centres the camera on that hero and records its index as the target
     * but leaves targetKind unchanged. Any other type returns false.
     */
    public boolean runSpawnAt() {
        int type = readArg();
        int code = readArg();
        if (type == 3) {
            game.selector.centerCamera(game.heroLayer.getX(game.heroLayer.findIndex((short) code)) / MainCanvas.tileSize, game.heroLayer.getY(game.heroLayer.findIndex((short) code)) / MainCanvas.tileSize, MainCanvas.tileSize);
            GameScene.targetIndex = game.heroLayer.findIndex((short) code);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Always false, so command 33 never reports completion.
     */
    public boolean canSkip() {
        return false;
    }

    /**
     * Reads a count, then a single target and value pair, whatever the count. Target -1 gives the
     * hero experience, -2 clears a grid cell, -3 adds money, and any other target sets that grid
     * entry's amount. A count below 1 returns false.
     */
    public boolean runStateAction() {
        int count = readArg();
        if(count<1){
            return false;
        }
        int target = readArg();
        int value = readArg();
        if (target == -1) {
            game.heroLayer.applyAction(GameMenu.ACTION_GAIN_EXP, value);
            System.out.println("_index2="+value);
        } else if (target == -2) {
            game.gameScene.grid.clearCell(value);
        } else if (target == -3) {
            game.gameScene.addMoney(value);
        } else {
            game.gameScene.grid.setAmount(target, value);
        }
        return true;
    }

    /**
     * done starts true and each handler's result is ANDed into it. Codes without a handler, and
     * inline commands, therefore finish on their first call. argIndex is rewound first, so every
     * call, including a repeat of an unfinished command, reads its arguments from the beginning.
     */
    public boolean runCommand(int cmd) {
        // Logs only when the code changes, so a blocking command run again and again is logged
        // once. The code is stored narrowed to a byte.
        if (currentCommand != cmd) {
            currentCommand = (byte) cmd;
            System.out.println("发布命令 runCmd：" + currentCommand);
        }
        boolean done = true;
        argIndex = 0;
        switch (cmd) {
            case 14:
                done &= runShake();
                break;

            case 2:
                done &= runMoveObjects();
                break;

            case 3:
                done &= runSpawnEffects();
                break;

            case 4:
                // Completing a quest sets its stage to 1, writes it to the mission record and
                // marks it done. The save page is opened unless the quest is 2, 15, 26 or 37.
                // Quest 29 also unlocks the hero's third stance.
                int questId = readArg();
                QuestManager.setStage(questId, (byte) 1);
                QuestManager.writeRecord("/mission.dat", questId);
                QuestManager.markDone(questId);
                if(QuestManager.getTaskType(0)==1){
                }
                if(questId!=2&&questId!=15&&questId!=26&&questId!=37){
                    game.gameScene.setPage(GameScene.PAGE_SAVE);

                }
                game.gameScene.stopSound();
                if(questId==29){
                    game.heroLayer.openThirdStance();
                }
                // Checks item rows 75 to 83 in order. The first row whose column 7 equals the
                // quest id has its counter's grid cell set, and the loop stops there, so at most
                // one cell is changed.
                for (int equipIndex = 0; equipIndex < 9; equipIndex++) {
                    if (ItemData.getValue(75 + equipIndex, 7) == questId) {
                        game.gameScene.grid.setCell(game.gameScene.counters[75 + equipIndex], 0, 1);
                        break;
                    }
                }
                game.gameScene.resetInput();

                break;

            case 5:
                done &= runCenterCamera();
                break;

            case 7:
                done &= runSetStates();
                break;

            case 8:
                done &= runOpenPage();
                break;

            case 9:
                done &= runSetFlag();
                break;

            case 10:
                done &= runClearFlag();
                break;

            // These codes, and any unknown code, do nothing and finish at once.
            case 6:
            case 11:
            case 15:
            case 19:
            case 21:
            case 23:
            case 24:
            case 26:
            case 27:
            case 28:
            case 30:
            case 32:
            default:
                break;

            case 12:
                done &= runPopup();
                break;

            case 13:
                // Any nonzero argument turns the transition skip on, and 0 turns it off.
                GameScene.skipTransition = readArg() != 0;
                break;

            case 35:
                done &= runMissionComplete();
                break;

            case 16:
                done &= waitTicks(readArg());
                break;

            case 17:
                done &= runChangeStage();
                break;

            case 18:
                done &= runStageEnd();
                break;

            case 20:
                // Arguments are type, id and a removal flag, where only 1 means removed. Type 1
                // applies the flag to a unit, type 0 to a map panel object and type 4 to an effect
                // object. Other types are ignored, and the command always finishes.
                int type = readArg();
                int id = readArg();
                boolean removed;
                if (readArg() == 1) {
                    removed = true;
                    System.out.println("dead==" + removed);
                } else {
                    removed = false;
                    System.out.println("dead==" + removed);
                }
                if (type == 1) {
                    game.unitLayer.setRemoved(game.unitLayer.findIndex((short) id), removed);

                    if(removed==false){
                        // When a unit is restored, object value 0 is read and written back to the
                        // same unit and slot.
                        TileMapData.setObjectValue(1, game.unitLayer.findIndex((short) id), 0, TileMapData.getObjectValue(1, game.unitLayer.findIndex((short) id), 0));
                    }
                } else {
                    if (type == 0) {
                        game.mapPanel.setRemoved(game.mapPanel.findIndex((short) id), removed);
                    } else {
                        if (type == 4) {
                            game.effectLayer.setRemoved(game.effectLayer.findIndex((short) id), removed);
                        }
                    }
                }
                break;

            case 22:
                done &= runStageSet();
                break;

            case 25:
                done &= runFocusObject();
                break;

            case 29:
                done &= runStateAction();
                break;

            case 33:
                done &= canSkip();
                break;

            case 36:
                done &= runHintDialog();
                break;

            case 37:
                // Resets the engine and clears the busy flag, ending the running script.
                engine.reset();
                scriptBusy = false;
                break;

            case 38:
                // Resets the engine and then stores the argument, narrowed to a byte, as the
                // scene's ready-start value.
                engine.reset();
                game.gameScene.readyStart = (byte) readArg();
                System.out.println("mReadyStart1=" + game.gameScene.readyStart);
                break;

            case 34:
                done &= runStageFromArg();
                break;

            case 39:
                // The question text is the first string argument. It is re-read on each call, but
                // only the opening call lays it out.
                done &= runQuestion(readStringArg());
                break;

            case 0:
                done &= runSpeech();
                break;

            case 1:
                done &= runPlaceObjects();
                break;

            case 31:
                done &= runHeroSkill();
                break;

            case 41:
                // Any nonzero argument turns hints on. runQuestion checks this to decide whether
                // to lay out its question and clear the previous answer.
                game.gameScene.hintOn = readArg() != 0;
                break;
        }
        if (done) {
            // Marks that no command is in progress. An unfinished command keeps its code here
            // until a later call completes it.
            currentCommand = -1;
        }
        return done;
    }
}
