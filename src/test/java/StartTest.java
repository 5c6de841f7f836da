import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startsIntoTheIntro() {
        GameHarness h = GameHarness.start();
        assertNotNull(h.canvas.gameView);
        h.stop();
    }
}
