import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import app.core.task.QuestManager;

/** 5 beside the NPC runs its script, which gives the kill quest; kills count "name n/m" to "任务完成"; the NPC takes it back. */
class NpcQuestTest {
    // stands beside the NPC, presses 5 and answers the script (dialog pages, hints, the save prompt) until it ends
    static void talk(GameHarness h, int code) {
        MainCanvas c = h.canvas;
        int npc = c.unitLayer.findIndex((short) code);
        // Twenty pixels below the NPC, a few frames later, the NPC becomes the hover target that 5
        // acts on.
        c.heroLayer.setPosition(0, c.unitLayer.getX(npc), c.unitLayer.getY(npc) + 20);
        InPlay.frames(h, 3);
        assertEquals(code, Battle.hoverTarget);
        h.press(53);
        assertTrue(TutorialScript.scriptBusy);
        // Bounded to 60 frames, so a script that never ends fails the check below instead of
        // hanging the test.
        for (int i = 0; i < 60 && TutorialScript.scriptBusy; i++) {
            h.frame();
            if (c.gameScene.getPage() == GameScene.PAGE_SAVE) {
                // The save prompt is left with -7, so talking to the NPC never depends on
                // answering it.
                h.press(-7);
            } else if (TutorialScript.dialogOpen) {
                // A dialog page must have text laid out before 5 turns it.
                assertFalse(MainCanvas.textRenderer.isEmpty());
                h.press(53);
            }
        }
        assertFalse(TutorialScript.scriptBusy);
    }

    @Test
    void npcGivesTheKillQuestAndTakesItBack() {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        Battle b = c.unitLayer;
        assertEquals(5, QuestManager.getQuestId(0));
        talk(h, 100);
        assertEquals(6, QuestManager.getQuestId(0));

        int target = 0;
        while (QuestManager.getTarget(0, target) != 1020) target++;
        while (QuestManager.getStage(6) != 3) {             // a blow may fell two of them at once
            int e = 0;
            while (b.isRemoved(e) || b.getKind(e) != 102) e++;
            c.heroLayer.setPosition(0, b.getX(e), b.getY(e) - 20);
            // Each pass holds 5 for three frames, releases it and runs a frame, which is one full
            // blow. Forty passes bound one fight.
            for (int k = 0; k < 40 && !b.isRemoved(e); k++) {
                TileMapData.setObjectValue(3, 0, 0, TileMapData.getObjectValue(3, 0, 1));   // the hero keeps his HP
                c.keyPressed(53);
                InPlay.frames(h, 3);
                c.keyReleased(53);
                h.frame();
            }
            assertTrue(b.isRemoved(e));
            // The last kill replaces the count message with message 24, so the count is checked
            // only before that.
            if (QuestManager.getStage(6) != 3) {
                assertEquals("\u9b54\u5175" + QuestManager.getCurrent(0, target) + "/3", GameScene.messageParts[39]);
            }
        }
        assertEquals(3, QuestManager.getStage(6));
        assertTrue(GameScene.messageShown);                   // message 24, "任务完成"
        assertEquals("\u4efb\u52a1\u5b8c\u6210", GameScene.messageParts[24]);

        // Handing the quest in pays 100, sets quest 6 to stage 1 and empties slot 0, since no
        // quest follows.
        int money = c.gameScene.getMoney();
        talk(h, 100);
        assertEquals(money + 100, c.gameScene.getMoney());
        assertEquals(1, QuestManager.getStage(6));
        assertEquals(0, QuestManager.getQuestId(0));
        h.stop();
    }

    @Test
    void moveCommandPlacesEachOfItsObjects() {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        c.script.startDialog(0, "move");    // test script move0: the hero, then the NPCs 100 and 99
        InPlay.frames(h, 3);
        assertEquals(140, c.heroLayer.getY(0));
        assertEquals(120, c.unitLayer.getX(c.unitLayer.findIndex((short) 100)));
        assertEquals(200, c.unitLayer.getX(c.unitLayer.findIndex((short) 99)));
        h.stop();
    }

    @Test
    void dialogBoxTilesStayInsideTheBox() {
        GameHarness h = GameHarness.start();
        Image img = Image.createImage(176, 100);  // white
        h.canvas.gameScene.boxFrames.drawPage(img.getGraphics(), 39, null, 0, 0);   // the dialog box, 176 x 70
        int[] px = new int[1];
        img.getRGB(px, 0, 1, 170, 66, 1, 1);
        assertNotEquals(0xFFFFFF, px[0] & 0xFFFFFF);   // the last tile, cut to the box
        img.getRGB(px, 0, 1, 170, 75, 1, 1);
        assertEquals(0xFFFFFF, px[0] & 0xFFFFFF);
        h.stop();
    }
}
