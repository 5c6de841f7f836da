/*
 * Drives QuestManager through its static calls alone, with no game running. The first mission, a
 * talk to NPC 100, completes only when 100 itself is marked. Handing in quest 5 then gives kill
 * mission 6, whose single target 1020 counts up to 3 and stops there.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import app.core.task.QuestManager;

/** QuestManager: the talk mission, then the kill mission counted to completion and handed in. */
class QuestCountTest {
    @Test
    void missionsAreTakenCountedAndCompleted() {
        QuestManager.reset();
        assertEquals(5, QuestManager.getQuestId(0));
        assertEquals(2, QuestManager.getTaskType(0));          // talk to its NPC
        assertEquals(0, QuestManager.indexOf(0, 0, 100));
        // 1020 is not a target of quest 5, so the stage stays short of 3.
        QuestManager.markTarget(1020);
        assertNotEquals(3, QuestManager.getStage(5));
        QuestManager.markTarget(100);
        assertEquals(3, QuestManager.getStage(5));
        assertEquals("task5", QuestManager.getScriptName(0) + QuestManager.getTargetId(0));
        QuestManager.clearSlot(0);
        assertEquals(0, QuestManager.getQuestId(0));

        QuestManager.setStage(5, (byte) 1);
        QuestManager.markDone(5);                              // the NPC gives the next one
        assertEquals(6, QuestManager.getQuestId(0));
        assertEquals(0, QuestManager.getTaskType(0));          // kill
        assertEquals(1, QuestManager.getTargetCount(0));
        assertEquals(1020, QuestManager.getTarget(0, 0));
        assertEquals(-1, QuestManager.indexOf(0, 0, 1030));
        // Each round marks both 1020 and 1030, but only 1020 is a target, so current rises 1, 2,
        // 3, one per round.
        for (int i = 1; i <= 3; i++) {
            assertNotEquals(3, QuestManager.getStage(6));
            QuestManager.markTarget(1020);
            QuestManager.markTarget(1030);
            assertEquals(i, QuestManager.getCurrent(0, 0));
        }
        // A fourth kill leaves current at 3, equal to the total: the count never goes past it.
        QuestManager.markTarget(1020);
        assertEquals(3, QuestManager.getCurrent(0, 0));
        assertEquals(3, QuestManager.getTotal(0, 0));
        assertEquals(3, QuestManager.getStage(6));
        QuestManager.clearSlot(0);
        QuestManager.markDone(6);                              // the last one: nothing follows
        assertEquals(0, QuestManager.getQuestId(0));
    }
}
