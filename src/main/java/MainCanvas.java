/*
 * Runs the game on a full-screen canvas with its own thread and a fixed-delay loop. Each frame
 * acts on the current state byte: it starts or stops the background MIDI music, or advances a
 * transition by one step. It then repaints synchronously and yields until the frame time is used
 * up. Moving to the menu or game goes through beginTransition, after which updateTransition spends
 * several frames releasing the old state's objects, building the new ones and filling a loading
 * bar that paint draws through GameScene. Key and pointer events are routed by state to the menu
 * screen or GameScene, and hiding the canvas parks the game in the paused state.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import engine.ui.text.TextRenderer;
import engine.scene.Board;
import engine.scene.InfoLayer;
import engine.scene.ScreenUtil;

/**
 * 游戏的主画布类
 * 处理主要的游戏循环，渲染，输入事件以及控制游戏状态。
 */
public class MainCanvas extends FullCanvas implements Runnable {
    /**
     * Loop thread; startThread creates one only while this is null, and run sets it back to null
     * only when an exception ends the loop.
     */
    private Thread thread;
    /**
     * Loop condition of run; once cleared by stopThread, the loop exits after finishing the
     * current frame.
     */
    static boolean running;
    /**
     * Minimum frame length in milliseconds; run yields until this much time has passed since
     * frameStart, so at most about 14 frames run per second (1000 / 70).
     */
    private byte frameDelay = 70;

    // 用于计算每秒钟帧数(FPS)的变量。
    private static long secondStart, frameStart;
    /**
     * frameCounter counts frames inside the current second; fps keeps the count of the last
     * completed second.
     */
    private static byte frameCounter, fps;

    // 画布的宽度和高度
    public static int screenWidth, screenHeight;

    // 当前游戏状态和之前的游戏状态
    public static byte state, lastState;
    /**
     * Entered only through hideNotify; a key or pointer press after showNotify has cleared paused
     * returns to lastState.
     */
    private static final byte STATE_PAUSED = 0; // 暂停状态
    /**
     * While in this state, run calls updateTransition once per frame and paint draws the loading
     * bar until transitionDone is set.
     */
    private static final byte STATE_TRANSITION = 1; // 过渡（载入）状态
    public static final byte STATE_MAIN_MENU = 2; // 主菜单状态
    public static final byte STATE_GAME = 3; // 游戏进行状态
    public static final byte STATE_OVERLAY = 4; // 短信购买界面状态

    // 用于过渡状态的变量。
    private static byte step, savedState, pendingState, progress;
    /**
     * Upper bound of progress; tickProgress stops 5 short of it, so only updateTransition fills
     * the bar completely.
     */
    private static byte maxProgress = 50;

    // 游戏中图块尺寸和默认渲染字体。
    public static byte tileSize = 16;
    /**
     * Set on the Graphics at the start of every paint and handed to the shared TextRenderer.
     */
    public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);

    /**
     * True until loadGameAssets runs, and set again by closeGame, so entering the game rebuilds
     * everything only after a return to the menu; a restart from inside the game only calls
     * resetScene.
     */
    private static boolean needsFullLoad = true;
    /**
     * Set by hideNotify and cleared by showNotify; while it is true, presses in the paused state
     * do not resume the game.
     */
    private boolean paused = false;
    private final byte defaultMode, defaultLayer;
	
	// 虚拟方向
	public static final byte DIR_NONE = 0;
	public static final byte DIR_UP = 1;
	public static final byte DIR_DOWN = 2;
	public static final byte DIR_LEFT = 3;
	public static final byte DIR_RIGHT = 4;
	// 虚拟按键
	public static final byte BTN_FIRE = 5;
	public static final byte BTN_CANCEL = 6;
	public static final byte KEY_NONE = -1;

    /**
     * Indexed by the byte arguments of drawSoftKeys, where -1 means no label; paintPause uses
     * index 0 on the left.
     */
    private static String[] buttonLabels = { "确认", "返回", "是", "否", "跳过", "退出", "变更" };
	
    private static Image backgroundImage = null;

    public static Random random;
    public static TextRenderer textRenderer; // 文本渲染器
    public TutorialScript script; // 剧情脚本的执行者

    // 核心对象
    public MainMenuScreen mainMenu; // 主菜单界面
    public CMidlet midlet;
    public GameScene gameScene; // 游戏主界面对象
    public ScreenBuffer musicPrompt; // 开场询问是否开启音乐
    public ScoreUploadScreen scoreUpload; // 积分上传界面
    public GameMenu heroLayer; // 主角层
    public InfoLayer infoLayer; // 播完动画即移除的对象层
    public MapPanel mapPanel; // 景物层
    public Battle unitLayer; // 敌人与NPC层
    public KeyCanvas effectLayer; // 特效层
    public Selector selector; // 镜头
    public TouchRegion touchRegion;

    // 震动屏幕的变量。
    private boolean shaking = false;
    /**
     * Index into the offsets table of applyShake, kept within 0 to 7.
     */
    private byte shakeStep = 0; // 震动步长
    private byte shakeCount = 0; // 震动次数
    /**
     * Number of extra passes: the shake stops once shakeCount exceeds this, so an amount of n
     * gives n + 1 passes of eight frames each.
     */
    private byte shakeAmount = 0; // 震动幅度

    public SmsPayment menuState; // 短信购买
	public boolean showMoreGames = true;
	
	public Image cachedImage;
	public String text, statusText = "";
	public int cursorX=0,cursorY=0, selectedIndex = 0;	

	public static boolean exitRequested = false;
   
	public static String lastMessage = "";
	public static int frameNumber = 0;
    /**
     * Layout value passed to SmsPayment.configure in initialize.
     */
    public static int defaultSetting = SmsPayment.layoutNormal;

	/**
	 * Full-screen mode is set before the size is read, so screenWidth and screenHeight cover the
	 * whole display; the text renderer and script exist before initialize builds the layers that
	 * use them.
	 */
	public MainCanvas(CMidlet midlet) {
		super();

		// 保存 MIDlet 引用
		this.midlet = midlet;

		// 默认模型和层
		defaultMode = 0;
		defaultLayer = 0;

		// 设置为全屏模式
		setFullScreenMode(true);

		// 初始化画布的宽度和高度
		screenWidth = getWidth();
		screenHeight = getHeight();

		// 初始化随机数生成器
		random = new Random();
		// 创建文本渲染器
		textRenderer = new TextRenderer(font, 0, 0);
		// 初始化文本渲染器
		TextRenderer.init(GameScene.textData);
		// 创建剧情脚本的执行者
		script = new TutorialScript(this);

		// 初始化游戏对象
		initialize();

		// 开始过渡到主菜单状态
		beginTransition(STATE_MAIN_MENU);
	}

	// initialize game objects
	private void initialize() {
		// Builds the long-lived objects in dependency order: each layer is constructed, then every
		// layer is set up, and GameScene is created last because it takes this canvas.
		ScreenUtil.init(30, 15);
		tickProgress();

		scoreUpload = new ScoreUploadScreen("战神之锤II-灭绝W", 10265, "YOUR_APP_ID", "YOUR_APP_KEY");
		musicPrompt = new ScreenBuffer(screenWidth, screenHeight,
				0xFFFFFFFF, true, true);

		touchRegion = new TouchRegion(4, 20, screenWidth, screenHeight, this);
		
		mapPanel = new MapPanel(true, this);
		tickProgress();
		unitLayer = new Battle(true, this);
		tickProgress();
		infoLayer = new InfoLayer(false);
		tickProgress();
		effectLayer = new KeyCanvas(true, this);
		tickProgress();

		// The byte passed to setup (0 map, 1 units, 2 info, 4 effects) matches the group numbers
		// Selector.setTargetFor uses to pick a layer; group 3 there refers to heroLayer.
		mapPanel.setup(100, (byte) 0);
		tickProgress();
		unitLayer.setup(40, (byte) 1);
		tickProgress();
		infoLayer.setup(40, (byte) 2);
		tickProgress();
		effectLayer.setup(126, (byte) 4);
		tickProgress();

		heroLayer = new GameMenu(this);
		tickProgress();

		gameScene = new GameScene(this);
		Board.reset();

		menuState = new SmsPayment();
		menuState.configure(midlet, "001", "N7610", "payitem.bin", "paynum.bin", "", false, 0,
				defaultSetting, screenWidth, screenHeight);

		// 读取资源文件
		ResourceLoader.load("jmd");
		// Resources are loaded before onEnterScene so the scene can use them.
		ResourceLoader.load((byte) 3, true);
		gameScene.onEnterScene();
	}

	public void release() {
		// The scene is notified first, the layers release their resources next, and only then is
		// the scene disposed and ScreenUtil shut down.
		gameScene.onLeaveScene();

		heroLayer.releaseResources();
		infoLayer.releaseResources();
		mapPanel.releaseResources();
		unitLayer.releaseResources();
		effectLayer.releaseResources();
		// selector exists only after loadGameAssets has run, so it may still be null here.
		if (selector != null) selector.dispose();
		touchRegion.release();

		Board.release(true);

		heroLayer = null;
		infoLayer = null;
		mapPanel = null;
		unitLayer = null;
		effectLayer = null;
		touchRegion = null;
		selector = null;
		backgroundImage = null;

		gameScene.dispose();

		ScreenUtil.shutdown();
	}

	// start canvas thread
	synchronized void startThread() {
		// The method is synchronized and checks for null, so repeated calls never start a second
		// loop thread.
		if (thread == null) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	// stop canvas thread
	public void stopThread() {
		running = false;
	}

	// when hide, pause game
	protected void hideNotify() {
		// The menu and SMS overlay are left unchanged. lastState is saved only when the game is
		// not already paused, so a second hide cannot overwrite it with STATE_PAUSED.
		if (state == STATE_OVERLAY || state == STATE_MAIN_MENU) return;
		if (state != STATE_PAUSED) lastState = state;
		if (state == STATE_GAME)
			gameScene.pauseScene();
		state = STATE_PAUSED;
		paused = true;
	}

	// when show, resume game
	protected void showNotify() {
		paused = false;
	}

	public void run() {
		try {
			secondStart = System.currentTimeMillis();
			while (running) {
				frameStart = System.currentTimeMillis();

				// playMusic opens a player only when none is playing, so calling it every frame in
				// the menu or game costs little once the music has started.
				switch (state) {
				case STATE_PAUSED:
					stopMusic();
					break;

				case STATE_TRANSITION:
					updateTransition();
					stopMusic();
					break;

				case STATE_MAIN_MENU:
					playMusic((byte) -1);
					break;

				case STATE_GAME:
					playMusic((byte) -1);
					break;

				case STATE_OVERLAY:
					stopMusic();
					break;
				}
				// serviceRepaints makes the paint finish before the frame timing below is
				// measured.
				repaint();
				serviceRepaints();

				// calculate fps & sleep to eliminate remaining time
				while ((System.currentTimeMillis() - frameStart) < frameDelay) {
					Thread.yield();
				}

				// The frame that crosses the one-second mark resets the counter and is not
				// counted; with 70 ms frames fps settles near 14.
				if ((System.currentTimeMillis() - secondStart) >= 1000) {
					fps = frameCounter;
					frameCounter = 0;
					secondStart = System.currentTimeMillis();
				} else {
					frameCounter++;
				}
			}
		} catch (Exception e) {
			// Any exception ends the loop; its text is kept in lastError and thread is cleared.
			lastError = e + "";
			thread = null;
		}

	}

	/**
	 * Static so any code can request a state switch. The current state is remembered for
	 * closeState; going from game to menu, for example, gives savedState 3 and pendingState 2.
	 */
	public static void beginTransition(byte nextState) {
		savedState = state;
		pendingState = nextState;
		step = 0;
		progress = 0;
		transitionDone = false;
		state = STATE_TRANSITION;
	}

	/**
	 * Only the menu and game states build anything. The menu screen is created again after
	 * closeState has nulled it, and it is re-initialised every time.
	 */
	public void applyState(byte stateId) {
		switch (stateId) {
		case STATE_MAIN_MENU:
			if (mainMenu == null) mainMenu = new MainMenuScreen();
			mainMenu.init(this, midlet, musicPrompt);
			break;

		case STATE_GAME:
			enterGame();
			break;

		}
	}

	/**
	 * Paused and overlay states own nothing to release, so they fall through the switch.
	 */
	public void closeState(byte stateId) {
		switch (stateId) {
		case STATE_MAIN_MENU:
			mainMenu.release();
			mainMenu = null;
			break;

		case STATE_GAME:
			leaveGame();
			break;

		}
	}

	/**
	 * Stops at maxProgress - 5 (45 by default) so loading work never fills the bar. The
	 * synchronous repaint shows progress while a long load runs on the loop thread.
	 */
	public void tickProgress() {
		if (progress < maxProgress - 5) {
			progress++;
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * Advances one step per frame: step 0 stops music, step 1 releases the saved state, step 2
	 * builds the pending one, step 3 adds maxProgress / 10, and step 4 switches state. The extra
	 * increment at the end adds one more per frame. Example: if loading left progress at 45, step
	 * 3 makes it 50 and sets step 4, the increment gives 51 and the clamp brings it back to 50,
	 * and on the next frame state becomes pendingState.
	 */
	private void updateTransition() {
		if (step == 0) {
			stopMusic();
			step = 1;
		} else if (step == 1) {
			// 释放当前状态资源
			closeState(savedState);
			// Garbage collection runs between releasing the old state and building the new one, so
			// both sets of objects are not held at once.
			System.gc();
			step = 2;
		} else if (step == 2) {
			// 载入新状态对象
			applyState(pendingState);
			System.gc();
			step = 3;
		} else if (step == 3) {
			// 推进进度条
			progress += maxProgress / 10;
			if (progress >= maxProgress) step = 4;
		} else if (progress >= maxProgress && step == 4) {
			// 执行切换
			state = pendingState;
			// From here paint draws nothing in the transition state until the next beginTransition
			// clears this flag.
			transitionDone = true;
		}
		// 推进进度并限制上限
		progress++;
		if (progress > maxProgress) progress = maxProgress;
	}

	/**
	 * A full load runs on first entry or after closeGame; otherwise the already loaded layers are
	 * only reset.
	 */
	private void enterGame() {
		if (needsFullLoad)
			loadGameAssets();
		else
			resetScene();
	}

	/**
	 * The path depends on where the transition goes: to the menu, everything is torn down; from
	 * the game back into the game, the layers are emptied but their assets are kept for
	 * resetScene.
	 */
	private void leaveGame() {
		if (pendingState==STATE_MAIN_MENU) {
			closeGame();
		} else if (pendingState == STATE_GAME) {
			prepareReload();
		}
	}

	private void loadGameAssets() {
		// Cleared first so the next game-to-game transition takes the lighter resetScene path; the
		// camera is created here and nowhere else.
		needsFullLoad = false;

		tickProgress();
		selector = new Selector(screenWidth, screenHeight, tileSize, false, this);
		tickProgress();
		Board.setEnabled(false);
		tickProgress();
		gameScene.initGameData();
		tickProgress();
		
		heroLayer.reset();
		tickProgress();
		unitLayer.onShow();
		tickProgress();
		mapPanel.load();
		tickProgress();
		effectLayer.onShow();
		tickProgress();
		
		resetScene();
		tickProgress();
	}

	private void closeGame() {
		// Set so the next enterGame performs a full loadGameAssets again.
		needsFullLoad = true;
		
		clearScene();
		tickProgress();
		
		mapPanel.emptySlots();
		tickProgress();
		unitLayer.emptySlots();
		tickProgress();
		infoLayer.emptySlots();
		tickProgress();
		heroLayer.emptySlots();
		tickProgress();
		effectLayer.emptySlots();
		tickProgress();
		
		unitLayer.onTick();
		tickProgress();
		heroLayer.onExit();
		tickProgress();
		mapPanel.begin();
		tickProgress();
		effectLayer.onReset();
		tickProgress();
		gameScene.resetGame();
		tickProgress();
		selector.dispose();
		tickProgress();
		
		ScreenUtil.setRunning(true);
		tickProgress();
	}

	/**
	 * Shared by both ways into the game, so every entry starts with a cleared touch region, no
	 * shake and scene phase 0.
	 */
	private void resetScene() {
		touchRegion.clear();
		tickProgress();
		clearScene();
		tickProgress();
		
		GameScene.phase = 0;
		tickProgress();
		gameScene.reset();
		tickProgress();
	}

	/**
	 * Unlike closeGame, heroLayer keeps its slots here and no assets are released.
	 */
	private void prepareReload() {
		
		mapPanel.emptySlots();
		tickProgress();
		unitLayer.emptySlots();
		tickProgress();
		infoLayer.emptySlots();
		tickProgress();
		effectLayer.emptySlots();
		tickProgress();
		gameScene.leave();
		tickProgress();
	}

	/**
	 * Stops the script engine and resets shake state, so a restarted game never begins in the
	 * middle of a shake.
	 */
	private void clearScene() {
		script.engine.stop();
		script.resetCursors();
		// 游戏相关控件退出动作
		heroLayer.onEnter();
		unitLayer.onHide();
		effectLayer.onHide();
		mapPanel.clear();
		
		// 初始化震动操作
		shaking = false;
		shakeStep = 0;
		shakeCount = 0;
		shakeAmount = 0;
		if (cachedImage != null) cachedImage = null;
	}

	// paint game screen on system repaint
	protected void paint(Graphics g) {
		try {
			
			g.setFont(font);
			
			g.translate(0, 0);

			//先清屏幕
			g.setColor(0x000000);
			// The screen is cleared to black before every state draws, so each state paints onto
			// an empty frame.
			g.fillRect(0,0, screenWidth, screenHeight);

			switch (state) {
			case STATE_PAUSED:
				paintPause(g);
				break;
			case STATE_TRANSITION:
				if (transitionDone) break;
				gameScene.paintLoading(g, progress, maxProgress);
				break;
			case STATE_MAIN_MENU:
				mainMenu.paint(g);
				break;
			case STATE_GAME:
				gameScene.drawScene(g);
				break;
			case STATE_OVERLAY:
				gameScene.paintCurrentScreen(g);
				break;
			}
		} catch (Exception e) {
			// Paint errors are recorded in lastError rather than passed back to the system.
			lastError = e + "";
		}
	}

	private void paintPause(Graphics g) {
		// The clip is reset so the fill and text cover the whole screen whatever clip was left
		// before.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.setColor(0xFFFFFF);
		g.drawString("暂停", screenWidth / 2, screenHeight / 2 - 10, Graphics.HCENTER | Graphics.TOP);
		
		drawSoftKeys(g, (byte) 0, (byte) -1, 0xFFFFFF);
	}

	/** 按键事件触发 */
	protected void keyPressed(int keyCode) {
		
		// The key is translated once and the same value goes to whichever handler the state
		// selects; the transition state ignores keys.
		int key = translateKey(keyCode);

			switch (state) {
			case STATE_PAUSED:
				// A press while still hidden does nothing; after showNotify any key returns to the
				// state saved by hideNotify.
				if (!paused) {
					state = lastState;
				}
				break;
			case STATE_MAIN_MENU:
				mainMenu.handleKey(key);
				break;
			case STATE_GAME:
				gameScene.handleKey(key);
				break;
			case STATE_OVERLAY:
				gameScene.handleMenuKey(key);
				break;
			}
	}

	/** 按键释放事件 */
	protected void keyReleased(int keyCode) {
		
		// Release events in the paused or transition state are dropped.
		int key = translateKey(keyCode);

			switch (state) {
			case STATE_MAIN_MENU:
				mainMenu.keyReleased(key);
				break;
			case STATE_GAME:
				gameScene.releaseKey(key);
				break;
			case STATE_OVERLAY:
				gameScene.releaseMenuKey(key);
				break;
			}
	}

	// 数字键、#、* 和左右软键保持原值，其余按键转换为游戏动作
	public int translateKey(int keyCode) {
		
		int action;
		// Digits, #, * and the codes -6 and -7 are returned unchanged, and every other key becomes
		// a game action through getGameAction. Pressing 5, for example, gives KEY_NUM5 (53), not
		// FIRE.
		if (keyCode == Canvas.KEY_NUM0
			|| keyCode == Canvas.KEY_NUM1
			|| keyCode == Canvas.KEY_NUM2
			|| keyCode == Canvas.KEY_NUM3
			|| keyCode == Canvas.KEY_NUM4
			|| keyCode == Canvas.KEY_NUM5
			|| keyCode == Canvas.KEY_NUM6
			|| keyCode == Canvas.KEY_NUM7
			|| keyCode == Canvas.KEY_NUM8
			|| keyCode == Canvas.KEY_NUM9
			|| keyCode == Canvas.KEY_POUND
			|| keyCode == Canvas.KEY_STAR
			|| keyCode == -6
			|| keyCode == -7) {
			
			action = keyCode;
			
		} else {
			
			action = getGameAction(keyCode);
		}

			return action;
	}

	/**
	 * Touches in the menu and transition states are ignored.
	 */
	protected void pointerPressed(int x, int y) {
			switch (state) {
			case STATE_PAUSED:
				if (!paused) {
					state = lastState;
				}
				break;
			case STATE_GAME:
				gameScene.pressAt(x, y);
				break;
			case STATE_OVERLAY:
				gameScene.handlePress(x, y);
				break;
			}
	}

	protected void pointerReleased(int x, int y) {
			switch (state) {
			case STATE_GAME:
				gameScene.releaseAt(x, y);
				break;
			case STATE_OVERLAY:
				gameScene.releaseAtMenu(x, y);
				break;
			}
	}

	/** 屏幕震动的方式 */
	public void applyShake(Graphics g) { 
		// Each call shifts the drawing by the next entry of the eight-entry table. Example:
		// startShake(2) runs passes 0, 1 and 2; after the third pass shakeCount is 3, which
		// exceeds 2, so the shake stops after 24 calls.
		if (!shaking) return;

		int[][] offsets = { {-2, 0}, {0, -3}, {2, 0}, {0, 3}, {-1, 0}, {0, -1}, {1, 0}, {0, 1} };

		g.translate(offsets[shakeStep][0], offsets[shakeStep][1]);
		shakeStep++; // 在每次paint()调用后，震动步骤加1
		if (shakeStep > offsets.length - 1) { // 检查是否完成所有震动坐标的渲染
			shakeStep = 0;
			shakeCount++;
			if (shakeCount > shakeAmount) { // 检查是否完成指定次数的震动屏幕
				shakeCount = 0;
				shaking = false;
			}
		}
	}
    
	/** 振动屏幕 */
	public void startShake(int amount) {
		// A shake already running is not restarted or lengthened.
		if (shaking) return; // do not override current shake
		shaking = true;
		shakeStep = 0;
		shakeAmount = (byte) amount;
		shakeCount = 0;
	}

	/**
	 * Labels are drawn only for indices other than -1; the left label goes to the bottom-left
	 * corner and the right label to the bottom-right.
	 */
	public static void drawSoftKeys(Graphics g, byte leftKey, byte rightKey, int color) {
		if (leftKey != -1) drawSoftKey(g, buttonLabels[leftKey], true, color);
		if (rightKey != -1) drawSoftKey(g, buttonLabels[rightKey], false, color);
	}

	private static void drawSoftKey(Graphics g, String label, boolean left, int color) {
		g.setColor(color);
		if (left) {
			// Both labels sit 5 pixels in from the bottom corner, anchored by their bottom edge.
			g.drawString(label, 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			g.drawString(label, screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	private static void clipSoftKey(Graphics g, byte key, boolean left) {
		int width = 24;
		int height = 12;
		int x = 0;
		int y = screenHeight - height;

		if (left && (key != 2 && key != 3))
			g.setClip(x, y, width, height);
	}

	/** 声音(0-4)分别是静音，很低，低，中，高 
	* 
	* @param level
	*/
	public static void setVolume(int level) {
		// Reads the VolumeControl of the current musicPlayer, so a player must exist. Levels 0 to
		// 4 map to 0, 10, 20, 30 and 40 on the 0 to 100 scale; any other value is stored but
		// leaves the volume as it is.
		VolumeControl volume = (VolumeControl) musicPlayer
				.getControl("VolumeControl");
		volumeLevel = (byte) level;
		switch (volumeLevel) {
		case 0:
			volume.setLevel(0);
			break;
		case 1:
			volume.setLevel(10);
			break;
		case 2:
			volume.setLevel(20);
			break;
		case 3:
			volume.setLevel(30);
			break;
		case 4:
			volume.setLevel(40);
			break;
		default:
			break;
		}
	}

	/**
	 * 播放背景音乐
	 * @param loops 播放圈数
	 */
	public static void playMusic(byte loops) {
		// When music is disabled, any playing music is stopped and nothing new opens.
		if (!musicEnabled) {
			if (musicPlaying)
				stopMusic();

			return;
		}

		if (!musicPlaying) {
			InputStream stream = null;
			Object soundObj = new Object();
			try {
				// The MIDI file is read as a class resource under /mid/ and gets the loop count
				// passed in; -1 loops it until stopped.
				stream = soundObj.getClass().getResourceAsStream("/mid/" + musicFileName);
				musicPlayer = Manager.createPlayer(stream,
						"audio/midi");
				// 设置播放圈数
				musicPlayer.setLoopCount(loops);
				// 预加载midi
				musicPlayer.prefetch();
				// 设置音量
				setVolume(volumeLevel);
				// 开始播放音乐
				musicPlayer.start();
				musicPlaying = true;
			} catch (Exception ex) {
				System.out.println("Open mid Err " + ex + " FileName:"
						+ musicFileName);
				// 释放失败的播放器（stopMusic 只关闭正在播放的）
				if (musicPlayer != null)
					musicPlayer.close();

				// For this one exception text the player is rebuilt once. musicRetried blocks a
				// second nested retry, so recursion cannot go deeper than one level.
				if (ex.toString().equals(
						"javax.microedition.media.MediaException: -18") && !musicRetried) {
					// midi播放异常，释放midi资源，重新播放一次
					musicRetried = true;
					stopMusic();
					playMusic(loops);
					musicRetried = false;
				}

			}
		}
	}

	/**
	 * 关闭播放音乐,并释放资源
	 */
	public static void stopMusic() {
		// 停止播放midi音乐,释放资源
		try {
			// Acts only while the music flag is set, then clears it so the next playMusic opens a
			// fresh player.
			if (musicPlaying) {
				musicPlayer.realize();
				musicPlayer.close();
				musicPlaying = false;
			}
		} catch (Exception e) {
			System.out.println("Close Mid Err " + e);
		}
	}

	/**
	 * 
	 * @param path
	 *            数据文件的资源路径
	 * @return 返回得到的图片
	 */
	public static Image loadImageData(String path) {
		// Reads 2 header bytes, then nine strings each prefixed by a 2-byte little-endian length,
		// then a 2-byte image length and that many bytes of encoded image. A zero image length
		// returns null. The strings and header are stored in the static dataStrings and
		// headerBytes, which each call replaces. On an error before the image is built, the stream
		// is closed and null is returned.
		Image image = null;
		DataInputStream is = null;
		int stringCount = 9;
		dataStrings = new String[stringCount];
		headerBytes = new byte[2];
		Object obj = new Object();
		try {
			is = new DataInputStream(obj.getClass().getResourceAsStream(path));
			byte[] buf = new byte[1];
			is.readFully(buf);// 头标记中的第一个字节
			headerBytes[0] = buf[0];
			is.readFully(buf);// 头标记中的第二个字节
			headerBytes[1] = buf[0];
			// 正式开始加载数据
			for (int j = 0; j < stringCount; j++) {
				byte[] lengthBytes = new byte[2];// 存放字符串的长度
				is.readFully(lengthBytes);
				// 按长度读取相应字串的字节
				byte[] stringBytes = new byte[readShort(lengthBytes)];
				is.readFully(stringBytes);
				dataStrings[j] = readString(stringBytes);
				System.out.println("data=" + dataStrings[j]);
			}
			byte[] blockSizeBytes = new byte[2];// 图片数据块的头部是一个short型的blockSize值
			is.readFully(blockSizeBytes);
			int blockSize = readShort(blockSizeBytes);// 获取数据块的长度
			if (blockSize != 0) {
				byte[] buffer = new byte[blockSize];
				is.readFully(buffer);
				image = Image.createImage(buffer, 0, buffer.length);
			}
			is.close();
			obj = null;
			is = null;
			System.gc();
		} catch (Exception e) {
			System.out.println("LoadData:" + e.toString());
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
		return image;
	}

	// ===========两字节转换成short型
	public static short readShort(byte[] data) {// 将两个字节的数据转换成short类型--------
		// Little-endian: data[0] is the low byte and data[1] the high byte, so {0x34, 0x12} gives
		// 0x1234 (4660). Masking with 0xff stops a byte such as 0x80 from sign-extending into the
		// high bits.
		int part = 0;
		short value = 0;
		part = data[0] & 0xff;// 将data字节型数据转换为0~255 (0xff 即BYTE)。
		value |= part;
		part = (data[1] & 0xff) << 8;
		value |= part;
		return value;
	}

	// ===========读取字段
	public static String readString(byte[] bytebuff) {// 读取描述字符串
		// Decodes UTF-8 and trims surrounding whitespace; if decoding fails, an empty string is
		// returned.
		String str = "";
		try {
			str = new String(bytebuff, "UTF-8").trim();
		} catch (Exception ex) {
			System.out.println("getString:" + ex.toString());
		}
		return str;
	}

	/**
	 * Text of the last exception caught by run or paint.
	 */
	static String lastError = "";


    /**
     * playMusic checks this every frame; when it is false, playing music is stopped.
     */
    public static boolean musicEnabled = false; // 游戏音效的标记
    
	/** 声音对象 */
	public static Player musicPlayer = null;
	/** 音乐的播放标记 */
	private static boolean musicPlaying = false;
	/** 出错后重新播放中的标记 */
	private static boolean musicRetried = false;
	/** 音乐的音量 */
	public static byte volumeLevel = 4; 
	/** 文件名称 */
	public static String musicFileName = "bg.mid";
	
	/** 从图片数据中读取出来的描述数据字符串 */	
	public static String[] dataStrings;
	/** 头标记 */
	public static byte[] headerBytes;
	
	
	// 短信购买界面
	private byte stateBeforeSms;
	/**
	 * Set by updateTransition once the target state is active, and cleared by beginTransition.
	 */
	private static boolean transitionDone = false;
	
	/**
	 * Saves the state to restore in popPauseScreen; a second push without a pop saves
	 * STATE_OVERLAY itself.
	 */
	public void pushPauseScreen() {
		stateBeforeSms = state;
		state = MainCanvas.STATE_OVERLAY;
	}
	public void popPauseScreen() {
		state = stateBeforeSms;
	}

	/**
	 * 处理对话框按键，返回是否关闭对话框
	 */
	public boolean handleDialogKey(int keyCode) {
		
		// Branches on the SMS payment state and returns true when the dialog should close. In
		// state 1, -6 starts sending and -7 closes. In state 3, -6, 8 or 5 retries, while -7
		// resets and closes. In state 5, -6, 8 or 5 closes. Other states and other keys return
		// false.
		switch (menuState.state) {
			case 1:
				if (keyCode == -6) menuState.state = menuState.stateSending;
				else if (keyCode == -7) { return true; }
				break;
		
			case 3:
				if (keyCode == -6
				  || keyCode == 8
				  || keyCode == Canvas.KEY_NUM5) { menuState.retrySend();       
				} else if (keyCode == -7) { menuState.resetAfterFailure(); return true; }
				break;
			case 5:
				if (keyCode == -6
				  || keyCode == 8
				  || keyCode == Canvas.KEY_NUM5) return true;
		}
		return false;
	}
}
