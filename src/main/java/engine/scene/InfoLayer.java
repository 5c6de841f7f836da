package engine.scene;

import javax.microedition.lcdui.*;
import java.io.*;

import app.util.DataReader;

/**
 * A table of object slots (sprites): position, kind, behaviour values, boxes and animation.
 * The look of each kind comes from /anim.bin: a colour, a drawn rectangle, three boxes and its
 * animation sequences. A sequence runs one frame per tick; it either loops or ends (isAnimationDone),
 * and moves its object by (dx, dy) each tick, dx mirrored when the object is flipped.
 */
public class InfoLayer {

    private static final String ANIM_FILE = "/anim.bin";

    /** index of the parts of a kind's box table */
    private static final int DRAW = 0, BODY = 4, REACH = 8, FEET = 12;

    // the kinds of /anim.bin; entry 0 is the look of any kind not listed
    private static short[] kinds;
    private static int[] colours;
    private static byte[][] boxes;
    private static byte[] defaultLength;
    private static boolean[] defaultLoop;
    /** per kind: rows of (sequence id, length, loop, dx, dy) */
    private static byte[][][] sequences;

    /** number of object slots, set by setup */
    public int capacity;

    private int[] x, y;
    private short[] kind;
    private int[] look;
    private byte[] type, param, subType;
    private int[] code;
    private boolean[] removed, flipped, done;
    private int[] sequence, frame, length;
    private boolean[] loop;
    private int[] vx, vy;

    public InfoLayer(boolean b) {
    }

    /** allocates count empty slots */
    public void setup(int count, byte group) {
        // Looks are static and shared by every layer; the first setup loads them.
        if (kinds == null) {
            loadLooks();
        }
        capacity = count;
        x = new int[count];
        y = new int[count];
        kind = new short[count];
        look = new int[count];
        type = new byte[count];
        param = new byte[count];
        subType = new byte[count];
        code = new int[count];
        removed = new boolean[count];
        flipped = new boolean[count];
        done = new boolean[count];
        sequence = new int[count];
        frame = new int[count];
        length = new int[count];
        loop = new boolean[count];
        vx = new int[count];
        vy = new int[count];
        // New slots start empty.
        emptySlots();
    }

    private static void loadLooks() {
        try {
            DataReader in = new DataReader(ANIM_FILE);
            // The kind count is one signed byte, so at most 127 kinds.
            int n = in.readByte();
            kinds = new short[n];
            colours = new int[n];
            boxes = new byte[n][16];
            defaultLength = new byte[n];
            defaultLoop = new boolean[n];
            sequences = new byte[n][][];
            for (int k = 0; k < n; k++) {
                kinds[k] = in.readShort();
                // s32 colour as 0xRRGGBB for setColor.
                colours[k] = in.readInt();
                for (int b = 0; b < 16; b++) {
                    boxes[k][b] = in.readByte();
                }
                defaultLength[k] = in.readByte();
                // Only the value 1 means looping.
                defaultLoop[k] = in.readByte() == 1;
                // Each sequence row is 5 bytes: id, length, loop, dx, dy.
                sequences[k] = new byte[in.readByte()][5];
                for (int s = 0; s < sequences[k].length; s++) {
                    for (int b = 0; b < 5; b++) {
                        sequences[k][s][b] = in.readByte();
                    }
                }
            }
            in.close();
        } catch (IOException e) {
        }
    }

    private static int lookOf(short kindId) {
        // Starts at 1: entry 0 is the fallback look and is never matched by id.
        for (int i = 1; i < kinds.length; i++) {
            if (kinds[i] == kindId) {
                return i;
            }
        }
        return 0;
    }

    /** empties every slot */
    public void emptySlots() {
        for (int i = 0; i < capacity; i++) {
            removed[i] = true;
            // 999 marks an empty slot, so findIndex(999) can return an empty one.
            code[i] = 999;
        }
    }

    public void releaseResources() {
        // After release, capacity 0 keeps the slot loops off the nulled arrays; the other
        // accessors throw until setup.
        capacity = 0;
        x = y = code = look = sequence = frame = length = vx = vy = null;
        kind = null;
        type = param = subType = null;
        removed = flipped = done = loop = null;
    }

    /** hooks for the layers that show and hide with the play screen */
    public void onShow() {
    }

    public void onHide() {
    }

    /** puts an object into the first free slot and starts its animation number subType; -1 when the layer is full */
    public int spawnObject(int px, int py, short kindId, byte a, byte b, boolean flip, String name, byte actionId, byte paramValue, byte sub, short objectCode) {
        // The lowest free slot is reused first.
        for (int i = 0; i < capacity; i++) {
            if (removed[i]) {
                removed[i] = false;
                x[i] = px;
                y[i] = py;
                kind[i] = kindId;
                look[i] = lookOf(kindId);
                type[i] = actionId;
                param[i] = paramValue;
                subType[i] = sub;
                code[i] = objectCode;
                flipped[i] = flip;
                // sub is the sequence id, started at frame 0.
                startSequence(i, sub, 0);
                return i;
            }
        }
        return -1;
    }

    /** slot of the object with this code (also a removed one, which can be shown again), -1 if none */
    public int findIndex(short objectCode) {
        // Removed slots keep their code; with duplicate codes the first slot wins.
        for (int i = 0; i < capacity; i++) {
            if (code[i] == objectCode) {
                return i;
            }
        }
        return -1;
    }

    public boolean isRemoved(int i) {
        return removed[i];
    }

    public void setRemoved(int i, boolean r) {
        removed[i] = r;
    }

    public short getKind(int i) {
        return kind[i];
    }

    public byte getSubType(int i) {
        return subType[i];
    }

    /** the behaviour value given at spawn: an effect's action, a unit's level */
    public byte getType(int i) {
        return type[i];
    }

    public void setType(int i, byte v) {
        type[i] = v;
    }

    public byte getParam(int i) {
        return param[i];
    }

    public void setParam(int i, byte v) {
        param[i] = v;
    }

    public int getCode(int i) {
        return code[i];
    }

    public int getX(int i) {
        return x[i];
    }

    public int getY(int i) {
        return y[i];
    }

    public void setPosition(int i, int px, int py) {
        x[i] = px;
        y[i] = py;
    }

    public void moveBy(int i, byte dx, byte dy) {
        x[i] += dx;
        y[i] += dy;
    }

    /** the movement of object i this tick */
    public int getVelocityX(int i) {
        return vx[i];
    }

    public int getVelocityY(int i) {
        return vy[i];
    }

    public void setVelocity(int i, byte dx, byte dy) {
        vx[i] = dx;
        vy[i] = dy;
    }

    /** moves object i by its velocity and steps its animation */
    public void move(int i) {
        // Velocity is applied before the animation steps; it is the sequence's dx, dy.
        x[i] += vx[i];
        y[i] += vy[i];
        updateAnimation(i);
    }

    /** starts animation sequence seq of object i at frame start */
    public void startSequence(int i, int seq, int start) {
        int lookIndex = look[i];
        sequence[i] = seq;
        frame[i] = start;
        // done is cleared; velocity stays 0 unless a sequence row sets it.
        done[i] = false;
        length[i] = defaultLength[lookIndex];
        loop[i] = defaultLoop[lookIndex];
        vx[i] = 0;
        vy[i] = 0;
        // No break: the last row with this id wins; with no row the kind's default length and loop
        // stay.
        for (int s = 0; s < sequences[lookIndex].length; s++) {
            byte[] row = sequences[lookIndex][s];
            if (row[0] == seq) {
                length[i] = row[1];
                loop[i] = row[2] == 1;
                // Mirrored at start; setFlipped mirrors it again on a later turn.
                vx[i] = flipped[i] ? -row[3] : row[3];
                vy[i] = row[4];
            }
        }
    }

    public int getSequence(int i) {
        return sequence[i];
    }

    public boolean isFlipped(int i) {
        return flipped[i];
    }

    public void setFlipped(int i, boolean f) {
        // Negated only on a real change, so setting the same facing twice keeps the velocity.
        if (f != flipped[i]) {
            vx[i] = -vx[i];
        }
        flipped[i] = f;
    }

    /** one tick of object i's animation */
    public void updateAnimation(int i) {
        // e.g. length 4 plays frames 0 to 3; at 3 it wraps to 0 or sets done and stays on 3. A
        // length of 0 or 1 never advances.
        if (frame[i] + 1 < length[i]) {
            frame[i]++;
        } else if (loop[i]) {
            frame[i] = 0;
        } else {
            // done stays true until startSequence.
            done[i] = true;
        }
    }

    /** frame number within the current sequence (0 = its first tick) */
    public int getFrameIndex(int i) {
        return frame[i];
    }

    /** true once object i's current animation has played to its end (the callers' "animation ended" hooks) */
    public boolean isAnimationDone(int i) {
        return done[i];
    }

    // boxes, as offsets from the object's position and sizes: the body is hit, the reach hits, the feet meet walls

    public int getBodyX(int i) {
        // Body, reach and feet getters give offsets only; the caller adds the position.
        return boxes[look[i]][BODY];
    }

    public int getBodyY(int i) {
        return boxes[look[i]][BODY + 1];
    }

    public int getBodyWidth(int i) {
        return boxes[look[i]][BODY + 2];
    }

    public int getBodyHeight(int i) {
        return boxes[look[i]][BODY + 3];
    }

    public int getReachX(int i) {
        return boxes[look[i]][REACH];
    }

    public int getReachY(int i) {
        return boxes[look[i]][REACH + 1];
    }

    public int getReachWidth(int i) {
        return boxes[look[i]][REACH + 2];
    }

    public int getReachHeight(int i) {
        return boxes[look[i]][REACH + 3];
    }

    public int getFeetX(int i) {
        return boxes[look[i]][FEET];
    }

    public int getFeetY(int i) {
        return boxes[look[i]][FEET + 1];
    }

    public short getFeetWidth(int i) {
        return boxes[look[i]][FEET + 2];
    }

    public short getFeetHeight(int i) {
        return boxes[look[i]][FEET + 3];
    }

    /** top left corner and size of the drawn picture */
    public int getDrawX(int i) {
        // Only the draw box adds the object's position here.
        return x[i] + boxes[look[i]][DRAW];
    }

    public int getDrawY(int i) {
        return y[i] + boxes[look[i]][DRAW + 1];
    }

    public int getDrawWidth(int i) {
        return boxes[look[i]][DRAW + 2];
    }

    public int getDrawHeight(int i) {
        return boxes[look[i]][DRAW + 3];
    }

    /** draws the live objects relative to the camera (Board origin): a rectangle in the kind's colour */
    public void paint(Graphics g) {
        for (int i = 0; i < capacity; i++) {
            if (!removed[i]) {
                // Screen position is world position minus the camera origin.
                int sx = getDrawX(i) - Board.getOriginX();
                int sy = getDrawY(i) - Board.getOriginY();
                g.setColor(colours[look[i]]);
                g.fillRect(sx, sy, getDrawWidth(i), getDrawHeight(i));
                g.setColor(0);
                // drawRect covers width + 1 pixels, hence the -1.
                g.drawRect(sx, sy, getDrawWidth(i) - 1, getDrawHeight(i) - 1);
            }
        }
    }
}
