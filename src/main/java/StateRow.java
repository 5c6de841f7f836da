/** One row of the state table of /rdataj.bin: per state the animation offset and the state type */
public class StateRow {

    public int[] offsets;

    public int[] types;
}
