package app.core.task;

import app.util.DataReader;

/**
 * The missions of /task.bin (TaskData layout). Slot 0 holds the mission in hand; each mission id has a stage:
 * 0 not taken, 1 finished, 2 taken, 3 complete (its targets are reached and it waits for its NPC).
 * Missions follow one another: when one is done, the next id is taken. The place of the mission in hand
 * (/tkp.bin) is in route.
 */
public class QuestManager {

    static final String FILE = "/task.bin";
    static final int FIRST_QUEST = 5;
    static final byte STAGE_FINISHED = 1;
    static final byte STAGE_TAKEN = 2;
    static final byte STAGE_COMPLETE = 3;

    /**
     * One slot only, so q must be 0.
     */
    static TaskData[] slots = new TaskData[1];
    static short[][] counts = new short[1][];
    static byte[] stages;
    public static TaskRoute route = new TaskRoute();

    static {
        reset();
    }

    /** A new game: no mission done, the first one in hand. */
    public static void reset() {
        try {
            DataReader in = new DataReader(FILE);
            // The file starts with the number of mission ids; valid ids are 1 to that number minus
            // 1.
            stages = new byte[in.readShort()];
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // With no table every id is out of range, so take ignores every id and getStage gives
            // 0.
            stages = new byte[0];
        }
        clearSlot(0);
        take(FIRST_QUEST, null);
    }

    // takes mission id into slot 0 (with its counts, or none counted yet)
    static void take(int id, short[] done) {
        // Id 0 and ids past the table leave the slot as it was; so markDone on the last mission
        // keeps that mission in hand.
        if (id <= 0 || id >= stages.length) {
            return;
        }
        try {
            TaskData task = new TaskData();
            task.load(FILE, id);
            slots[0] = task;
            // Counts from a save are used as given; their length must match the target count.
            counts[0] = (done != null) ? done : new short[getTargetCount(0)];
            // A mission already complete, e.g. from a save, is not set back to taken.
            if (stages[id] != STAGE_COMPLETE) {
                stages[id] = STAGE_TAKEN;
            }
            route.initTask(id, 8);   // room for 8 route steps
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Counts an item obtained for the mission in hand. */
    public static void advance(int itemId) {
        markTarget(itemId);
    }

    /** Empties slot q (its mission was handed in). */
    public static void clearSlot(int q) {
        slots[q] = null;
        counts[q] = null;
        route.active = false;
    }

    public static int getCurrent(int q, int i) {
        return counts[q][i];
    }

    /** Target i (object code, kind*10+variant or item id) of the mission in slot q. */
    public static int getTarget(int q, int i) {
        return slots[q].taskPara[i * 2];
    }

    public static int getTargetCount(int q) {
        TaskData task = slots[q];
        // Only kill and collect missions count targets; a talk mission has none.
        if (task == null || task.taskPara == null || (task.taskType != 0 && task.taskType != 1)) {
            return 0;
        }
        // taskPara holds (target, total) pairs; e.g. 6 values give 3 targets.
        return task.taskPara.length / 2;
    }

    /** Id of the mission in slot q, 0 when none. */
    public static int getQuestId(int q) {
        return (slots[q] == null) ? 0 : slots[q].taskId;
    }

    public static int getStage(int id) {
        return (id > 0 && id < stages.length) ? stages[id] : 0;
    }

    /** Kind of the mission in slot q: 0 kill, 1 collect, 2 talk to its NPC; -1 when none. */
    public static int getTaskType(int q) {
        return (slots[q] == null) ? -1 : slots[q].taskType;
    }

    /** Prefix of the script run when the mission in slot q is handed in (script = prefix + id). */
    public static String getScriptName(int q) {
        return slots[q].scriptName;
    }

    public static int getTargetId(int q) {
        return getQuestId(q);
    }

    public static int getTotal(int q, int i) {
        return slots[q].taskPara[i * 2 + 1];
    }

    /** Title of the mission in slot q. */
    public static String getTitle(int q) {
        return (slots[q] == null) ? null : slots[q].title;
    }

    /** Hint of the mission in slot q. */
    public static String getHint(int q) {
        return (slots[q] == null) ? null : slots[q].description;
    }

    /**
     * Where code stands among the people of the mission in slot q, searching from index from: 0 is the NPC that
     * takes it in, 1.. its targets; -1 when code is none of them.
     */
    public static int indexOf(int q, int from, int code) {
        TaskData task = slots[q];
        if (task == null) {
            return -1;
        }
        // Inclusive bound since index 0 is the NPC; index i reads pair i-1, e.g. i 2 reads
        // taskPara[2].
        for (int i = from; i <= getTargetCount(q); i++) {
            if (((i == 0) ? task.finishNpcId : task.taskPara[(i - 1) * 2]) == code) {
                return i;
            }
        }
        return -1;
    }

    /** Mission id is done: the next one is taken. */
    public static void markDone(int id) {
        take(id + 1, null);
    }

    /** Counts code (a kill, an item, a talk) for the mission in hand; all targets reached = complete. */
    public static void markTarget(int code) {
        TaskData task = slots[0];
        // Counting only happens while taken; a complete or finished mission ignores codes.
        if (task == null || stages[task.taskId] != STAGE_TAKEN) {
            return;
        }
        int n = getTargetCount(0);
        if (n == 0) {
            if (task.taskType == 2 && code == task.finishNpcId) {
                stages[task.taskId] = STAGE_COMPLETE;
            }
            return;
        }
        boolean complete = true;
        for (int i = 0; i < n; i++) {
            // Counts stop at the total, so extra kills add nothing.
            if (task.taskPara[i * 2] == code && counts[0][i] < task.taskPara[i * 2 + 1]) {
                counts[0][i]++;
            }
            // Tested after the increment, so the code that reaches the last total completes the
            // mission in the same call.
            if (counts[0][i] < task.taskPara[i * 2 + 1]) {
                complete = false;
            }
        }
        if (complete) {
            stages[task.taskId] = STAGE_COMPLETE;
        }
    }

    /** Restores slot q and the missions' stages from the save (store "task" + q). */
    public static void readRecord(int q) {
        byte[] data;
        try {
            data = DataReader.rmsLoad("task" + q);
        } catch (Exception e) {
            data = null;
        }
        if (data == null || data.length < 2) {
            return;
        }
        int p = 0;
        // Layout, one byte each: stage count, the stages, mission id, count n, then n counts.
        int n = data[p++];
        for (int i = 0; i < n && i < stages.length; i++) {
            stages[i] = data[p++];
        }
        int id = data[p++];
        short[] done = new short[data[p++]];
        for (int i = 0; i < done.length; i++) {
            done[i] = data[p++];
        }
        clearSlot(q);
        // Id 0, saved from an empty slot, leaves the slot empty after clearSlot.
        take(id, done);
    }

    public static void setStage(int id, byte s) {
        stages[id] = s;
    }

    /** Adds mission id to the list of finished missions kept in the record store file. */
    public static void writeRecord(String file, int id) {
        byte[] old;
        try {
            old = DataReader.rmsLoad(file);
        } catch (Exception e) {
            old = null;
        }
        int n = (old == null) ? 0 : old.length;
        byte[] data = new byte[n + 1];
        if (n > 0) {
            System.arraycopy(old, 0, data, 0, n);
        }
        // Each call appends one byte; the same id can be listed more than once.
        data[n] = (byte) id;
        DataReader.rmsSave(file, data, data.length);
    }

    /** Saves slot q and the missions' stages (store "task" + q). */
    public static void writeRecord(int q) {
        int n = (counts[q] == null) ? 0 : counts[q].length;
        // One byte per value, keeping its low 8 bits: the stage count, each stage, the id, n and n
        // counts.
        byte[] data = new byte[stages.length + n + 3];
        int p = 0;
        data[p++] = (byte) stages.length;
        for (int i = 0; i < stages.length; i++) {
            data[p++] = stages[i];
        }
        data[p++] = (byte) getQuestId(q);
        data[p++] = (byte) n;
        for (int i = 0; i < n; i++) {
            data[p++] = (byte) counts[q][i];
        }
        DataReader.rmsSave("task" + q, data, data.length);
    }
}
