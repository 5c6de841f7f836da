/** One frame of /rdataj.bin: the kind and sub-type it belongs to, its state row and initial values */
public class FrameInfo {

    public short kind;

    public String name;

    public byte pieceIndex;

    public byte stateRow;

    public byte subType;

    /**
     * Stored count of this frame's initial values, kept beside the values array.
     */
    public byte valueCount;

    public int[] values;
}
