import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** A level-up's points are spent on the skill page; 0 then changes stance and 3 casts the skill, spending MP. */
class StanceSkillTest {
    @Test
    void levelPointsLearnStanceAndSkillThatAreThenUsed() {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        GameScene s = c.gameScene;
        // 0 switches stance. With nothing learned, the first stance stays and message 0 shows.
        h.press(48);
        assertEquals(GameMenu.STANCE_FIRST, GameMenu.stanceBase);
        assertEquals(GameScene.messageParts[0], s.message);
        // 10 experience lifts the hero from level 1 to 2.
        c.heroLayer.applyAction(GameMenu.ACTION_GAIN_EXP, 10);    // level 2: two points
        assertEquals(2, GameMenu.skillPoints);

        h.press(-6);
        // 8 moves down. Three downs reach the fourth menu item.
        h.press(56);
        h.press(56);
        h.press(56);
        h.press(53);                                            // 技能
        assertEquals(GameScene.PAGE_SKILL, s.page);
        h.frame();
        h.press(56);
        h.press(53);                                            // the first stance's skill on 3
        // Learning sets the skill's cell for item 58 to 1 and spends one point.
        assertEquals(1, s.grid.getCell(s.counters[58], 0));
        // Choosing the learned skill again is refused.
        h.press(53);
        assertEquals("已经习得", s.message);
        // Seven downs reach the third stance.
        for (int i = 0; i < 7; i++) {
            h.press(56);
        }
        h.press(53);                                            // 形态三 waits for its mission
        assertEquals(GameScene.messageParts[0], s.message);
        // 2 moves up. Four ups go back to the second stance.
        h.press(50);
        h.press(50);
        h.press(50);
        h.press(50);
        h.press(53);                                            // 形态二
        assertEquals(1, GameMenu.stances[1][0]);
        // Both points are spent, one on the skill and one on the second stance, so the next choice
        // is refused.
        h.press(53);
        assertEquals("技能点不足", s.message);
        assertEquals(0, GameMenu.skillPoints);
        h.frame();
        // The first -7 leaves the skill page and the second closes the menu.
        h.press(-7);
        h.press(-7);
        assertEquals(GameScene.PAGE_PLAY, s.page);

        h.press(48);
        assertEquals(GameMenu.STANCE_SECOND, GameMenu.stanceBase);
        h.press(48);                                            // the third stance is still locked: back to the first
        assertEquals(GameMenu.STANCE_FIRST, GameMenu.stanceBase);
        c.heroLayer.openThirdStance();                        // mission 29 opens the third: 0 still returns to the first
        h.press(48);
        h.press(48);
        assertEquals(GameMenu.STANCE_THIRD, GameMenu.stanceBase);
        h.press(48);
        assertEquals(GameMenu.STANCE_FIRST, GameMenu.stanceBase);
        h.frame();

        // Value 5 of the hero's object is taken as MP. Casting on 3 spends value 8 of item 58.
        int mp = TileMapData.getObjectValue(3, 0, 5);
        h.press(51);
        assertEquals(mp - app.map.ItemData.getValue(58, 8), TileMapData.getObjectValue(3, 0, 5));
        assertEquals(6, TileMapData.getState(3, 0, 0));

        s.grid.addItem(7, 1);                                   // 洗髓丹: the skills are forgotten, the points come back
        s.grid.setCursor(7);                                    // chosen in the bag: a drop of an enemy the skill felled may hold the cursor
        // 1 uses the item selected in the bag.
        h.press(49);
        assertEquals(2, GameMenu.skillPoints);
        assertEquals(0, s.grid.getCell(s.counters[58], 0));
        h.stop();
    }
}
