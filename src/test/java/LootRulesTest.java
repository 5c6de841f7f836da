import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Rules of a hit: the damage comes off the enemy's HP, at 0 it dies and pays; a chest cannot be looted into a full bag. */
class LootRulesTest {
    @Test
    void damageDeathAndFullBag() {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        GameScene s = c.gameScene;
        Battle b = c.unitLayer;
        int e = 0;
        while (b.isRemoved(e) || b.getKind(e) != 102) e++;
        int hp = TileMapData.getObjectValue(1, e, 0);
        int score = GameMenu.score;
        // Deals 30 damage; the newest damage number shows 30.
        b.updateUnit(1, 30, e);
        assertEquals(hp - 30, TileMapData.getObjectValue(1, e, 0));
        // nextNumber points past the newest entry.
        assertEquals(30, Battle.damageNumbers[Battle.nextNumber - 1][5]);
        assertFalse(b.isRemoved(e));
        // Exactly the remaining HP kills the enemy and adds 1 to the score.
        b.updateUnit(1, hp, e);
        assertEquals(0, TileMapData.getObjectValue(1, e, 0));
        assertTrue(b.isRemoved(e));
        assertEquals(score + 1, GameMenu.score);
        assertTrue(TileMapData.getObjectValue(3, 0, 4) > 0 || b.getHeroLevel() > 1);

        // 39 more stacks (ids 40 to 78) fill the bag.
        for (int i = 0; i < 39; i++) s.grid.addItem(40 + i, 1);
        int chest = b.findIndex((short) 130);
        c.heroLayer.setPosition(0, b.getX(chest), b.getY(chest) + 10);
        h.frame();
        int owned = s.grid.getOwned(b.findItemId((short) 130), 1);   // the dead enemy may have dropped one
        h.press(53);
        // A full bag refuses the loot with message 25, and the chest stays.
        assertEquals(GameScene.messageParts[25], s.message);
        assertEquals(owned, s.grid.getOwned(b.findItemId((short) 130), 1));
        assertFalse(b.isRemoved(chest));
        h.stop();
    }
}
