import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The menu items cycle and open their screens; -7 returns; more games opens the game's address and quits. */
class MainMenuTest {
    @Test
    void itemsCycleAndOpenTheirScreens() {
        GameHarness h = GameHarness.start();
        MainCanvas c = h.canvas;
        MainMenuScreen m = c.mainMenu;
        h.press(-7);                          // no music
        h.frame();
        assertFalse(MainCanvas.musicEnabled);
        h.press(53);
        // State 3 is the item list.
        assertEquals(3, m.state);
        assertEquals(0, m.menuIndex);         // no save: new game first
        // From the first item, 4 wraps to the last, index 6, so there are seven items.
        h.press(52);                          // 4 wraps to the last item
        assertEquals(6, m.menuIndex);
        h.press(54);
        h.press(-4);                          // RIGHT
        // 6 wraps from 6 to 0, then RIGHT steps to 1.
        assertEquals(1, m.menuIndex);
        h.press(53);                          // continue without a save
        // State 9 is continue without a save.
        assertEquals(9, m.state);
        h.frame();
        h.press(-7);
        h.press(54);                          // more games
        h.press(53);
        assertEquals(7, m.state);
        h.frame();
        h.press(-7);
        h.press(54);                          // sound
        h.press(53);
        assertEquals(4, m.state);
        h.press(-6);
        assertTrue(MainCanvas.musicEnabled);
        h.frame();
        h.press(-6);
        assertFalse(MainCanvas.musicEnabled);
        h.press(-7);
        h.press(54);                          // help, paged with 2/8
        h.press(53);
        assertEquals(5, m.state);
        h.frame();
        assertTrue(MainCanvas.textRenderer.pageCount() > 1);
        h.press(50);
        assertEquals(2, MainCanvas.textRenderer.pageIndex());
        h.press(56);
        assertEquals(1, MainCanvas.textRenderer.pageIndex());
        h.press(-7);
        h.press(54);
        h.press(54);                          // exit: confirm twice or go back
        h.press(53);
        // Exit asks twice: state 11, then 12 after -6, and -7 goes back to the list.
        assertEquals(11, m.state);
        h.frame();
        h.press(-6);
        assertEquals(12, m.state);
        h.press(-7);
        assertEquals(3, m.state);
        // From exit (6), four presses of 4 reach more games (2).
        for (int i = 0; i < 4; i++) h.press(52);
        h.press(53);                          // more games: -6 opens the address, then quits
        h.press(-6);
        // The address is taken from dataStrings[1] and recorded by Phone.
        assertTrue(Phone.openedUrls.contains(MainCanvas.dataStrings[1]));
        assertFalse(MainCanvas.running);
        h.stop();
    }
}
