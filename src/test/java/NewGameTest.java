import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import engine.scene.Board;

/** A new game loads the stage (map, hero, NPCs, enemies, scenery) and play draws it; after the title it starts over. */
class NewGameTest {
    @Test
    void newGameShowsTheStageWithTheHero() {
        GameHarness h = GameHarness.start();
        MainCanvas c = h.canvas;
        h.press(-7);                              // no music
        h.frame();
        h.press(53);                              // title -> menu
        MainMenuScreen m = c.mainMenu;
        h.press(53);                              // new game
        // State 10, the overwrite prompt, appears only when a save exists.
        assertNotEquals(10, m.state);             // no save: no overwrite prompt
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_GAME, 10000);
        h.sleep(300);

        assertEquals(512, Board.getMapWidth());
        assertEquals(1, Board.getCell(0, 0));     // the border wall
        assertEquals(0, Board.getCell(152, 108));
        assertFalse(c.heroLayer.isRemoved(0));
        assertEquals(800, c.heroLayer.getCode(0));
        assertEquals(200, TileMapData.getObjectValue(3, 0, 0));
        // Code 130 is the chest used by the other tests.
        int[] codes = { 100, 99, 130 };
        for (int i = 0; i < codes.length; i++) {
            assertTrue(c.unitLayer.findIndex((short) codes[i]) >= 0);
        }
        int enemies = 0;
        for (int i = 0; i < c.unitLayer.capacity; i++) {
            if (!c.unitLayer.isRemoved(i) && c.unitLayer.getKind(i) == 102) {
                enemies++;
                // Every enemy starts with 100 HP.
                assertEquals(100, TileMapData.getObjectValue(1, i, 0));
            }
        }
        assertEquals(4, enemies);
        assertFalse(c.mapPanel.isRemoved(0));

        // the hero is drawn where the camera shows him
        int sx = c.heroLayer.getX(0) - Board.getOriginX(), sy = c.heroLayer.getY(0) - Board.getOriginY() - 10;
        Image img = h.frame();
        int[] px = new int[1];
        img.getRGB(px, 0, 1, sx, sy, 1, 1);
        // getRGB returns ARGB, so alpha is masked off.
        assertEquals(0x2850E0, px[0] & 0xFFFFFF);

        // back to the title and a new game: the stage starts over
        c.heroLayer.setPosition(0, 300, 300);
        c.unitLayer.setRemoved(c.unitLayer.findIndex((short) 100), true);
        h.press(-6);                              // game menu
        // 50 moves the cursor to the title item.
        h.press(50);
        h.press(53);                              // back to the title
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_MAIN_MENU && c.mainMenu != null, 10000);
        h.press(53);                              // new game
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_GAME, 10000);
        h.sleep(300);
        // He is back at the start position.
        assertEquals(152, c.heroLayer.getX(0));
        assertEquals(108, c.heroLayer.getY(0));
        assertFalse(c.unitLayer.isRemoved(c.unitLayer.findIndex((short) 100)));
        h.stop();
    }
}
