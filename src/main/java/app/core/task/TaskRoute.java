/*
 * Tracks a player's progress along a planned chain of scenes toward a task's finish point.
 * initTask reads the planned scene ids, and the exit port to take from each, out of "/tkp.bin",
 * and allocates buffers for off-route steps. It must run before the other methods touch these
 * arrays; load calls it itself before restoring saved progress from a record store. advance is fed
 * each scene change and either moves along the plan, steps back or records off-route steps, while
 * getNextPort and getResult report where to go or where the player stands.
 */
package app.core.task;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

import app.util.DataReader;

public class TaskRoute {

    /**
     * getNextPort also returns RESULT_END and RESULT_FINISH in place of a port, so callers must
     * check for them before treating its value as a port.
     */
    public static final byte RESULT_NONE = 0;
    public static final byte RESULT_ON_PATH = 1;
    public static final byte RESULT_FINISH = -2;
    public static final byte RESULT_END = -1;
    /**
     * The planned route is held in parallel arrays of taskSceneCount entries, giving each scene's
     * id and the port to leave it by; routeIndex points into them while onRoute is true.
     */
    byte[] sceneUids;
    byte[] scenePorts;
    byte taskSceneCount;
    boolean onRoute;
    byte routeIndex;
    byte routeLength;
    /**
     * The off-route record is held in parallel arrays sized by the length passed to initTask; only
     * the first routeLength entries are in use.
     */
    byte[] routeDirections;
    byte[] routeScenes;
    byte finishSceneUid;
    byte finishSceneCol;
    byte finishSceneRow;
    byte finishSceneRange;
    byte endSceneUid;
    byte endNpcUid;
    boolean endByNpc = false;
    byte taskId;
    public boolean active = false;

    public boolean load(String rmsName) {
        try {
            byte[] data = DataReader.rmsLoad(rmsName);
            int idx = 0;
            // The record layout is: active flag, task id, buffer capacity, routeIndex, endByNpc
            // flag, onRoute flag, routeLength, then routeLength (scene, direction) pairs, as
            // written by save.
            byte flag = data[idx++];
            this.active = (flag == 1);
            if (this.active) {
                byte id = data[idx++];
                byte length = data[idx++];
                // initTask rebuilds the planned route and resets the route state, and sets active
                // to false if the id is not in /tkp.bin. The saved values read next then overwrite
                // the reset ones.
                initTask(id, length);

                this.routeIndex = data[idx++];
                flag = data[idx++];
                this.endByNpc = (flag == 1);
                flag = data[idx++];
                this.onRoute = (flag == 1);
                this.routeLength = data[idx++];
                for (int i = 0; i < this.routeLength; i++) {
                    this.routeScenes[i] = data[idx++];
                    this.routeDirections[i] = data[idx++];
                }
            }
            data = null;
        } catch (RecordStoreException e) {
            // On a failure the trace is printed and whatever active holds at that point is
            // returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this.active;
    }

    public void save(String rmsName) {
        // The record is seven header bytes plus two per recorded step; e.g. routeLength 3 gives 13
        // bytes. An inactive route still writes this full size, with only the leading 0 flag set.
        int totalLength = 7 + this.routeLength * 2;
        byte[] data = new byte[totalLength];
        int idx = 0;
        if (this.active) {
            data[idx++] = 1;
            data[idx++] = this.taskId;
            // Stores the buffer capacity rather than the used count, so load can pass it back to
            // initTask as length.
            data[idx++] = (byte) this.routeScenes.length;
            data[idx++] = this.routeIndex;
            if (this.endByNpc) {
                data[idx++] = 1;
            } else {
                data[idx++] = 0;
            }
            if (this.onRoute) {
                data[idx++] = 1;
            } else {
                data[idx++] = 0;
            }
            data[idx++] = this.routeLength;
            for (int i = 0; i < this.routeLength; i++) {
                data[idx++] = this.routeScenes[i];
                data[idx++] = this.routeDirections[i];
            }
        } else {
            data[idx++] = 0;
        }
        DataReader.rmsSave(rmsName, data, totalLength);
        data = null;
    }

    /**
     * Leaves active, onRoute and the finish and end ids unchanged.
     */
    public void reset() {
        this.sceneUids = null;
        this.scenePorts = null;
        this.routeDirections = null;
        this.routeScenes = null;
        this.routeIndex = 0;
        this.taskSceneCount = 0;
        this.routeLength = 0;
    }

    public void dump() {
        System.out.println("mFinishSceneUid:" + this.finishSceneUid);
        System.out.println("mEndSceneUid:" + this.endSceneUid);
        System.out.println("mEndNpcUid:" + this.endNpcUid);
        System.out.println("mTaskSceneCount:" + this.taskSceneCount);
        for (int i = 0; i < this.taskSceneCount; i++) {
            System.out.println(this.sceneUids[i] + "_" + this.scenePorts[i]);
        }
    }

    public void initTask(int taskId, int length) throws IOException {

        DataReader reader = new DataReader("/tkp.bin");
        this.active = false;
        int count = reader.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            int id = reader.readUnsignedByte();
            System.out.println("ttaskid:" + id);
            int offset = reader.readInt();
            // Each index entry is an id byte followed by an int. For the matching entry, the int
            // is skipped from the current position, just past that entry, to reach the task's
            // record.
            if (id == taskId) {
                this.active = true;
                this.taskId = (byte) id;
                reader.skip(offset);

                this.finishSceneUid = (byte) reader.readUnsignedByte();
                System.out.println("mFinishSceneUid:" + this.finishSceneUid);

                this.finishSceneCol = (byte) reader.readUnsignedByte();
                System.out.println("mFinishSceneCol:" + this.finishSceneCol);

                this.finishSceneRow = (byte) reader.readUnsignedByte();
                System.out.println("mFinishSceneRow:" + this.finishSceneRow);

                this.finishSceneRange = (byte) reader.readUnsignedByte();
                System.out.println("mFinishSceneRange:" + this.finishSceneRange);

                this.endSceneUid = (byte) reader.readUnsignedByte();
                System.out.println("mEndSceneUid:" + this.endSceneUid);

                this.endNpcUid = (byte) reader.readUnsignedByte();
                System.out.println("mEndNpcUid:" + this.endNpcUid);

                this.taskSceneCount = (byte) reader.readUnsignedByte();
                System.out.println("mTaskSceneCount:" + this.taskSceneCount);

                this.sceneUids = null;
                this.scenePorts = null;

                this.sceneUids = new byte[this.taskSceneCount];
                this.scenePorts = new byte[this.taskSceneCount];

                for (int si = 0; si < this.taskSceneCount; si++) {
                    this.sceneUids[si] = (byte) reader.readUnsignedByte();
                    System.out.println("mTaskSceneUid[" + si + "]:" + this.sceneUids[si]);

                    this.scenePorts[si] = (byte) reader.readUnsignedByte();

                    System.out.println("mTaskScenePort[" + si + "]:" + this.scenePorts[si]);
                }
                // If no entry matches, active stays false and the planned-route arrays keep their
                // previous contents, but the step buffers below are still reallocated.
                break;
            }
        }
        reader.close();

        this.routeDirections = null;
        this.routeDirections = new byte[length];

        this.routeScenes = null;
        this.routeScenes = new byte[length];

        this.routeLength = 0;
        this.routeIndex = 0;

        this.onRoute = true;

        this.endByNpc = false;
        dump();
    }

    public void setEndByNpc(boolean b) {
        this.endByNpc = b;
    }

    public boolean getEndByNpc() {
        return this.endByNpc;
    }

    public int getFinishSceneCol() {
        return this.finishSceneCol;
    }

    public int getFinishSceneRow() {
        return this.finishSceneRow;
    }

    public int getFinishSceneRange() {
        return this.finishSceneRange;
    }

    public int getEndNpcUid() {
        return this.endNpcUid;
    }

    /**
     * On route this returns the current planned scene's port, unless the player is on the end
     * scene (when ending by NPC) or the finish scene (otherwise). Off route it returns the
     * direction stored with the latest off-route step.
     */
    public int getNextPort() {
        if (this.onRoute) {
            if (this.endByNpc) {
                if (this.sceneUids[this.routeIndex] == this.endSceneUid) {
                    return RESULT_END;
                }
            } else if (this.sceneUids[this.routeIndex] == this.finishSceneUid) {
                return RESULT_FINISH;
            }
            return this.scenePorts[this.routeIndex];
        }
        return this.routeDirections[this.routeLength - 1];
    }

    /**
     * Unlike getNextPort, this tests the end scene before the finish scene, whatever endByNpc
     * holds.
     */
    public byte getResult() {
        if (this.onRoute) {
            if (this.sceneUids[this.routeIndex] == this.endSceneUid) {
                return RESULT_END;
            }
            if (this.sceneUids[this.routeIndex] == this.finishSceneUid) {
                return RESULT_FINISH;
            }
            return RESULT_ON_PATH;
        }
        return RESULT_NONE;
    }

    /**
     * Returns the first planned position holding the scene, or -1 if the scene is not on the plan.
     */
    int indexOfScene(int scene) {
        for (int i = 0; i < this.taskSceneCount; i++) {
            if (this.sceneUids[i] == scene) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Revisiting a recorded scene cuts the record back to that step and drops the loop: with steps
     * [A, B, C], passing B again leaves [A, B], with B's original direction.
     */
    void addRouteStep(int scene, int direction) {
        for (int i = 0; i < this.routeLength; i++) {
            if (this.routeScenes[i] == scene) {
                this.routeLength = (byte) (i + 1);
                return;
            }
        }
        this.routeScenes[this.routeLength] = (byte) scene;
        this.routeDirections[this.routeLength] = (byte) direction;
        this.routeLength = (byte) (this.routeLength + 1);
    }

    /**
     * dx and dy point from the target to the origin. If both are within range the result is 8;
     * otherwise one of eight sectors, 0 to 7, is chosen. The threshold of 41 compares the
     * minor/major ratio with about 0.41, near tan 22.5°, to choose a straight sector over a
     * diagonal one. For example, dx 10 with dy -3 gives 30 < 41, so 2; dx 10 with dy -10 gives
     * 100, so 1.
     */
    public int getDirection(int fx, int fy, int tx, int ty, int range) {
        int dx = fx - tx;
        int dy = fy - ty;

        int adx = Math.abs(dx);
        int ady = Math.abs(dy);

        if (adx < range && ady < range) {
            return 8;
        }

        if (dx == 0) {
            if (dy < 0) {
                return 0;
            }
            return 4;
        }
        if (dy == 0) {
            if (dx < 0) {
                return 6;
            }
            return 2;
        }
        if (dx > 0 && dy < 0) {
            if (adx < ady) {
                if (adx * 100 / ady < 41) {
                    return 0;
                }
                return 1;
            }
            if (ady * 100 / adx < 41) {
                return 2;
            }
            return 1;
        }
        if (dx > 0 && dy > 0) {
            if (adx < ady) {
                if (adx * 100 / ady < 41) {
                    return 4;
                }
                return 3;
            }
            if (ady * 100 / adx < 41) {
                return 2;
            }
            return 3;
        }
        if (dx < 0 && dy > 0) {
            if (adx < ady) {
                if (adx * 100 / ady < 41) {
                    return 4;
                }
                return 5;
            }
            if (ady * 100 / adx < 41) {
                return 6;
            }
            return 5;
        }
        if (dx < 0 && dy < 0) {
            if (adx < ady) {
                if (adx * 100 / ady < 41) {
                    return 0;
                }
                return 7;
            }
            if (ady * 100 / adx < 41) {
                return 6;
            }
            return 7;
        }
        return 0;
    }

    /**
     * Example: plan [5, 7, 9], with port 2 out of 5. Leaving 5 by port 2 moves routeIndex to 1.
     * Leaving it by another port to scene 12 starts the off-route record [12], and later entering
     * 7 rejoins the plan at index 1.
     */
    public void advance(int port, int scene, int direction) {
        if (this.onRoute) {
            // At the last planned scene any move counts as a deviation, as does leaving by a port
            // other than the planned one.
            if ((this.routeIndex >= this.taskSceneCount - 1) || (port != this.scenePorts[this.routeIndex])) {
                // Going back to the previous planned scene steps routeIndex back instead of
                // leaving the route.
                if ((this.routeIndex > 0) && (scene == this.sceneUids[(this.routeIndex - 1)])) {
                    this.routeIndex = (byte) (this.routeIndex - 1);
                    System.out.println("往回走一个正确场景。" + this.routeIndex);
                    return;
                }
                this.onRoute = false;
                this.routeLength = 0;
                // The off-route record restarts with the scene just entered, so getNextPort has a
                // step to read once the player is off route.
                this.routeScenes[this.routeLength] = (byte) scene;
                this.routeDirections[this.routeLength] = (byte) direction;
                this.routeLength = (byte) (this.routeLength + 1);
                return;
            }
            this.routeIndex = (byte) (this.routeIndex + 1);
            System.out.println("进入正确路径,路径指示加1" + this.routeIndex);
        } else {
            int index = indexOfScene(scene);
            // Entering any planned scene rejoins the route there and discards the off-route
            // record.
            if (index >= 0) {
                this.routeLength = 0;
                this.onRoute = true;
                this.routeIndex = (byte) index;
                System.out.println("进入正确场景" + this.routeIndex);
            } else {
                System.out.println("添加一个错误路径" + this.routeIndex);
                addRouteStep(scene, direction);
            }
        }
    }
}
