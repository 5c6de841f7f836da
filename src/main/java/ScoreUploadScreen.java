/*
 * Drives a score-upload screen through the shared static state field. Painting in STATE_SCORE
 * shows the prompt. The left soft key moves the screen to STATE_START. The next paint switches to
 * STATE_SENDING and starts a thread that runs submitScore, then records STATE_OK or STATE_FAIL.
 * The right soft key sets GameState.backRequested in the prompt, OK and FAIL states.
 */
import javax.microedition.lcdui.Graphics;

import lib.service.score.ScoreSubmitter;

  	public class ScoreUploadScreen
  	implements Runnable
{
  	private MainCanvas screen;
  	public boolean uploadSucceeded;
  	/**
  	 * This field is static and volatile, so the upload thread's writes reach the painting thread,
  	 * and all instances share it. Its default of 0 matches no case, so paint draws nothing until
  	 * another value is set.
  	 */
  	public static volatile byte state;
  	public static final byte STATE_START = 2;
  	public static final byte STATE_OK = 3;
  	public static final byte STATE_FAIL = 4;
  	public static final byte STATE_SENDING = 100;
  	public static final byte STATE_SCORE = 5;

  	public ScoreUploadScreen(String name, int gameId, String appId, String appKey)
  	{
  		ScoreSubmitter.init(gameId, appId, appKey);
  	}

  	public boolean submitScore(int score)
  	{
  		// This blocks until ScoreSubmitter returns, which is why run calls it off the painting
  		// thread.
  		state = STATE_SENDING;
  		boolean result = ScoreSubmitter.submit(score);
  		System.out.println("GC=========" + result);
  		return result;
  	}

  	public void run()
  	{
  		System.out.println("Run~~~~~~~~~~~~");
  		if (submitScore(GameMenu.score))
  			state = STATE_OK;
  		else
  			state = STATE_FAIL;
  	}

  	public void paint(Graphics g)
  	{
  		switch (state) {
  		case STATE_START:
  			// The state is switched before the thread starts, so a repaint during the upload
  			// cannot start a second thread.
  			state = STATE_SENDING;
  			new Thread(this).start();
  			break;
  		case STATE_SCORE:
  			g.setColor(0);
  			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
  			// 16777215 is 0xFFFFFF, white text on the black fill.
  			g.setColor(16777215);
  			// The four lines are 20 pixels apart. With screenHeight 320, their baselines fall at
  			// 110, 130, 150 and 170.
  			g.drawString("您当前的积分为:" + GameMenu.getScore() + "分", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 50, Graphics.BOTTOM | Graphics.HCENTER);
  			g.drawString("是否提交成绩?", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 20 - 50, Graphics.BOTTOM | Graphics.HCENTER);
  			g.drawString("选择 是 提交成绩", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 40 - 50, Graphics.BOTTOM | Graphics.HCENTER);
  			g.drawString("选择 否 返回", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 60 - 50, Graphics.BOTTOM | Graphics.HCENTER);
  			// These corner labels match the soft keys checked in handleKeyCode: right (-7) goes
  			// back, left (-6) confirms.
  			g.drawString("否", MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
  			g.drawString("是", 5, MainCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
  			break;
  		case STATE_SENDING:
  			g.setColor(0);
  			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
  			g.setColor(16777215);
  			g.drawString("发送中……", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
  			break;
  		case STATE_OK:
  			g.setColor(0);
  			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
  			g.setColor(16777215);
  			g.drawString("积分上传成功", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
  			g.drawString("返回", MainCanvas.screenWidth - 10, MainCanvas.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
  			break;
  		case STATE_FAIL:
  			g.setColor(0);
  			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
  			g.setColor(16777215);
  			g.drawString("积分上传失败", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
  			g.drawString("返回", MainCanvas.screenWidth - 10, MainCanvas.screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
  		}
  	}

  	public void handleKeyPressed(int keyCode)
  	{
  		// Keys are ignored during STATE_START and STATE_SENDING.
  		switch (state) {
  		case STATE_OK:
  			handleKeyCode(keyCode);
  			break;
  		case STATE_FAIL:
  			handleKeyCode(keyCode);
  			break;
  		case STATE_SCORE:
  			handleKeyCode(keyCode);
  		}
  	}

  	private void handleKeyCode(int keyCode)
  	{
  		if ((state == STATE_SCORE) || (state == STATE_OK) || (state == STATE_FAIL))
  		{
  			// -7 is the right soft key, -6 the left one
  			if (keyCode == -7)
  				GameState.backRequested = 1;
  			// Only the prompt state starts an upload. In OK or FAIL, only the back key acts.
  			if ((state == STATE_SCORE) && (keyCode == -6))
  				state = STATE_START;
  		}
  	}
  }
