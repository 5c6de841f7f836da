/**
 * Holds one static int, backRequested, read and written through the class itself.
 */
public class GameState {

    public static int backRequested;
}
