import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The chest's item lands in the bag; the bag screen moves its cursor and wears it; 1 drinks a potion. */
class BagTest {
    @Test
    void lootIsListedWornAndPotionsUsed() {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        GameScene s = c.gameScene;
        Battle b = c.unitLayer;
        int chest = b.findIndex((short) 130);
        // Stands the hero 10 px below the chest, where 53 opens it.
        c.heroLayer.setPosition(0, b.getX(chest), b.getY(chest) + 10);
        h.frame();
        h.press(53);                                        // open the chest
        int armour = b.findItemId((short) 130);
        assertEquals(1, s.grid.getOwned(armour, 1));
        assertTrue(b.isRemoved(chest));
        // Potion id 0 lists before the armour, so 56 moves the cursor to the armour's stack.
        s.grid.addItem(0, 1);                               // a potion before it in the list

        h.press(-7);
        assertEquals(GameScene.PAGE_BAG, s.page);
        h.frame();
        h.press(56);                                        // cursor to the second stack
        assertEquals(armour, s.grid.getCursor(0));
        // The defence is read before wearing, so its rise by the item's value 8 can be checked.
        int defence = TileMapData.getObjectValue(3, 0, 2);
        h.press(53);                                        // wear it
        assertEquals(armour, GameMenu.armour);
        assertEquals(defence + app.map.ItemData.getValue(armour, 8), TileMapData.getObjectValue(3, 0, 2));
        assertEquals(0, s.grid.getOwned(armour, 1));
        h.press(-7);
        assertEquals(GameScene.PAGE_PLAY, s.page);

        // HP is set to 10 so that the potion's gain is not cut at the maximum.
        TileMapData.setObjectValue(3, 0, 0, 10);
        h.press(49);                                        // 1: the selected potion
        assertEquals(10 + app.map.ItemData.getValue(0, 8), TileMapData.getObjectValue(3, 0, 0));
        assertEquals(0, s.grid.getSize(0));
        h.stop();
    }
}
