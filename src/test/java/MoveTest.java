import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import engine.scene.Board;

/** 2/4/6/8 and the arrows walk the hero, walls block him, the camera follows, release stops him. */
class MoveTest {
    MainCanvas c;

    int x() { return c.heroLayer.getX(0); }

    int y() { return c.heroLayer.getY(0); }

    @Test
    void keysWalkTheHeroAndWallsStopHim() {
        GameHarness h = GameHarness.start();
        c = h.canvas;
        h.press(-7);
        h.frame();
        h.press(53);
        h.press(53);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_GAME, 10000);
        h.sleep(300);
        // Each row holds a key code, then the expected signs of the x and y change. The arrows
        // send negative codes.
        int[][] keys = { { 54, 1, 0 }, { -3, -1, 0 }, { 56, 0, 1 }, { -1, 0, -1 }, { 52, -1, 0 }, { -4, 1, 0 }, { -2, 0, 1 } };
        for (int k = 0; k < keys.length; k++) {
            int x0 = x(), y0 = y();
            h.hold(keys[k][0], 4);
            assertEquals(keys[k][1], Integer.signum(x() - x0), "key " + keys[k][0]);
            assertEquals(keys[k][2], Integer.signum(y() - y0), "key " + keys[k][0]);
            // State 0 after the release means standing.
            assertEquals(0, TileMapData.getState(3, 0, 0));   // released: standing
            int x1 = x(), y1 = y();
            // After 300 ms he has not moved, so the release stopped him.
            h.sleep(300);
            assertEquals(x1, x());
            assertEquals(y1, y());
        }

        // a long walk to the right: the camera follows and keeps him on screen
        int origin = Board.getOriginX();
        h.hold(54, 25);
        assertTrue(Board.getOriginX() > origin);
        int sx = x() - Board.getOriginX();
        // His screen x stays inside the screen.
        assertTrue(sx > 0 && sx < MainCanvas.screenWidth);

        // up into the house above the start: the wall holds him at its foot
        c.heroLayer.setPosition(0, 152, 108);
        h.hold(50, 25);
        assertEquals(152, x());
        assertEquals(72, y());
        h.stop();
    }
}
