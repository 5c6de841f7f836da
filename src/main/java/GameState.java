import javax.microedition.lcdui.*;
import java.io.*;

public class GameState {

    public static int backRequested;
}
