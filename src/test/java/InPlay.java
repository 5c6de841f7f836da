/** Starts the MIDlet and a new game from the menu (no music), as a player does. */
class InPlay {
    static GameHarness start() {
        GameHarness h = GameHarness.start();
        // -7 answers the intro with no music; the two 53s go from the title to the menu and start
        // a new game.
        h.press(-7);
        h.frame();
        h.press(53);
        h.press(53);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_GAME, 10000);
        h.frame();
        return h;
    }

    static void frames(GameHarness h, int n) {
        for (int i = 0; i < n; i++) {
            h.frame();
        }
    }
}
