import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Rules of the hero's values: potions stop at the maximum, a level costs level*10 experience, skills need MP. */
class HeroRulesTest {
    @Test
    void potionCapLevelCostAndSkillMp() {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        GameScene s = c.gameScene;
        GameMenu hero = c.heroLayer;
        int max = TileMapData.getObjectValue(3, 0, 1);

        // potion: +50 stops at the maximum; at the maximum it is refused and kept
        s.grid.addItem(0, 2);
        // Ten below the maximum, so the potion's +50 is cut at the maximum.
        TileMapData.setObjectValue(3, 0, 0, max - 10);
        hero.applyAction(GameMenu.ACTION_USE_ITEM, 0);
        assertEquals(max, TileMapData.getObjectValue(3, 0, 0));
        assertEquals(1, s.grid.getOwned(0, 1));
        hero.applyAction(GameMenu.ACTION_USE_ITEM, 0);
        // At the maximum the potion is refused with message 2 and the count stays.
        assertEquals(GameScene.messageParts[2], s.message);
        assertEquals(1, s.grid.getOwned(0, 1));

        // level 1 -> 2 costs 10 experience; the rest is kept, HP and MP refill
        TileMapData.setObjectValue(3, 0, 0, 1);
        hero.applyAction(GameMenu.ACTION_GAIN_EXP, 9);
        assertEquals(1, c.unitLayer.getHeroLevel());
        assertEquals(9, TileMapData.getObjectValue(3, 0, 4));
        // 9 + 4 = 13; level 2 costs 10, so 3 remain, and both HP and its maximum rise by 4.
        hero.applyAction(GameMenu.ACTION_GAIN_EXP, 4);
        assertEquals(2, c.unitLayer.getHeroLevel());
        assertEquals(3, TileMapData.getObjectValue(3, 0, 4));
        assertEquals(max + 4, TileMapData.getObjectValue(3, 0, 1));
        assertEquals(max + 4, TileMapData.getObjectValue(3, 0, 0));

        // skill: not learnt, then learnt without enough MP
        h.press(51);
        assertEquals(GameScene.messageParts[0], s.message);
        // Marks skill 58 as learnt and leaves MP one short of its cost (value 8).
        s.grid.setCell(s.counters[58], 0, 1);
        TileMapData.setObjectValue(3, 0, 5, app.map.ItemData.getValue(58, 8) - 1);
        h.press(51);
        assertEquals(GameScene.messageParts[21], s.message);
        assertEquals(app.map.ItemData.getValue(58, 8) - 1, TileMapData.getObjectValue(3, 0, 5));
        h.stop();
    }
}
