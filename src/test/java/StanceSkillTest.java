import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** J6: 0 changes stance once it is unlocked; 3 casts the owned skill and spends its MP. */
class StanceSkillTest {
    @Test
    void stanceSwitchesWhenUnlockedAndSkillSpendsMp() {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        h.press(48);
        assertEquals(0, GameMenu.state);
        assertEquals(GameScene.messageParts[0], c.gameView.message);
        GameMenu.transitions[1][0] = 1;
        h.press(48);
        assertEquals(GameMenu.STATE_ALT, GameMenu.state);
        h.press(48);                                   // the third stance is still locked: back to the first
        assertEquals(GameMenu.STATE_NONE, GameMenu.state);
        h.frame();

        c.gameView.grid.setCell(c.gameView.counters[58], 0, 1);
        int mp = TileMapData.getCellValue(3, 0, 5);
        h.press(51);
        assertEquals(mp - app.map.ItemData.getValue(58, 8), TileMapData.getCellValue(3, 0, 5));
        assertEquals(6, TileMapData.getState(3, 0, 0));
        h.stop();
    }
}
