import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import app.core.task.QuestManager;
import app.map.Grid;

class SaveTest {
    static GameHarness play() {
        GameHarness h = GameHarness.start();
        MainCanvas.beginTransition(MainCanvas.STATE_MENU);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_MENU, 30000);
        return h;
    }

    /** Back to the title, then the MIDlet ends; the next CMidlet starts as on a restarted phone (state 0). */
    static void quit(GameHarness h) {
        MainCanvas.beginTransition(MainCanvas.STATE_DIALOG);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_DIALOG, 30000);
        h.stop();
        MainCanvas.state = 0;
    }

    /** saveAll + save, a new MIDlet, loadAll + load: hero values, bag, money, level, quests and flags come back. */
    @Test
    void saveComesBackAfterRestart() {
        GameHarness h = play();
        MainCanvas c = h.canvas;
        Grid g = c.gameView.grid;
        TileMapData.setCellValue(3, 0, 1, 345);
        TileMapData.setCellValue(3, 0, 4, 890);
        g.addItem(5, 3);
        g.addItem(8, 1);
        g.setCursor(8);
        g.setCell(c.gameView.counters[60], 0, 1);
        g.setCell(c.gameView.counters[52], 0, 1);
        c.gameView.setMoney(4321);
        c.battlePanel.setSpeed((byte) 7);
        QuestManager.setStatus(6, (byte) 1);
        c.shopScreen.saveAll();
        c.shopScreen.save();
        quit(h);

        h = play();
        c = h.canvas;
        c.gameView.grid = new Grid();
        c.gameView.setMoney(0);
        TileMapData.setCellValue(3, 0, 1, 1);
        TileMapData.setCellValue(3, 0, 4, 0);
        c.battlePanel.setSpeed((byte) 1);
        QuestManager.reset();
        c.shopScreen.loadAll();
        assertTrue(c.shopScreen.load());
        g = c.gameView.grid;
        assertEquals(345, TileMapData.getCellValue(3, 0, 1));
        assertEquals(890, TileMapData.getCellValue(3, 0, 4));
        assertEquals(3, g.getOwned(5, 1));
        assertEquals(2, g.getLimit());
        assertEquals(8, g.getCursor(0));
        assertEquals(1, g.getCell(c.gameView.counters[60], 0));
        assertEquals(1, g.getCell(c.gameView.counters[52], 0));
        assertEquals(4321, c.gameView.getMoney());
        assertEquals(7, c.battlePanel.getSpeed());
        assertEquals(1, QuestManager.getStage(6));
        quit(h);
    }

    /** J11: "保存游戏" in the game menu, a new MIDlet, "continue" in the main menu: money and bag come back. */
    @Test
    void menuSaveThenContinueAfterRestart() {
        GameHarness h = GameHarness.start();
        MainCanvas.beginTransition(MainCanvas.STATE_MENU);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_MENU, 30000);
        h.canvas.gameView.setMoney(555);
        h.canvas.gameView.grid.addItem(6, 2);
        h.press(-6); // game menu
        h.press(53); // 保存游戏
        h.press(-6);
        h.press(-1);
        h.press(53); // 返回标题
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_DIALOG, 30000);
        h.stop();
        MainCanvas.state = 0;

        GameHarness h2 = GameHarness.start();
        h2.press(53); // music
        h2.press(49); // title -> main menu, "continue" chosen as a save exists
        h2.press(53);
        h2.waitFor(() -> MainCanvas.state == MainCanvas.STATE_MENU, 30000);
        assertEquals(555, h2.canvas.gameView.getMoney());
        assertEquals(2, h2.canvas.gameView.grid.getOwned(6, 1));
        quit(h2);
    }
}
