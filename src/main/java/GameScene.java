/*
 * Runs the in-game scene: each call to drawScene opens any pending page, advances the world
 * through tick only while the play page is up, paints the world layers, then the HUD, then either
 * script dialogs and popups or the current overlay page, and finally a timed toast. handleKey
 * dispatches on page. openPage and closePage keep a one-level back page and reset the cursor and
 * the shared text renderer, so each page lays out its text afresh. Text tables load once in a
 * static initializer. reset must run after a level loads; leave sets the flags that make the next
 * reset rebuild the game data and read the save.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.task.QuestManager;
import app.map.Grid;
import app.map.ItemData;
import app.map.MapBase;
import app.map.TrackMap;
import app.map.ValueList;
import app.ui.frame.SeuiFrame;
import app.util.DataReader;
import engine.scene.Board;

/**
 * 游戏主场景：推进并绘制游戏画面、HUD与提示信息，以及游戏中的各个界面
 * （菜单、背包、商店、任务、地图、积分、游戏结束）
 */
public class GameScene {

    // 游戏中的界面（page）
    static final int PAGE_PLAY = 0;
    /**
     * Page ids are only compared with page, so they just need to be distinct. PAGE_PLAY (0) is the
     * only page where the world ticks and the hero receives keys. Any page not matched in
     * handleKey, such as quest or map, closes on any key.
     */
    static final int PAGE_MENU = 1;
    static final int PAGE_BAG = 2;
    static final int PAGE_SCORE = 3;
    static final int PAGE_OVER = 8;
    static final int PAGE_MAP = 9;
    static final int PAGE_QUEST = 13;
    static final int PAGE_SKILL = 14;
    static final int PAGE_SHOP = 21;
    static final int PAGE_SAVE = 25;

    /**
     * The array index is the choice value that handleKey acts on, so reordering entries changes
     * which action each entry triggers.
     */
    static final String[] MENU_ITEMS = { "保存游戏", "购买道具", "提交积分", "技能", "返回标题" };
    static final String[] OVER_ITEMS = { "重新开始", "提交积分", "返回标题" };
    static final String[] SHOP_MODES = { "购买", "卖出", "合成" };
    // 技能页的行：-1..-3 为形态（0 键切换），其余为技能（3、7、9 键：58、62、66 + 形态）
    static final int[] SKILL_ROWS = { -1, 58, 62, 66, -2, 59, 63, 67, -3, 60, 64, 68, 61, 65, 69 };
    /**
     * Indexed by -1 - row for the negative SKILL_ROWS entries, so row -1 maps to 0 and row -3 maps
     * to 2. GameMenu.stances uses the same index.
     */
    static final String[] STANCE_NAMES = { "形态一", "形态二", "形态三" };

    /** 文字表 /text.bin：消息与文字（messageParts 即同一数组）；之后是任务目标名称表（itemTitles，任务的目标名称要用） */
    public static String[] textData;
    /**
     * messageParts is the same array as textData, assigned in the static block. So addItem writing
     * messageParts[33] also changes textData[33].
     */
    public static String[] messageParts;
    public static String[] itemTitles;

    /**
     * Four font lines tall, set in onEnterScene. drawBox subtracts it from the screen height to
     * place the text box.
     */
    public static int boxTextHeight;
    public static boolean messageShown;
    public static int mode;
    public static int modeArg;
    /**
     * 0 means nothing is pending. Because PAGE_PLAY is also 0, this field cannot request a switch
     * back to the play page. drawScene applies it at the start of the next frame.
     */
    public static int pendingPage;
    public static int phase;
    public static boolean skipTransition;
    /**
     * Camera target passed to selector.followTarget on every tick. reset restores kind 3, index 0,
     * the same object the HUD reads hero values from.
     */
    public static int targetKind = 3;
    public static int targetIndex;

    /**
     * initGameData fills this with counters[i] = i for 84 entries. learn and drawSkills use
     * counters[row] as the grid cell for a skill, so skill row 58 reads cell 58.
     */
    public int[] counters;
    public Grid grid;
    public boolean hintOn;
    public byte readyStart;
    public boolean loadSave; // true: 进入游戏时读取存档
    public SeuiFrame boxFrames;
    public boolean answerYes;

    private MainCanvas canvas;
    /**
     * cursor is shared by every list page, and openPage and closePage both set it back to 0.
     */
    int page, backPage, cursor;
    /**
     * flags is a 32-bit set used by the script accessors; bit 1 stops the hero from taking keys. A
     * non-zero popupState shows messageParts[popupMessage] in the box and turns OK into a script
     * signal.
     */
    private int stage, flags, popupState, popupMessage;
    String message;
    /**
     * Frames the toast stays up: showText sets 25 and drawScene counts down by one per frame.
     */
    int messageTime;
    /**
     * Set by leave and consumed by the next reset, which then rebuilds all game data before the
     * save is possibly read.
     */
    private boolean reload;
    /**
     * Created by openShop on first use and dropped by dispose, so the shop files are read again
     * after a dispose.
     */
    private ValueList goods;
    private TrackMap recipes;
    private int shopMode;
    /**
     * Last value of Battle.nextNumber seen by tick. A change between ticks plays the hit sound
     * once.
     */
    private int lastSpawnIndex;

    static {
        // The two tables are read in file order, text first, then titles. On IOException any table
        // not yet read stays null. The finally block closes the reader whether or not reading
        // succeeded.
        try {
            DataReader in = new DataReader("/text.bin");
            try {
                textData = readTable(in);
                itemTitles = readTable(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
        }
        // Assigned after the try so that messageParts mirrors textData even when reading fails.
        messageParts = textData;
    }

    /**
     * Table layout: a short count, then that many strings read with readString. A negative count
     * makes the array allocation throw NegativeArraySizeException.
     */
    private static String[] readTable(DataReader in) throws IOException {
        String[] table = new String[in.readShort()];
        for (int i = 0; i < table.length; i++) {
            table[i] = in.readString();
        }
        return table;
    }

    public GameScene(MainCanvas c) {
        canvas = c;
    }

    public void onEnterScene() {
        // Shifting left by 2 gives four text lines; a 16-pixel font gives 64.
        boxTextHeight = MainCanvas.font.getHeight() << 2;
        try {
            // A failed image or ui.bin load leaves boxFrames unchanged.
            boxFrames = new SeuiFrame(new Image[] { Image.createImage("/img/box.png") }, "/ui.bin");
        } catch (IOException e) {
        }
        // Registers a single MIDI sound at index 0, which tick plays through setPendingIndex(0).
        SoundPlayer.init(1, new String[] { "hit.mid" }, new String[] { SoundPlayer.MIDI_MIME });
    }

    public void onLeaveScene() {
        // Playback is stopped before the player is released.
        stopSound();
        SoundPlayer.release();
    }

    public void dispose() {
        boxFrames = null;
        grid = null;
        goods = null;
        recipes = null;
    }

    public void paintLoading(Graphics g, int progress, int max) {
        // The bar is inset 20 pixels on each side. For a 240-wide screen, w is 200, and progress 3
        // of max 10 fills 200 * 3 / 10 = 60 pixels. max must not be 0.
        int w = MainCanvas.screenWidth - 40, y = MainCanvas.screenHeight / 2;
        g.setColor(0xFFFFFF);
        g.drawString("载入中...", MainCanvas.screenWidth / 2, y - 4, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawRect(20, y, w, 6);
        g.fillRect(20, y, w * progress / max, 6);
    }

    // 主菜单的声音设置（左软键切换）
    public void drawSoundSettings(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString("声音设置", MainCanvas.screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
        g.drawString(MainCanvas.musicEnabled ? "音乐：开" : "音乐：关", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
        MainCanvas.drawSoftKeys(g, (byte) 6, (byte) 1, 0xFFFFFF);
    }

    // 主菜单的游戏帮助（2、8 键翻页）
    public void drawHelpScreen(Graphics g) {
        int fh = MainCanvas.font.getHeight();
        g.setColor(0xFFFFFF);
        g.drawString("游戏帮助", MainCanvas.screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
        // Lays out the help text only when the renderer is empty, so the page the player has
        // turned to survives from frame to frame. openPage and closePage empty the renderer.
        if (MainCanvas.textRenderer.isEmpty()) {
            MainCanvas.textRenderer.layout(messageParts[41], MainCanvas.screenWidth - 16, MainCanvas.screenHeight - 40 - 2 * fh, false, 0, 0xFFFFFF);
        }
        MainCanvas.textRenderer.drawAt(g, 8, 14 + fh);
        // The page counter appears only when the text spans more than one page.
        if (MainCanvas.textRenderer.pageCount() > 1) {
            g.setColor(0xFFFFFF);
            g.drawString(MainCanvas.textRenderer.pageIndex() + " / " + MainCanvas.textRenderer.pageCount(), MainCanvas.screenWidth / 2, MainCanvas.screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
        }
        MainCanvas.drawSoftKeys(g, (byte) -1, (byte) 1, 0xFFFFFF);
    }

    // ------------------------------------------------------------ 开始与结束

    /** 新游戏的数据（继续游戏时 reset 再读取存档） */
    public void initGameData() {
        // Grid.balance is static, so it is zeroed here as well as replaced along with the grid.
        grid = new Grid();
        Grid.balance = 0;
        counters = new int[84];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = i;
        }
        stage = 0;
        GameMenu.stances[0][0] = 1; // 第一形态总是开启的：0 键总能切换回去
        // Hero level starts at 1 for a new game.
        canvas.unitLayer.setHeroLevel((byte) 1);
    }

    /** 离开游戏后，下一局从头开始 */
    public void resetGame() {
        // resetGame allocates a fresh stances array, so the first stance flag is lost here. reset
        // calls initGameData right after this to set it again. The score starts at -10.
        GameMenu.tier = 0;
        GameMenu.stance = GameMenu.phase = GameMenu.slot = GameMenu.critChance = GameMenu.stanceBase = 0;
        GameMenu.weapon = GameMenu.armour = GameMenu.skillPoints = GameMenu.coins = 0;
        GameMenu.score = -10;
        GameMenu.stances = new byte[3][2];
        QuestManager.reset();
    }

    /** 关卡载入之后：清空场景状态，继续游戏时读取存档 */
    public void reset() {
        // Reload path set by leave: the order resetGame, initGameData, then map load makes sure
        // the map loads against fresh data.
        if (reload) {
            reload = false;
            resetGame();
            initGameData();
            canvas.mapPanel.load();
        }
        // Returns to the play page with an empty back page, so no overlay survives a level change.
        page = backPage = PAGE_PLAY;
        pendingPage = 0;
        messageTime = 0;
        flags = popupState = 0;
        messageShown = false;
        // Points the camera back at the hero (kind 3, index 0).
        targetKind = 3;
        targetIndex = 0;
        TutorialScript.dialogOpen = TutorialScript.missionComplete = TutorialScript.questionOpen = false;
        TutorialScript.signal = 0;
        canvas.unitLayer.reset();
        canvas.unitLayer.resetFlags();
        canvas.script.resetState();
        // Both heroLayer load methods run, after the level and layers have been reset, so saved
        // values overwrite the freshly loaded ones.
        if (loadSave) {
            canvas.heroLayer.loadAll();
            canvas.heroLayer.load();
        }
        // Converts the hero's pixel position to a tile. With tileSize 16, x = 100 gives column 6.
        canvas.selector.centerCamera(canvas.heroLayer.getX(0) / MainCanvas.tileSize, canvas.heroLayer.getY(0) / MainCanvas.tileSize, MainCanvas.tileSize);
    }

    /** 从游戏重新进入游戏（游戏结束后重新开始）：有存档时从存档继续 */
    public void leave() {
        // loadSave is true when the first byte of record 1 is not -1, so the next reset resumes
        // from the save.
        reload = true;
        loadSave = ResourceLoader.readRecord((byte) 1, 1)[0] != -1;
    }

    public void pauseScene() {
        resetInput();
    }

    public void stopSound() {
        MainCanvas.stopMusic();
        SoundPlayer.stopAll();
    }

    public void resetInput() {
        GameMenu.attackHeld = GameMenu.hit2Queued = GameMenu.hit3Queued = GameMenu.hit4Queued = false;
        // Puts the hero into state 3 with its current direction and stance base, so a held attack
        // does not continue after a page opens.
        TileMapData.setStateKeepDirection(canvas.heroLayer, 3, 0, (byte) canvas.heroLayer.getStanceBase());
    }

    // ------------------------------------------------------------ 脚本使用的状态

    public int getFlag(short f) {
        // Returns 0 or 1. Java masks int shift counts to five bits, so f = 32 reads the same bit
        // as f = 0.
        return flags >> f & 1;
    }

    public void setFlag(short f) {
        flags |= 1 << f;
    }

    public void clearFlag(short f) {
        flags &= ~(1 << f);
    }

    public int getStage() {
        return stage;
    }

    public void setStage(short s) {
        stage = s;
    }

    /** 换关：重新载入关卡，主角的数值保留 */
    public void resetScene() {
        // Copies the hero's first eight values, reloads the map, and writes the values back.
        // Whatever mapPanel.load puts in those slots is replaced by the carried-over values.
        int[] hero = new int[8];
        for (int i = 0; i < hero.length; i++) {
            hero[i] = TileMapData.getObjectValue(3, 0, i);
        }
        canvas.mapPanel.load();
        for (int i = 0; i < hero.length; i++) {
            TileMapData.setObjectValue(3, 0, i, hero[i]);
        }
    }

    public void setScreen(short s) {
        phase = s;
    }

    public int getPage() {
        return page;
    }

    /**
     * Goes through openPage so the back page is recorded and held input is cleared.
     */
    public void setPage(int p) {
        openPage(p);
    }

    public void setBackPage(int p) {
        backPage = p;
    }

    public int getPopupState() {
        return popupState;
    }

    public void setPopupState(byte state) {
        popupState = state;
    }

    public void setPopup(byte messageId) {
        popupMessage = messageId;
    }

    public int getMoney() {
        return Grid.balance;
    }

    public void setMoney(int m) {
        Grid.balance = m;
    }

    public void addMoney(int m) {
        // Unlike setMoney, which writes Grid.balance directly, this goes through grid.addBalance.
        grid.addBalance(m);
    }

    public void addItem(int item) {
        grid.addItem(item, 1);
        // Builds message 33 as part 31 followed by the item name, overwriting slot 33 of the
        // shared table before it is shown.
        messageParts[33] = new StringBuffer().append(messageParts[31]).append(ItemData.getItemName(item, 1)).toString();
        showMessage((byte) 33);
    }

    /** 20 查看任务，21 商店 */
    public void startEvent(int event) {
        if (event == 20) {
            openPage(PAGE_QUEST);
        } else if (event == 21) {
            openShop();
        }
    }

    public void showMessage(byte id) {
        showText(messageParts[id]);
    }

    /**
     * Replaces any toast already on screen and restarts the 25-frame timer.
     */
    void showText(String s) {
        message = s;
        messageTime = 25;
    }

    void openPage(int p) {
        MainCanvas.textRenderer.reset();
        // backPage takes the old page before page changes. Going menu → skill → close returns to
        // the menu, but closing the menu then returns to play, because closePage sets backPage to
        // PAGE_PLAY.
        backPage = page;
        page = p;
        cursor = 0;
        resetInput();
    }

    void closePage() {
        MainCanvas.textRenderer.reset();
        page = backPage;
        backPage = PAGE_PLAY;
        cursor = 0;
    }

    // ------------------------------------------------------------ 游戏画面

    public void drawScene(Graphics g) {
        // A page requested by other code is opened before ticking, so the world does not advance
        // on the frame the page appears.
        if (pendingPage != 0) {
            openPage(pendingPage);
            pendingPage = 0;
        }
        if (page == PAGE_PLAY) {
            tick();
        }
        // Paint order sets stacking: later layers draw over earlier ones. Damage numbers and bars
        // are still drawn under the shake translation, so they shake with the world.
        canvas.applyShake(g);
        Board.paint(g);
        canvas.mapPanel.paint(g);
        canvas.unitLayer.paint(g);
        canvas.heroLayer.paint(g);
        canvas.infoLayer.paint(g);
        canvas.effectLayer.paint(g);
        drawNumbers(g);
        canvas.unitLayer.drawUnitBars(g);
        canvas.unitLayer.drawBossBar(g);
        // Removes all translation so the HUD, dialogs, pages and toast use screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        drawHud(g);
        if (page == PAGE_PLAY) {
            // The script advances from inside painting and only on the play page, so it pauses
            // along with the world while a page is open.
            canvas.script.tickScript(g);
            canvas.script.drawDialog(g);
            canvas.script.drawMissionComplete(g);
            // A popup takes precedence over an open question. The question box draws the laid-out
            // renderer text because null is passed.
            if (popupState != 0) {
                drawBox(g, messageParts[popupMessage]);
            } else if (TutorialScript.questionOpen && hintOn) {
                drawBox(g, null);
                MainCanvas.drawSoftKeys(g, (byte) 2, (byte) 3, 0xFFFFFF);
            }
        } else {
            drawPage(g);
        }
        // The toast is drawn last, over pages too. Its box is the text width plus 10, centred, one
        // third of the way down the screen.
        if (messageTime > 0) {
            messageTime--;
            int w = MainCanvas.font.stringWidth(message) + 10;
            g.setColor(0x000000);
            g.fillRect((MainCanvas.screenWidth - w) / 2, MainCanvas.screenHeight / 3, w, MainCanvas.font.getHeight() + 4);
            g.setColor(0xFFFFFF);
            g.drawString(message, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 3 + 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // 推进一帧：敌人与NPC、特效、主角（最后，镜头跟随主角）
    private void tick() {
        // Units update first, then cooldowns, effects and info entries, and the hero last, so the
        // camera follows the hero's position from this frame.
        Battle battle = canvas.unitLayer;
        for (int i = 0; i < battle.capacity; i++) {
            if (!battle.isRemoved(i)) {
                battle.tickUnit(i);
                if (battle.isAnimationDone(i)) {
                    battle.onAnimationEnd(i);
                }
            }
        }
        battle.updateCooldowns();
        KeyCanvas effects = canvas.effectLayer;
        for (int i = 0; i < effects.capacity; i++) {
            if (!effects.isRemoved(i)) {
                effects.updateObject(i);
                // Checks isRemoved again because updateObject can remove an effect, and
                // onAnimationEnd must not then run for it.
                if (!effects.isRemoved(i) && effects.isAnimationDone(i)) {
                    effects.onAnimationEnd(i);
                }
            }
        }
        for (int i = 0; i < canvas.infoLayer.capacity; i++) {
            if (!canvas.infoLayer.isRemoved(i)) {
                canvas.infoLayer.updateAnimation(i);
                if (canvas.infoLayer.isAnimationDone(i)) {
                    // Info entries live only as long as their animation.
                    canvas.infoLayer.setRemoved(i, true);
                }
            }
        }
        canvas.heroLayer.update(0);
        if (canvas.heroLayer.isAnimationDone(0)) {
            canvas.heroLayer.refreshState(0);
        }
        // 有新的伤害数字时播放击中音效（音乐关闭时不响）
        if (Battle.nextNumber != lastSpawnIndex) {
            // Whether the sound plays follows musicEnabled at the moment of each hit.
            SoundPlayer.playEnabled = MainCanvas.musicEnabled;
            SoundPlayer.setPendingIndex(0);
            SoundPlayer.playPending();
        }
        // Recorded after the comparison so one change triggers exactly one sound.
        lastSpawnIndex = Battle.nextNumber;
        // Follow box is 48×48 at screen centre; on 240×320 its corner is (96, 136).
        canvas.selector.followTarget(targetKind, targetIndex, MainCanvas.screenWidth / 2 - 24, MainCanvas.screenHeight / 2 - 24, 48, 48);
    }

    // 飘起的伤害数字
    private void drawNumbers(Graphics g) {
        // Stops early once numbersShown reaches 0. Fields used: [0] active, [1] frames left,
        // [2]/[3] world position, [4] colour (1 means yellow), [5] value. The rise is (10 - [1]) *
        // 2 pixels, so [1] = 4 draws 12 pixels up. When [1] reaches 0 the slot is cleared and the
        // count drops.
        for (int i = 0; i < Battle.numberSlots && Battle.numbersShown > 0; i++) {
            int[] number = Battle.damageNumbers[i];
            if (number[0] != 0) {
                g.setColor(number[4] == 1 ? 0xFFFF00 : 0xFF3030);
                g.drawString(String.valueOf(number[5]), number[2] - Board.getOriginX(), number[3] - Board.getOriginY() - (10 - number[1]) * 2, Graphics.HCENTER | Graphics.BOTTOM);
                if (--number[1] <= 0) {
                    number[0] = 0;
                    Battle.numbersShown--;
                }
            }
        }
    }

    // 生命、法力、等级、经验、金钱
    private void drawHud(Graphics g) {
        int fh = MainCanvas.font.getHeight();
        // Per the heading: hero values 0/1 drive the first bar and 5/6 the second. The level line
        // shows value 4 against heroLayer.costFor(level, 3).
        drawBar(g, 1, TileMapData.getObjectValue(3, 0, 0), TileMapData.getObjectValue(3, 0, 1), 0xD02020);
        drawBar(g, 1 + fh, TileMapData.getObjectValue(3, 0, 5), TileMapData.getObjectValue(3, 0, 6), 0x2050E0);
        int level = canvas.unitLayer.getHeroLevel();
        g.setColor(0xFFFFFF);
        g.drawString("Lv" + level + " " + TileMapData.getObjectValue(3, 0, 4) + "/" + canvas.heroLayer.costFor(level, 3), MainCanvas.screenWidth - 2, 1, Graphics.RIGHT | Graphics.TOP);
        g.drawString("金" + getMoney(), MainCanvas.screenWidth - 2, 1 + fh, Graphics.RIGHT | Graphics.TOP);
    }

    private void drawBar(Graphics g, int y, int value, int max, int color) {
        int fh = MainCanvas.font.getHeight();
        g.setColor(0x000000);
        g.fillRect(2, y + fh / 2 - 3, 50, 6);
        g.setColor(color);
        // The max > 0 guard avoids dividing by zero. The fill is 50 * value / max, so 30 of 120
        // gives 12 pixels.
        if (max > 0) {
            g.fillRect(2, y + fh / 2 - 3, 50 * value / max, 6);
        }
        g.setColor(0xFFFFFF);
        g.drawRect(2, y + fh / 2 - 3, 50, 6);
        g.drawString(value + "/" + max, 56, y, Graphics.LEFT | Graphics.TOP);
    }

    // 画面下方的文字框（与对话同一个框）：text 为空时画排好的文字
    private void drawBox(Graphics g, String text) {
        // Box top sits boxTextHeight plus 30 above the bottom edge: 320 - 64 - 30 = 226.
        int y = MainCanvas.screenHeight - boxTextHeight - 30;
        boxFrames.drawPage(g, 39, null, 0, y);
        g.setColor(0xFFFFFF);
        if (text != null) {
            g.drawString(text, MainCanvas.screenWidth / 2, y + 8, Graphics.HCENTER | Graphics.TOP);
        } else {
            MainCanvas.textRenderer.drawAt(g, 10, y + 6);
        }
    }

    // ------------------------------------------------------------ 按键

    public void handleKey(int k) {
        int choice;
        switch (page) {
        case PAGE_PLAY:
            // While a dialog has more pages, OK turns the page; pageIndex is compared with
            // pageCount as in the 'n / m' display. Otherwise OK empties the renderer and sends
            // SIGNAL_ON to the script, which also answers popups.
            if (popupState != 0 || TutorialScript.dialogOpen) {
                if (isOk(k)) {
                    if (TutorialScript.dialogOpen && MainCanvas.textRenderer.pageIndex() < MainCanvas.textRenderer.pageCount()) {
                        MainCanvas.textRenderer.nextPage();
                    } else {
                        MainCanvas.textRenderer.reset();
                        canvas.script.setSignal(TutorialScript.SIGNAL_ON);
                    }
                }
            } else if (TutorialScript.questionOpen) {
                // Only the two soft keys answer; -6 means yes, and closing the question lets the
                // script read answerYes.
                if (k == -6 || k == -7) {
                    answerYes = k == -6;
                    TutorialScript.questionOpen = false;
                }
            } else if (k == -6) {
                openPage(PAGE_MENU);
            } else if (k == -7) {
                openPage(PAGE_BAG);
            } else if (!TutorialScript.missionComplete && getFlag((short) 1) == 0) {
                canvas.heroLayer.keyPressed(k);
            }
            break;
        case PAGE_MENU:
            // listKey runs first, but -7 is not an OK key, so it yields -1 and the close branch is
            // reached.
            choice = listKey(k, MENU_ITEMS.length);
            if (k == -7) {
                closePage();
            } else if (choice == 0) {
                saveGame();
            } else if (choice == 1) {
                closePage();
                canvas.menuState.selectItem(0, 0);
                canvas.pushPauseScreen();
            } else if (choice == 2) {
                openScore();
            } else if (choice == 3) {
                openPage(PAGE_SKILL);
            } else if (choice == 4) {
                MainCanvas.beginTransition(MainCanvas.STATE_MAIN_MENU);
            }
            break;
        case PAGE_SKILL:
            // choice is a position in SKILL_ROWS; learn receives the row value stored there.
            choice = listKey(k, SKILL_ROWS.length);
            if (k == -7) {
                closePage();
            } else if (choice >= 0) {
                learn(SKILL_ROWS[choice]);
            }
            break;
        case PAGE_OVER:
            choice = listKey(k, OVER_ITEMS.length);
            if (choice == 0) {
                MainCanvas.beginTransition(MainCanvas.STATE_GAME);
            } else if (choice == 1) {
                openScore();
            } else if (choice == 2) {
                MainCanvas.beginTransition(MainCanvas.STATE_MAIN_MENU);
            }
            break;
        case PAGE_SCORE:
            canvas.scoreUpload.handleKeyPressed(k);
            // openScore sets backRequested to 0 beforehand, so only the score screen setting it to
            // 1 closes the page.
            if (GameState.backRequested == 1) {
                closePage();
            }
            break;
        case PAGE_BAG:
            if (k == -7) {
                closePage();
            } else if (isUp(k) || isDown(k)) {
                // Up moves the grid cursor position by -1 and down by +1.
                grid.setCursorPosition(grid.getCursorPosition() + (isUp(k) ? -1 : 1));
            } else if (isOk(k) || k == Canvas.KEY_NUM1) {
                // OK or the 1 key both forward command 7 to the hero layer.
                canvas.heroLayer.handleKey(7);
            }
            break;
        case PAGE_SHOP:
            shopKey(k);
            break;
        case PAGE_SAVE:
            if (k == -6) {
                saveGame();
            } else if (k == -7) {
                closePage();
            }
            break;
        default: // 任务、地图：任意键返回
            closePage();
        }
    }

    public void releaseKey(int k) {
        if (page == PAGE_PLAY) {
            canvas.heroLayer.keyReleased(k);
        }
    }

    private static boolean isUp(int k) {
        // k is compared directly with both Canvas.UP and KEY_NUM2.
        return k == Canvas.UP || k == Canvas.KEY_NUM2;
    }

    private static boolean isDown(int k) {
        return k == Canvas.DOWN || k == Canvas.KEY_NUM8;
    }

    private static boolean isOk(int k) {
        // The left soft key (-6) also counts as OK, which is how it selects in menus and answers
        // popups.
        return k == Canvas.FIRE || k == Canvas.KEY_NUM5 || k == -6;
    }

    // 选单的上下移动；确认时返回所选的项
    private int listKey(int k, int count) {
        if (isUp(k)) {
            // Adding count before the modulo keeps the value non-negative. With 5 items, up from 0
            // gives (0 + 4) % 5 = 4.
            cursor = (cursor + count - 1) % count;
        } else if (isDown(k)) {
            cursor = (cursor + 1) % count;
        } else if (isOk(k)) {
            return cursor;
        }
        return -1;
    }

    /**
     * Both save methods run before the page closes, then a toast confirms. From PAGE_SAVE this
     * returns to whatever page opened it.
     */
    private void saveGame() {
        canvas.heroLayer.saveAll();
        canvas.heroLayer.save();
        closePage();
        showText("游戏已保存");
    }

    // 技能页的 5 键：用一点技能点（GameMenu.skillPoints）学会技能，或开启第二形态、提升形态；第三形态由任务开启
    private void learn(int row) {
        // Negative rows are stances: -1 - row gives 0..2. Other rows are skill item ids looked up
        // through counters.
        byte[] stance = row < 0 ? GameMenu.stances[-1 - row] : null;
        // Checks run in this order: already learned, third stance not opened (opened only by
        // quests), stance level already at 11, no points left. Only after all four pass is a point
        // spent.
        if (stance == null && grid.getCell(counters[row], 0) == 1) {
            showText("已经习得");
        } else if (row == -3 && stance[0] == 0) {
            showMessage((byte) 0);
        } else if (stance != null && stance[1] >= 11) { // Battle.getProcChance 到 11 级为止
            showMessage((byte) 16);
        } else if (GameMenu.skillPoints <= 0) {
            showText("技能点不足");
        } else {
            GameMenu.skillPoints--;
            if (stance == null) {
                grid.setCell(counters[row], 0, 1);
            } else if (stance[0] == 0) {
                stance[0] = 1;
            } else {
                stance[1]++;
            }
        }
    }

    private void openScore() {
        // Clears any earlier back request and puts the score screen in its score state before the
        // page opens, so a stale value cannot close it at once.
        GameState.backRequested = 0;
        ScoreUploadScreen.state = ScoreUploadScreen.STATE_SCORE;
        openPage(PAGE_SCORE);
    }

    // 短信购买（STATE_OVERLAY）：发送成功后给予所购道具（payitem.bin 的唯一道具：金币5000），再请玩家保存
    public void paintCurrentScreen(Graphics g) {
        if (canvas.menuState.state == canvas.menuState.stateSent) {
            // Advancing the state right after granting the coins means a single sent purchase
            // gives 5000 once, not once per frame.
            addMoney(5000);
            canvas.menuState.state = canvas.menuState.stateSaveGame;
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        canvas.menuState.paint(g);
        if (canvas.menuState.state == canvas.menuState.stateReady) {
            g.setColor(0x000000);
            g.drawString(canvas.menuState.getItemName(canvas.menuState.currentItem), MainCanvas.screenWidth / 2, MainCanvas.screenHeight - 45, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void handleMenuKey(int k) {
        // The pause screen is popped only when the dialog key handler reports true.
        if (canvas.handleDialogKey(k)) {
            canvas.popPauseScreen();
        }
    }

    /**
     * Menu key releases and pointer events have empty handlers in this scene.
     */
    public void releaseMenuKey(int k) {
    }

    public void pressAt(int x, int y) {
    }

    public void releaseAt(int x, int y) {
    }

    public void handlePress(int x, int y) {
    }

    public void releaseAtMenu(int x, int y) {
    }

    // ------------------------------------------------------------ 游戏中的界面

    private void drawPage(Graphics g) {
        int w = MainCanvas.screenWidth, h = MainCanvas.screenHeight, fh = MainCanvas.font.getHeight();
        // The score page paints itself in full and skips the dark background.
        if (page == PAGE_SCORE) {
            canvas.scoreUpload.paint(g);
            return;
        }
        g.setColor(0x101828);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        switch (page) {
        case PAGE_MENU:
            drawList(g, "游戏菜单", MENU_ITEMS);
            MainCanvas.drawSoftKeys(g, (byte) 0, (byte) 1, 0xFFFFFF);
            break;
        case PAGE_OVER:
            drawList(g, "游戏结束", OVER_ITEMS);
            MainCanvas.drawSoftKeys(g, (byte) 0, (byte) -1, 0xFFFFFF);
            break;
        case PAGE_SAVE:
            g.drawString("是否保存游戏？", w / 2, h / 2, Graphics.HCENTER | Graphics.BOTTOM);
            MainCanvas.drawSoftKeys(g, (byte) 2, (byte) 3, 0xFFFFFF);
            break;
        case PAGE_QUEST:
            g.drawString("当前任务", w / 2, 4, Graphics.HCENTER | Graphics.TOP);
            // Only quest slot 0 is shown, and only when its id is positive. The hint is laid out
            // once, like the help text.
            if (QuestManager.getQuestId(0) > 0) {
                g.drawString(QuestManager.getTitle(0), w / 2, 8 + fh, Graphics.HCENTER | Graphics.TOP);
                if (MainCanvas.textRenderer.isEmpty()) {
                    MainCanvas.textRenderer.layout(QuestManager.getHint(0), w - 20, h - 3 * fh - 40, false, 0, 0xFFFFFF);
                }
                MainCanvas.textRenderer.drawAt(g, 10, 14 + 2 * fh);
                g.setColor(0xFFFF00);
                for (int i = 0; i < QuestManager.getTargetCount(0); i++) {
                    int code = QuestManager.getTarget(0, i);
                    // Task type 0 names targets through itemTitles via titleIndex; other types use
                    // item names. Targets stack upward from the soft-key area, with target i drawn
                    // fh * (i + 1) above h - 22.
                    g.drawString((QuestManager.getTaskType(0) == 0 ? itemTitles[canvas.unitLayer.titleIndex(code)] : ItemData.getItemName(code, 1))
                            + QuestManager.getCurrent(0, i) + "/" + QuestManager.getTotal(0, i), w / 2, h - 22 - fh * (i + 1), Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                g.drawString("暂无任务", w / 2, h / 2, Graphics.HCENTER | Graphics.BOTTOM);
            }
            MainCanvas.drawSoftKeys(g, (byte) -1, (byte) 1, 0xFFFFFF);
            break;
        case PAGE_MAP:
            drawMap(g);
            break;
        case PAGE_BAG:
            drawBag(g);
            break;
        case PAGE_SHOP:
            drawShop(g);
            break;
        case PAGE_SKILL:
            drawSkills(g);
            break;
        }
    }

    // 技能页：剩余点数，各形态的等级与其技能（已学的为黄色）
    private void drawSkills(Graphics g) {
        int fh = MainCanvas.font.getHeight(), y = 6 + 2 * fh;
        g.drawString("技能点 " + GameMenu.skillPoints, MainCanvas.screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
        // Visible rows fit between the header and the soft keys. first scrolls so the cursor stays
        // on the last visible row: with 8 rows and cursor 10, rows 3 to 10 are shown.
        int rows = (MainCanvas.screenHeight - y - fh - 8) / fh;
        int first = Math.max(0, cursor - rows + 1);
        for (int i = first; i < SKILL_ROWS.length && i < first + rows; i++) {
            int row = SKILL_ROWS[i];
            String line;
            if (row < 0) {
                byte[] stance = GameMenu.stances[-1 - row];
                // Stance lines show the level once opened; skill lines are indented.
                line = STANCE_NAMES[-1 - row] + (stance[0] == 1 ? " Lv" + stance[1] : " 未开启");
            } else {
                line = "  " + ItemData.getItemName(row, 1) + (grid.getCell(counters[row], 0) == 1 ? " 已习得" : "");
            }
            g.setColor(i == cursor ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(i == cursor ? "> " + line : line, 8, y + (i - first) * fh, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0xFFFFFF);
        MainCanvas.drawSoftKeys(g, (byte) 0, (byte) 1, 0xFFFFFF);
    }

    private void drawList(Graphics g, String title, String[] items) {
        int fh = MainCanvas.font.getHeight();
        // Centres the items vertically, each fh + 6 pixels tall, with the title two font lines
        // above the first item.
        int y = (MainCanvas.screenHeight - items.length * (fh + 6)) / 2;
        g.drawString(title, MainCanvas.screenWidth / 2, y - 2 * fh, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < items.length; i++) {
            g.setColor(i == cursor ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(i == cursor ? "> " + items[i] + " <" : items[i], MainCanvas.screenWidth / 2, y + i * (fh + 6), Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0xFFFFFF);
    }

    // 地图：墙为灰色，任务地点为绿点，主角为红点
    private void drawMap(Graphics g) {
        int w = MainCanvas.screenWidth - 20, h = MainCanvas.screenHeight - 40;
        int cols = Board.getMapWidth() / MainCanvas.tileSize, rows = Board.getMapHeight() / MainCanvas.tileSize;
        // Returns early for a map smaller than one tile, which would otherwise divide by zero when
        // computing cell.
        if (cols <= 0 || rows <= 0) {
            return;
        }
        // Largest whole cell size that fits, at least 1. A 220×280 area and a 40×30-tile map give
        // min(5, 9) = 5.
        int cell = Math.max(1, Math.min(w / cols, h / rows));
        int x0 = (MainCanvas.screenWidth - cols * cell) / 2, y0 = (MainCanvas.screenHeight - rows * cell) / 2;
        g.setColor(0x305030);
        g.fillRect(x0, y0, cols * cell, rows * cell);
        g.setColor(0x808080);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // Samples each tile at its top-left pixel; cell value 1 is drawn grey as wall.
                if (Board.getCell(x * MainCanvas.tileSize, y * MainCanvas.tileSize) == 1) {
                    g.fillRect(x0 + x * cell, y0 + y * cell, cell, cell);
                }
            }
        }
        if (QuestManager.route.active) {
            g.setColor(0x00FF00);
            // Markers extend 2 pixels past the cell on every side so they stay visible when cell
            // is 1.
            g.fillRect(x0 + QuestManager.route.getFinishSceneCol() * cell - 2, y0 + QuestManager.route.getFinishSceneRow() * cell - 2, cell + 4, cell + 4);
        }
        g.setColor(0xFF0000);
        g.fillRect(x0 + canvas.heroLayer.getX(0) / MainCanvas.tileSize * cell - 2, y0 + canvas.heroLayer.getY(0) / MainCanvas.tileSize * cell - 2, cell + 4, cell + 4);
        g.setColor(0xFFFFFF);
        g.drawString("地图", MainCanvas.screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
        MainCanvas.drawSoftKeys(g, (byte) -1, (byte) 1, 0xFFFFFF);
    }

    // 背包：物品一行一件，光标所在的一行高亮，可用 5 键或 1 键使用
    private void drawBag(Graphics g) {
        int fh = MainCanvas.font.getHeight(), y = 6 + fh;
        g.drawString("背包", MainCanvas.screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
        // Leaves three font lines free at the bottom for the equipment line and soft keys.
        // Scrolling follows the grid cursor position, as in the skill page.
        int rows = (MainCanvas.screenHeight - y - 3 * fh - 8) / fh;
        int first = Math.max(0, grid.getCursorPosition() - rows + 1);
        // id scans item ids from 0 while n counts owned kinds, stopping once n reaches
        // grid.getSize(0). Highlighting compares the item id, not the row, with grid.getCursor(0).
        for (int id = 0, n = 0; n < grid.getSize(0); id++) {
            if (grid.getOwned(id, 1) > 0) {
                if (n >= first && n < first + rows) {
                    g.setColor(id == grid.getCursor(0) ? 0xFFFF00 : 0xFFFFFF);
                    g.drawString(ItemData.getItemName(id, 1), 10, y + (n - first) * fh, Graphics.LEFT | Graphics.TOP);
                    g.drawString("x" + grid.getOwned(id, 1), MainCanvas.screenWidth - 10, y + (n - first) * fh, Graphics.RIGHT | Graphics.TOP);
                }
                n++;
            }
        }
        g.setColor(0xFFFFFF);
        g.drawString("武器:" + (GameMenu.weapon != 0 ? ItemData.getItemName(GameMenu.weapon, 1) : "无") + " 防具:"
                + (GameMenu.armour != 0 ? ItemData.getItemName(GameMenu.armour, 1) : "无"), 2, MainCanvas.screenHeight - 2 * fh - 6, Graphics.LEFT | Graphics.TOP);
        MainCanvas.drawSoftKeys(g, (byte) 0, (byte) 1, 0xFFFFFF);
    }

    // ------------------------------------------------------------ 商店

    private void openShop() {
        try {
            // Both shop files load only once. On IOException the shop page does not open.
            if (goods == null) {
                goods = new ValueList("/shop.bin");
                recipes = new TrackMap("/track.bin");
            }
        } catch (IOException e) {
            return;
        }
        // Each visit starts in buy mode with both lists' cursors reset.
        shopMode = 0;
        goods.reset();
        recipes.reset();
        openPage(PAGE_SHOP);
    }

    // 4、6 键选择购买、卖出或合成，2、8 键选择物品，5 键确定，右软键返回
    private void shopKey(int k) {
        // Up and down move the recipe list in craft mode and the goods list otherwise.
        MapBase list = (shopMode == 2) ? (MapBase) recipes : goods;
        if (k == -7) {
            closePage();
        } else if (k == Canvas.LEFT || k == Canvas.KEY_NUM4 || k == Canvas.RIGHT || k == Canvas.KEY_NUM6) {
            // Left adds 2, which equals -1 modulo 3, so left from buy (0) goes to craft (2) and
            // right goes to sell (1).
            shopMode = (shopMode + ((k == Canvas.LEFT || k == Canvas.KEY_NUM4) ? 2 : 1)) % 3;
        } else if (isUp(k) || isDown(k)) {
            list.moveCursor(isUp(k) ? -1 : 1);
        } else if (isOk(k)) {
            // The current goods item is read even in craft mode, where only recipes is used.
            int item = goods.getCurrent();
            if (shopMode == 0) {
                if (!goods.canAffordCost(1, 100)) {
                    showText("金钱不足");
                } else if (grid.getOwned(item, 1) == 0 && grid.getLimit() - 39 >= GameMenu.tier) {
                    showMessage((byte) 25);
                } else {
                    goods.charge(grid, 1, 100);
                    showText("购买" + ItemData.getItemName(item, 1));
                }
            } else if (shopMode == 1) {
                if (!goods.hasItem(grid, 1)) {
                    showText("没有该物品");
                } else {
                    // The grid cursor is set to the item before refund runs; sales return 50 per
                    // cent.
                    grid.setCursor(item);
                    goods.refund(grid, 1, 50);
                    showText("卖出" + ItemData.getItemName(item, 1));
                }
            } else {
                byte result = recipes.tryBuild(grid, 1, 100);
                // The text shown for a craft follows the tryBuild result; the success text names
                // the product in column 1 of the selected recipe.
                showText(result == TrackMap.STATE_NO_MONEY ? "金钱不足" : result == TrackMap.STATE_NO_MATERIALS ? "材料不足" : result == TrackMap.STATE_NO_ITEM ? "缺少物品"
                        : "合成" + ItemData.getItemName(recipes.getValue(recipes.getSelectedRow(), 1), 1));
            }
        }
    }

    private void drawShop(Graphics g) {
        int w = MainCanvas.screenWidth, fh = MainCanvas.font.getHeight(), y = 8 + fh;
        for (int i = 0; i < SHOP_MODES.length; i++) {
            g.setColor(i == shopMode ? 0xFFFF00 : 0x808080);
            // Labels are centred at 1/6, 3/6 and 5/6 of the width: 40, 120 and 200 on a 240-wide
            // screen.
            g.drawString(SHOP_MODES[i], w * (2 * i + 1) / 6, 4, Graphics.HCENTER | Graphics.TOP);
        }
        if (shopMode < 2) {
            for (int i = 0; i < goods.getSize(); i++) {
                int item = goods.getAt(i, 0);
                g.setColor(i == goods.getCursor() ? 0xFFFF00 : 0xFFFFFF);
                g.drawString(ItemData.getItemName(item, 1) + " x" + grid.getOwned(item, 1), 8, y + i * fh, Graphics.LEFT | Graphics.TOP);
                // Shows item value 3 at 100 per cent when buying and 50 when selling, with integer
                // division: 75 sells for 37.
                g.drawString(String.valueOf(ItemData.getValue(item, 3) * (shopMode == 0 ? 100 : 50) / 100), w - 8, y + i * fh, Graphics.RIGHT | Graphics.TOP);
            }
        } else {
            for (int i = 0; i < recipes.getRowCount(); i++) {
                // Builds 'product=material×amount+…' followed by the gold cost from column 2.
                // Column 5 holds the material count.
                StringBuffer line = new StringBuffer(ItemData.getItemName(recipes.getValue(i, 1), 1)).append('=');
                for (int j = 0; j < recipes.getValue(i, 5); j++) {
                    line.append(ItemData.getItemName(recipes.getMaterialId(i, j), 1)).append('x').append(recipes.getMaterialAmount(i, j)).append('+');
                }
                g.setColor(i == recipes.getSelectedRow() ? 0xFFFF00 : 0xFFFFFF);
                g.drawString(line.append(recipes.getValue(i, 2)).append('金').toString(), 8, y + i * fh, Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setColor(0xFFFFFF);
        // Current money is shown above the soft keys on every mode.
        g.drawString("金" + getMoney(), w / 2, MainCanvas.screenHeight - 4 - fh, Graphics.HCENTER | Graphics.TOP);
        MainCanvas.drawSoftKeys(g, (byte) 0, (byte) 1, 0xFFFFFF);
    }
}
