package lib.service.score;

/**
 * Stand-in for the distributor's score server (lib.service.score, not available): no network; it accepts a
 * score once it was set up with a game id, and keeps the last one it was sent.
 */
public class ScoreSubmitter {

    private static int gameId;
    public static int lastScore = -1;

    public static void init(int id, String appId, String appKey) {
        gameId = id;
    }

    public static boolean submit(int score) {
        if (gameId <= 0) {
            return false;
        }
        lastScore = score;
        return true;
    }
}
