import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** 5 attacks the enemy in reach until it dies and pays out; at HP 0 the game is over, back to the title. */
class FightTest {
    @Test
    void heroKillsAnEnemyThenDiesIntoGameOver() {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        Battle b = c.unitLayer;
        int e = 0;
        while (b.isRemoved(e) || b.getKind(e) != 102) e++;
        int hp = TileMapData.getObjectValue(1, e, 0);
        // 20 px above the enemy is within reach of the strike.
        c.heroLayer.setPosition(0, b.getX(e), b.getY(e) - 20);
        boolean numbers = false;
        // At most 40 strikes, so the test ends even if the enemy survives.
        for (int k = 0; k < 40 && !b.isRemoved(e); k++) {
            c.keyPressed(53);
            // The flag is sampled on every frame because the numbers may be gone by the time the
            // key is released.
            for (int i = 0; i < 3; i++) {
                h.frame();
                numbers |= Battle.numbersShown > 0;
            }
            c.keyReleased(53);
            h.frame();
        }
        assertTrue(b.isRemoved(e));
        assertEquals(0, TileMapData.getObjectValue(1, e, 0));
        assertTrue(numbers);
        assertTrue(hp > 0);
        assertTrue(TileMapData.getObjectValue(3, 0, 4) > 0 || b.getHeroLevel() > 1);   // experience or a level

        // 10000 exceeds any HP here; HP stops at 0 rather than going negative.
        c.heroLayer.applyAction(GameMenu.ACTION_HURT, 10000);             // a fatal blow
        assertEquals(0, TileMapData.getObjectValue(3, 0, 0));
        h.frame();
        assertEquals(GameScene.PAGE_OVER, c.gameScene.page);
        // Two presses of -2 bring the cursor to the title item.
        h.press(-2);
        h.press(-2);
        h.press(53);                                                          // back to the title
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_MAIN_MENU, 10000);
        h.stop();
    }
}
