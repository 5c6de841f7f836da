import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** CMidlet starts MainCanvas, the intro asks about music, then the title and, on a key, the menu. */
class StartTest {
    @Test
    void introSetsMusicThenTitleThenMenu() {
        GameHarness h = GameHarness.start();
        MainCanvas c = h.canvas;
        assertNotNull(c.gameScene);
        assertNotNull(c.heroLayer);
        assertNotNull(c.unitLayer);
        assertEquals(0, c.mainMenu.state);
        h.press(55);                          // not an answer: still asking
        h.frame();
        assertEquals(0, c.mainMenu.state);
        h.press(53);                          // 5 = yes
        h.frame();
        assertTrue(MainCanvas.musicEnabled);
        assertEquals(2, c.mainMenu.state);
        // Any key leaves the title (state 2) for the menu (state 3).
        h.press(49);
        assertEquals(3, c.mainMenu.state);
        h.stop();
    }

    @Test
    void loadingBarShowsWhileTheFirstTransitionRuns() {
        GameHarness.startDevice();
        GameHarness h = new GameHarness();
        // The harness is never started, so no stop follows.
        h.canvas = new CMidlet().screen;      // not started: the transition to the intro waits for the thread
        int[] px = new int[1];
        // The pixel 20 across and halfway down lies on the loading bar's frame.
        h.frame().getRGB(px, 0, 1, 20, MainCanvas.screenHeight / 2, 1, 1);
        assertEquals(0xFFFFFF, px[0] & 0xFFFFFF);   // the bar's frame
    }
}
