import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.core.task.QuestManager;
import app.map.Grid;

/**
 * Each test method is a new start of the MIDlet (fresh static state) on the same phone (same record stores),
 * so the second method is the game after a restart.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SaveTest {

    /** First run: play, change hero values, bag, money, level, quest and flags, save from the in-game menu. */
    @Test
    @Order(1)
    void saveFromTheGameMenu() {
        GameHarness h = GameHarness.start();
        // Enters play straight through the transition, skipping the menus, so only the values set
        // below differ from a new game.
        MainCanvas.beginTransition(MainCanvas.STATE_GAME);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_GAME, 30000);
        MainCanvas c = h.canvas;
        Grid g = c.gameScene.grid;
        // Values 1 and 4 of the hero's object 3 0 are changed, so they can be found again after
        // the restart.
        TileMapData.setObjectValue(3, 0, 1, 345);
        TileMapData.setObjectValue(3, 0, 4, 890);
        g.addItem(5, 3);
        g.addItem(8, 1);
        // Items 5 and 8 are owned, making two stacks, and the cursor is on 8. The second method
        // expects exactly that.
        g.setCursor(8);
        g.setCell(c.gameScene.counters[60], 0, 1);
        g.setCell(c.gameScene.counters[52], 0, 1);
        c.gameScene.setMoney(4321);
        c.unitLayer.setHeroLevel((byte) 7);
        QuestManager.setStage(6, (byte) 1);
        h.press(-6); // in-game menu, first item: save
        h.press(53);
        // Reads 56 bytes of record 1. The money is the int held in bytes 52 to 55.
        byte[] all = ResourceLoader.readRecord((byte) 1, 56);
        assertEquals(4321, ResourceLoader.decodeInt(all[52], all[53], all[54], all[55])); // the money loadAll reads
        h.press(-6);
        h.press(-1);
        h.press(53); // back to the title
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_MAIN_MENU, 30000);
        // The record stores outlive this stop, and the next method, on a fresh MIDlet, reads them.
        h.stop();
    }

    /** After the restart: intro, title, the menu opens on "continue", and play resumes with the saved values. */
    @Test
    @Order(2)
    void continueAfterRestart() {
        GameHarness h = GameHarness.start();
        // The intro's music question is answered no. The title follows at menu state 2.
        h.press(-7); // no music
        h.waitFor(() -> h.canvas.mainMenu.state == 2, 10000);
        h.press(53); // title -> menu, on "continue" as a save exists
        assertEquals(1, h.canvas.mainMenu.menuIndex);
        h.press(53);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_GAME, 30000);
        MainCanvas c = h.canvas;
        Grid g = c.gameScene.grid;
        assertEquals(345, TileMapData.getObjectValue(3, 0, 1));
        assertEquals(890, TileMapData.getObjectValue(3, 0, 4));
        assertEquals(3, g.getOwned(5, 1));
        // Two stacks, one for item 5 and one for item 8.
        assertEquals(2, g.getLimit());
        assertEquals(8, g.getCursor(0));
        assertEquals(1, g.getCell(c.gameScene.counters[60], 0));
        assertEquals(1, g.getCell(c.gameScene.counters[52], 0));
        assertEquals(4321, c.gameScene.getMoney());
        assertEquals(7, c.unitLayer.getHeroLevel());
        assertEquals(1, QuestManager.getStage(6));
        h.stop();
    }
}
