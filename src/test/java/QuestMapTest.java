import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import app.core.task.QuestManager;

/** '*' shows the quest in hand with its hint, '#' the map with the quest place (green) and the hero (red); a key returns. */
class QuestMapTest {
    static boolean has(Image img, int rgb) {
        int[] p = new int[img.getWidth() * img.getHeight()];
        img.getRGB(p, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        // Alpha is masked off, so only the RGB value of each pixel is compared.
        for (int v : p) if ((v & 0xffffff) == rgb) return true;
        return false;
    }

    @Test
    void questAndMapScreensOpenAndClose() {
        GameHarness h = InPlay.start();
        GameScene s = h.canvas.gameScene;
        assertEquals(5, QuestManager.getQuestId(0));
        // 42 is the '*' key. The frame after it lets the quest page lay out and draw.
        h.press(42);
        h.frame();
        assertEquals(GameScene.PAGE_QUEST, s.getPage());
        assertTrue(MainCanvas.textRenderer.pageCount() > 0);           // the hint is laid out
        h.press(53);
        h.frame();
        assertEquals(GameScene.PAGE_PLAY, s.getPage());

        // 35 is the '#' key. The returned frame is the drawn map.
        h.press(35);
        Image img = h.frame();
        assertEquals(GameScene.PAGE_MAP, s.getPage());
        assertTrue(QuestManager.route.active);
        assertEquals(6, QuestManager.route.getFinishSceneCol());       // where the NPC of quest 5 stands
        assertTrue(has(img, 0x00ff00));
        assertTrue(has(img, 0xff0000));
        h.press(53);
        h.frame();
        assertEquals(GameScene.PAGE_PLAY, s.getPage());
        h.stop();
    }
}
