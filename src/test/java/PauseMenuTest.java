import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import app.map.Grid;

/** Hiding pauses and a key resumes; the in-game menu opens, saves, closes and leaves for the title; a new game starts clean. */
class PauseMenuTest {
    @Test
    void pauseMenuSaveLeaveAndStartClean() throws Exception {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        MIDletAccess phone = MIDletBridge.getMIDletAccess(h.midlet);
        phone.pauseApp();                                    // the window is minimized
        assertEquals(0, MainCanvas.state);                   // 暂停
        phone.startApp();                                    // and restored
        // Gives the restored MIDlet time to resume before the key that returns to play.
        h.sleep(300);
        h.press(53);
        assertEquals(MainCanvas.STATE_GAME, MainCanvas.state);

        h.press(-6);
        assertEquals(GameScene.PAGE_MENU, c.gameScene.page);
        h.frame();
        h.press(-7);
        assertEquals(GameScene.PAGE_PLAY, c.gameScene.page);

        // Money and an owned item make this save differ from a new game, which must start with 0
        // money and an empty bag.
        Grid.balance = 77;
        c.gameScene.grid.addItem(1, 3);
        h.press(-6);
        h.press(53);                                         // 保存游戏
        assertEquals(GameScene.PAGE_PLAY, c.gameScene.page);
        // Saving writes both record 1 and record 2.
        assertNotEquals(-1, ResourceLoader.readRecord((byte) 1, 1)[0]);
        assertNotEquals(-1, ResourceLoader.readRecord((byte) 2, 1)[0]);

        h.press(-6);
        h.press(-1);                                         // UP wraps to 返回标题
        h.press(53);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_MAIN_MENU, 10000);
        assertEquals(3, c.mainMenu.state);
        h.press(53);                                         // 新游戏
        assertEquals(10, c.mainMenu.state);                    // the save would be overwritten
        // -6 accepts overwriting the save and starts the new game.
        h.press(-6);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_GAME, 10000);
        h.frame();
        // Nothing from the earlier play may carry over: money, bag and level are all back at their
        // start values.
        assertEquals(0, c.gameScene.getMoney());
        assertEquals(0, c.gameScene.grid.getSize(0));
        assertEquals(1, c.unitLayer.getHeroLevel());
        h.stop();
    }
}
