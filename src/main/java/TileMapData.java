/*
 * Loads animation data once from a resource file: frames keyed by kind and subtype, piece tables
 * of value triples, and a state table of sequence offsets and types. It also keeps per-object
 * buffers grouped by layer. The order is initTables, then setGroupSize for each group, then
 * refresh or refreshAll to bind each object to a frame, before any state, shape or value accessor
 * is used. applyState turns a state and direction into a sequence and a flip on the layer.
 * Axis-box overlap tests are included.
 */
import app.util.DataReader;
import engine.scene.InfoLayer;
import java.io.IOException;

public class TileMapData {
    /**
     * Per group, the object count and buffers. In a buffer, values[0] is the state, [1] the
     * direction, [3] the frame index, and objectValues is a per-object copy of the frame's values.
     */
    private static int[] m_aObjects_GroupCounts;
    private static IntBuffers[][] m_aObjects_Groups;
    private static int m_GroupCount;
    private static int m_Frames_Count;
    private static FrameInfo[] m_Frames;
    private static int m_Pieces_Count;
    private static IntTable[] m_Pieces;
    private static int m_State_ColCount;
    private static int m_State_RowCount;
    private static StateRow[] m_State_Rows;
    private static final byte LINE_FEED = 10;
    private static final String DATA_FILE = "/rdataj.bin";
    public static final byte OBJSTATE_ACTION_NONE = 0;
    public static final byte OBJSTATE_ACTION_UP = 1;
    public static final byte OBJSTATE_ACTION_DOWN = 2;
    public static final byte OBJSTATE_ACTION_LEFT = 3;
    public static final byte OBJSTATE_ACTION_RIGHT = 1;
    public static final byte OBJSTATE_ACTION_1 = 2;
    public static final byte OBJSTATE_ACTION_2 = 4;
    public static final byte OBJSTATE_ACTION_3 = 8;
    public static final byte OBJSTATE_IDLE = 0;
    public static final byte OBJSTATE_WALK = 0;
    public static final byte OBJSTATE_RUN = 1;
    public static final byte OBJSTATE_JUMP = 2;
    public static final byte OBJSTATE_BEATEN = 3;
    public static final byte FRAME_FLIP_NONE = 0;
    public static final byte FRAME_FLIP_X = 1;
    public static final byte FRAME_FLIP_Y = 2;
    public static final byte FRAME_FLIP_XY = 3;

    /**
     * Drops every group buffer, so each group needs setGroupSize again. A failed read is ignored
     * and leaves the frame, piece and state tables as they were.
     */
    public static void initTables(int groupCount) {
        m_GroupCount = groupCount;
        m_aObjects_GroupCounts = new int[m_GroupCount];
        m_aObjects_Groups = new IntBuffers[m_GroupCount][];

        for (int a = 0; a < m_GroupCount; a++) {
            m_aObjects_GroupCounts[a] = 0;
            m_aObjects_Groups[a] = null;
        }

        try {
            loadData(DATA_FILE);
        } catch (IOException exception) {
        }
    }

    public static void loadData(String path) throws IOException {
        byte[] cHeader = new byte[7];

        DataReader reader = new DataReader(path);
        try {
            reader.readBytes(cHeader, 0, 7);

            // check the file signature
            if (cHeader[0] == 83 && cHeader[1] == 69 && cHeader[2] == 82
                    && cHeader[3] == 79 && cHeader[4] == 76 && cHeader[5] == 69
                    && cHeader[6] == LINE_FEED) {

                readFrames(reader);
                readShapes(reader);
                readStateTable(reader);
            }
        } finally {
            reader.close();
        }
    }

    private static void readFrames(DataReader reader) throws IOException {
        m_Frames_Count = reader.readByte();

        // A count of zero or less leaves no frames, and findFrame's loop then runs zero times.
        if (m_Frames_Count <= 0) {
            m_Frames = null;

        } else {
            m_Frames = new FrameInfo[m_Frames_Count];

            for (int a = 0; a < m_Frames_Count; a++) {
                m_Frames[a] = new FrameInfo();
                m_Frames[a].name = reader.readString();
                m_Frames[a].kind = reader.readShort();
                m_Frames[a].subType = reader.readByte();
                m_Frames[a].stateRow = reader.readByte();
                m_Frames[a].pieceIndex = reader.readByte();
                m_Frames[a].valueCount = reader.readByte();
                m_Frames[a].values = new int[m_Frames[a].valueCount];

                for (int b = 0; b < m_Frames[a].valueCount; b++) {
                    m_Frames[a].values[b] = reader.readInt();
                }
            }
        }
    }

    private static void readShapes(DataReader reader) throws IOException {
        m_Pieces_Count = reader.readByte();

        // Each piece holds size rows of three shorts, and a size of zero leaves values null. A
        // count of zero leaves any earlier m_Pieces in place.
        if (m_Pieces_Count > 0) {
            m_Pieces = new IntTable[m_Pieces_Count];

            for (int a = 0; a < m_Pieces_Count; a++) {
                m_Pieces[a] = new IntTable();
                m_Pieces[a].size = reader.readByte();

                if (m_Pieces[a].size > 0) {
                    int count = m_Pieces[a].size * 3;

                    m_Pieces[a].values = new int[count];

                    for (int b = 0; b < count; b++) {
                        m_Pieces[a].values[b] = reader.readShort();
                    }
                }
            }
        }
    }

    private static void readStateTable(DataReader reader) throws IOException {
        m_State_ColCount = reader.readByte();
        m_State_RowCount = reader.readByte();

        if (m_State_ColCount > 0 && m_State_RowCount > 0) {
            m_State_Rows = new StateRow[m_State_RowCount];

            for (int row = 0; row < m_State_RowCount; row++) {
                m_State_Rows[row] = new StateRow();
                m_State_Rows[row].offsets = new int[m_State_ColCount];
                m_State_Rows[row].types = new int[m_State_ColCount];

                // Offset and type alternate in the file for each column.
                for (int col = 0; col < m_State_ColCount; col++) {
                    m_State_Rows[row].offsets[col] = reader.readByte();
                    m_State_Rows[row].types[col] = reader.readByte();
                }
            }
        }
    }

    /**
     * Counts are not reset, so initTables must run again before any lookup.
     */
    public static void clearTables() {
        m_aObjects_GroupCounts = null;
        m_aObjects_Groups = null;
        m_Frames = null;
        m_Pieces = null;
        m_State_Rows = null;
    }

    /**
     * The buffers start empty until refresh or refreshAll binds them to frames.
     */
    public static void setGroupSize(int group, int count) {
        m_aObjects_GroupCounts[group] = count;
        m_aObjects_Groups[group] = new IntBuffers[count];

        for (int a = 0; a < m_aObjects_GroupCounts[group]; a++) {
            m_aObjects_Groups[group][a] = new IntBuffers();
            m_aObjects_Groups[group][a].size = 0;
            m_aObjects_Groups[group][a].objectValues = null;
        }
    }

    /**
     * The first match in file order wins; the result is -1 when no frame has this kind and
     * subtype.
     */
    private static int findFrame(int kind, int subType) {
        for (int a = 0; a < m_Frames_Count; a++) {
            if (m_Frames[a].kind == kind
                    && m_Frames[a].subType == subType) {
                return a;
            }
        }
        return -1;
    }

    private static void applyState(InfoLayer layer, int group, int index, int state, int direction, boolean forceUpdate) {
        int stateFrame = 0;
        int stateType;
        int stateOffset;
        boolean flipFrame = false;

        // The object's frame picks the state-table row, and the state picks the column that holds
        // the base sequence offset and its type.
        stateType = m_State_Rows[m_Frames[m_aObjects_Groups[group][index].values[3]].stateRow].types[state];
        stateOffset = m_State_Rows[m_Frames[m_aObjects_Groups[group][index].values[3]].stateRow].offsets[state];

        // Nothing happens when both state and direction are unchanged, even with forceUpdate.
        if (m_aObjects_Groups[group][index].values[0] != state || m_aObjects_Groups[group][index].values[1] != direction) {

            m_aObjects_Groups[group][index].values[0] = state;
            m_aObjects_Groups[group][index].values[1] = direction;

            // Type 0 plays offset+1 for direction 1, offset+2 flipped for 2, offset+2 for 3, and
            // the offset itself otherwise, so offset 4 with direction 2 starts sequence 6
            // mirrored. Jump and run flip only for direction 2, and run keeps the current flip for
            // 0 and 1.
            if (stateType == OBJSTATE_WALK) {
                if (direction == 1) {
                    stateFrame = 1;
                } else if (direction == 2) {
                    stateFrame = 2;
                    flipFrame = true;
                } else if (direction == 3) {
                    stateFrame = 2;
                }
            } else if (stateType == OBJSTATE_JUMP) {
                if (direction == 2) {
                    flipFrame = true;
                }
            } else if (stateType == OBJSTATE_RUN) {
                if (direction == 2) {
                    flipFrame = true;
                } else if (direction == 0 || direction == 1) {
                    flipFrame = layer.isFlipped(index);
                }
            }
            // Without forceUpdate, a sequence that is already playing is not restarted;
            // setDirection relies on this.
            if (forceUpdate || (stateFrame + stateOffset) != layer.getSequence(index)) {
                layer.startSequence(index, stateFrame + stateOffset, 0);
            }
            layer.setFlipped(index, flipFrame);
        }

    }

    public static void setStateKeepDirection(InfoLayer layer, int group, int index, byte state) {
        // Reuses the stored direction, so only the state changes.
        applyState(layer, group, index, state, m_aObjects_Groups[group][index].values[1], true);
    }

    public static void setState(InfoLayer layer, int group, int index, byte state, byte direction) {
        applyState(layer, group, index, state, direction, true);
    }

    public static void setDirection(InfoLayer layer, byte group, int index, byte direction) {
        // Reuses the stored state and keeps the current sequence running if it already matches.
        applyState(layer, group, index, m_aObjects_Groups[group][index].values[0], direction, false);
    }

    public static int getState(int group, int index, int n) {
        // n of 0 is the state, 1 the direction and 3 the frame index.
        return m_aObjects_Groups[group][index].values[n];
    }

    public static void refreshAll(InfoLayer layer, int group) {
        for (int a = 0; a < m_aObjects_GroupCounts[group]; a++) {
            m_aObjects_Groups[group][a].objectValues = null;
            m_aObjects_Groups[group][a].size = 0;

            // Removed objects are skipped after their buffers are cleared, so their old state and
            // direction stay.
            if (layer.isRemoved(a)) {
                continue;
            }

            // Direction is reset to 0 so that the later setState with direction 1 counts as a
            // change and starts the idle sequence.
            m_aObjects_Groups[group][a].values[0] = 0;
            m_aObjects_Groups[group][a].values[1] = 0;
            m_aObjects_Groups[group][a].values[3] = (byte) findFrame(layer.getKind(a), layer.getSubType(a));

            if (m_aObjects_Groups[group][a].values[3] == -1) {
                m_aObjects_Groups[group][a].size = 0;
                continue;
            }

            // objectValues is a copy, so setObjectValue leaves the frame values read by
            // getInitialValue unchanged.
            m_aObjects_Groups[group][a].size = m_Frames[m_aObjects_Groups[group][a].values[3]].valueCount;

            if (m_aObjects_Groups[group][a].size > 0) {
                int count = m_aObjects_Groups[group][a].size;
                m_aObjects_Groups[group][a].objectValues = new int[count];

                for (int b = 0; b < count; b++) {
                    m_aObjects_Groups[group][a].objectValues[b] = m_Frames[m_aObjects_Groups[group][a].values[3]].values[b];
                }
            }

            setState(layer, group, a, OBJSTATE_IDLE, (byte) 1);
        }
    }

    /**
     * Binds one object the same way as refreshAll, without the removed check.
     */
    public static void refresh(InfoLayer layer, int group, int index) {
        m_aObjects_Groups[group][index].objectValues = null;
        m_aObjects_Groups[group][index].size = 0;

        m_aObjects_Groups[group][index].values[0] = 0;
        m_aObjects_Groups[group][index].values[1] = 0;
        m_aObjects_Groups[group][index].values[3] = findFrame(layer.getKind(index), layer.getSubType(index));

        if (m_aObjects_Groups[group][index].values[3] == -1) {
            if (m_aObjects_Groups[group][index].size > 0) {
                m_aObjects_Groups[group][index].objectValues = null;
            }

            m_aObjects_Groups[group][index].size = 0;
            return;
        }

        m_aObjects_Groups[group][index].size = m_Frames[m_aObjects_Groups[group][index].values[3]].valueCount;

        if (m_aObjects_Groups[group][index].size > 0) {
            int count = m_aObjects_Groups[group][index].size;

            if (m_aObjects_Groups[group][index].objectValues == null) {
                m_aObjects_Groups[group][index].objectValues = new int[count];
            }

            for (int a = 0; a < count; a++) {
                m_aObjects_Groups[group][index].objectValues[a] = m_Frames[m_aObjects_Groups[group][index].values[3]].values[a];
            }
        }

        setState(layer, group, index, OBJSTATE_IDLE, (byte) 1);

    }

    public static boolean overlapsAxis(int pos1, int size1, int pos2, int size2) {
        // Compares doubled centers to avoid halving: |(2*pos1+size1)-(2*pos2+size2)| <=
        // size1+size2. For pos1 0, size 10 and pos2 10, size 5 this is |10-25| = 15 <= 15, so
        // boxes that only touch count.
        if (GameUtils.abs(
                pos1 + pos1
                        - pos2
                        - pos2
                        + size1
                        - size2) <= size1 + size2) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean collides(int x, int y, int w, int h,
            int x2, int y2, int w2, int h2) {
        // True only when the boxes overlap on both axes.
        if (overlapsAxis(x, w, x2, w2)) {
            if (overlapsAxis(y, h, y2, h2)) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    public static boolean inRange(int value, int from, int to) {
        // The range is half-open, so inRange(25, 18, 25) is false.
        if (value >= from && value < to) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean rectOverlap(int px, int py, int x, int y, int w, int h) {
        // Point-in-rectangle test in which the right and bottom edges lie outside.
        if (inRange(px, x, x + w) && inRange(py, y, y + h)) {
            return true;
        } else {
            return false;
        }
    }

    /** whether a box of object A meets a box of object B: each the body box if bodyA / bodyB, else the reach box */
    public static boolean boxesOverlap(InfoLayer layer, int index, boolean bodyA, InfoLayer layer2, int index2, boolean bodyB) {
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        int x2 = 0;
        int y2 = 0;
        int w2 = 0;
        int h2 = 0;

        // Each box is an offset from its object's position, read from the chosen body or reach
        // box.
        if (bodyA) {
            x = layer.getX(index) + layer.getBodyX(index);
            y = layer.getY(index) + layer.getBodyY(index);

            w = layer.getBodyWidth(index);
            h = layer.getBodyHeight(index);
        } else {
            x = layer.getX(index) + layer.getReachX(index);
            y = layer.getY(index) + layer.getReachY(index);

            w = layer.getReachWidth(index);
            h = layer.getReachHeight(index);
        }

        if (bodyB) {
            x2 = layer2.getX(index2) + layer2.getBodyX(index2);
            y2 = layer2.getY(index2) + layer2.getBodyY(index2);
            w2 = layer2.getBodyWidth(index2);
            h2 = layer2.getBodyHeight(index2);
        } else {
            x2 = layer2.getX(index2) + layer2.getReachX(index2);
            y2 = layer2.getY(index2) + layer2.getReachY(index2);
            w2 = layer2.getReachWidth(index2);
            h2 = layer2.getReachHeight(index2);
        }

        return collides(x, y, w, h, x2, y2, w2, h2);

    }

    public static int getObjectValue(int group, int index, int valueIndex) {
        return m_aObjects_Groups[group][index].objectValues[valueIndex];
    }

    public static void setObjectValue(int group, int index, int valueIndex, int value) {
        m_aObjects_Groups[group][index].objectValues[valueIndex] = value;
    }

    public static int getShapeCount(int group, int index) {
        // Gives the number of three-value rows in the piece of the object's frame.
        return m_Pieces[m_Frames[m_aObjects_Groups[group][index].values[3]].pieceIndex].size;
    }

    public static int getShapeValue(int group, int index, int row, int n) {
        // n selects 0..2 within the row, and the flat index is row*3+n.
        return m_Pieces[m_Frames[m_aObjects_Groups[group][index].values[3]].pieceIndex].values[row * 3 + n];
    }

    public static int getInitialValue(int group, int index, int valueIndex) {
        // Reads the frame's stored value, not the object's editable copy.
        return m_Frames[m_aObjects_Groups[group][index].values[3]].values[valueIndex];
    }
}
