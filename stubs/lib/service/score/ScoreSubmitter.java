package lib.service.score;

import javax.microedition.lcdui.*;
import java.io.*;

public class ScoreSubmitter {

    public static void init(int gameId, String url, String extra) {
    }

    public static boolean submit(int score) {
        return false;
    }
}
