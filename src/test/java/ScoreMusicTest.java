import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

import lib.service.score.ScoreSubmitter;

class ScoreMusicTest {
    /** The in-game menu's "提交积分" shows the score, "是" submits it, the result shows, -7 goes back. */
    @Test
    void scoreIsSubmittedFromTheGameMenu() {
        GameHarness h = InPlay.start();
        // A known score, so the same value can be checked on the submitter afterwards.
        GameMenu.score = 12;
        h.press(-6);
        // Two downs move from the first menu item to the third.
        h.press(-2);
        h.press(-2);
        h.press(53);                                          // 提交积分
        assertEquals(ScoreUploadScreen.STATE_SCORE, ScoreUploadScreen.state);
        h.frame();
        h.press(-6);                                          // 是
        h.frame();
        // The result comes asynchronously, so it is awaited with a 5 second bound.
        h.waitFor(() -> ScoreUploadScreen.state == ScoreUploadScreen.STATE_OK, 5000);
        assertEquals(12, ScoreSubmitter.lastScore);
        h.press(-7);
        // -7 on the result screen sets the back request, and the game returns to its menu.
        assertEquals(1, GameState.backRequested);
        assertEquals(GameScene.PAGE_MENU, h.canvas.gameScene.page);   // back in the in-game menu
        h.stop();
    }

    /** With music on bg.mid plays in the menu and in play and stops when paused; off stays silent. */
    @Test
    void musicFollowsTheSettingAndTheState() {
        GameHarness h = GameHarness.start();
        h.press(-6);                                          // music: yes
        h.frame();
        assertTrue(MainCanvas.musicEnabled);
        // Right after the answer the player may not exist yet, hence the null check inside the
        // wait.
        h.waitFor(() -> MainCanvas.musicPlayer != null && MainCanvas.musicPlayer.getState() == Player.STARTED, 5000);
        h.press(53);
        h.press(53);                                          // new game
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_GAME, 10000);
        h.waitFor(() -> MainCanvas.musicPlayer.getState() == Player.STARTED, 5000);
        h.canvas.hideNotify();                                // paused: the music stops
        // Pausing closes the player rather than only stopping it.
        h.waitFor(() -> MainCanvas.musicPlayer.getState() == Player.CLOSED, 5000);
        MainCanvas.musicEnabled = false;
        h.press(53);                                          // resume, silent
        // Half a second, enough for a player that would have been started to start.
        h.sleep(500);
        assertEquals(Player.CLOSED, MainCanvas.musicPlayer.getState());
        h.stop();
    }
}
