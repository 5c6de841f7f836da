/*
 * Checks the engine rules directly on an InfoLayer and the static Board, without playing a game.
 * Object slots are filled, found by code, freed and reused; animation sequences set the velocity
 * and the frame index; a feet box moves against the wall cells of a small map. DataReader is
 * checked on a bundled resource and on record stores. The first three tests build their own layer
 * through layer and spawn, and only the last starts the emulated device, before its record store
 * calls.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

import org.junit.jupiter.api.Test;

import app.util.DataReader;
import engine.scene.Board;
import engine.scene.InfoLayer;

/** The rules the stage and the walking rest on: object slots, animation, wall collision, data decoding. */
class EngineRulesTest {
    /**
     * Object code passed to every spawn, and the short the resource test expects after the "hero"
     * string.
     */
    static final short HERO = 1;

    /**
     * Layer with n object slots; with n = 2 the third spawn finds it full.
     */
    static InfoLayer layer(int n) {
        InfoLayer l = new InfoLayer(false);
        l.setup(n, (byte) 0);
        return l;
    }

    /**
     * Returns the slot the object took, or -1 when none is free; the last argument is the code
     * that findIndex searches for.
     */
    static int spawn(InfoLayer l, int x, int y, short code) {
        return l.spawnObject(x, y, HERO, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, code);
    }

    @Test
    void slotsAreFoundByCodeRemovedReusedAndCleared() {
        InfoLayer l = layer(2);
        assertEquals(0, spawn(l, 0, 0, (short) 7));
        assertEquals(1, spawn(l, 0, 0, (short) 8));
        assertEquals(-1, spawn(l, 0, 0, (short) 9));        // full
        assertEquals(1, l.findIndex((short) 8));
        assertEquals(-1, l.findIndex((short) 9));
        l.setRemoved(0, true);
        assertEquals(0, l.findIndex((short) 7));             // a removed object can still be shown again
        assertEquals(0, spawn(l, 0, 0, (short) 9));          // its slot is free for a new one
        assertEquals(-1, l.findIndex((short) 7));
        l.emptySlots();
        assertTrue(l.isRemoved(0) && l.isRemoved(1));
        assertEquals(-1, l.findIndex((short) 8));
    }

    @Test
    void sequencesMoveLoopAndEnd() {
        InfoLayer l = layer(1);
        spawn(l, 100, 100, (short) 1);
        l.startSequence(0, 5, 0);                                 // walking sideways, 2 frames, looping
        assertEquals(4, l.getVelocityX(0));
        l.setFlipped(0, true);                               // facing left
        assertEquals(-4, l.getVelocityX(0));
        // Facing left at 4 per move, two moves give 100 - 4 - 4 = 92, and the two looping frames
        // wrap the frame index back to 0.
        l.move(0);
        l.move(0);
        assertEquals(92, l.getX(0));
        assertEquals(0, l.getFrameIndex(0));
        assertFalse(l.isAnimationDone(0));
        l.startSequence(0, 6, 0);                                 // a strike: 3 frames, once
        assertEquals(0, l.getVelocityX(0));
        // A played-once sequence shows frames 0, 1 and 2 and reports done only after the third
        // update.
        for (int f = 0; f < 3; f++) {
            assertEquals(f, l.getFrameIndex(0));
            assertFalse(l.isAnimationDone(0));
            l.updateAnimation(0);
        }
        assertTrue(l.isAnimationDone(0));
    }

    @Test
    void wallCellsStopOrDeflectTheFeetBox() {
        // 4 x 4 cells of 16 px; a wall in column 2 rows 0-1, and row 3 is wall
        byte[] cells = { 0, 0, 1, 0,  0, 0, 1, 0,  0, 0, 0, 0,  1, 1, 1, 1 };
        Board.setMap(4, 4, cells);
        assertEquals(1, Board.getCell(-1, 5));              // outside the map
        InfoLayer l = layer(1);
        spawn(l, 20, 20, (short) 1);
        // Moving 4 right from x 20 gives 24.
        GameUtils.moveAlongWalls(l, 0, 14, 14, 26, 20, 4, 0, 1);    // free
        assertEquals(24, l.getX(0));
        // The box's right edge 30 + 4 = 34 lands in column 2, which is wall in rows 0-1, so x
        // stays at 24.
        GameUtils.moveAlongWalls(l, 0, 18, 14, 30, 20, 4, 0, 1);    // wall on both corners
        assertEquals(24, l.getX(0));
        l.setPosition(0, 20, 36);
        GameUtils.moveAlongWalls(l, 0, 14, 26, 26, 36, 12, 0, 1);   // top corner on the wall: slides down
        assertEquals(20, l.getX(0));
        assertEquals(38, l.getY(0));
        // After release, every cell reads as wall, just as outside the map.
        Board.release(true);
        assertEquals(1, Board.getCell(20, 20));
    }

    @Test
    void dataReaderDecodesBigEndianAndUtf8AndKeepsRecords() throws Exception {
        DataReader in = new DataReader("/rdataj.bin");
        // Skips 7 bytes, then reads a positive byte, a UTF-8 string and a big-endian short.
        in.skip(7);
        assertTrue(in.readByte() > 0);
        assertEquals("hero", in.readString());
        assertEquals(HERO, in.readShort());
        in.close();
        assertThrows(IOException.class, () -> new DataReader("/none.bin"));

        GameHarness.startDevice();
        assertThrows(RecordStoreException.class, () -> DataReader.rmsLoad("A-none"));
        DataReader.rmsSave("A-rec", new byte[] { 1, 2, 3 }, 2);
        // Saving again under the same name replaces the bytes that rmsLoad returns.
        DataReader.rmsSave("A-rec", new byte[] { 4, 5, 6 }, 3);
        assertArrayEquals(new byte[] { 4, 5, 6 }, DataReader.rmsLoad("A-rec"));
    }
}
