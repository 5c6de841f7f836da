import javax.microedition.lcdui.*;
import java.io.*;
import app.map.Grid;
import app.ui.frame.SeuiFrame;

public class GameScene {

    public GameScene(MainCanvas c) {
    }

    public void addItem(int item) {
    }

    public void addMoney(int m) {
    }

    public void applyAction(byte s, int i) {
    }

    public void clearFlag(short f) {
    }

    public void dispose() {
    }

    public void drawHelpScreen(Graphics g) {
    }

    public void drawScene(Graphics g) {
    }

    public void drawSoundSettings(Graphics g) {
    }

    public int getCurrentScene(short s) {
        return 0;
    }

    public int getFlag(short f) {
        return 0;
    }

    public int getMoney() {
        return 0;
    }

    public int getPage() {
        return 0;
    }

    public int getSaveSlot() {
        return 0;
    }

    public int getStage() {
        return 0;
    }

    public void handleKey(int k) {
    }

    public void handleMenuKey(int k) {
    }

    public void handlePress(int x, int y) {
    }

    public void initGameData() {
    }

    public void leave() {
    }

    public void onEnterScene() {
    }

    public void onLeaveScene() {
    }

    public void paintCurrentScreen(Graphics g) {
    }

    public void paintLoading(Graphics g, int progress, int max) {
    }

    public void pauseScene() {
    }

    public void pressAt(int x, int y) {
    }

    public void releaseAt(int x, int y) {
    }

    public void releaseAtMenu(int x, int y) {
    }

    public void releaseKey(int k) {
    }

    public void releaseMenuKey(int k) {
    }

    public void reset() {
    }

    public void resetGame() {
    }

    public void resetInput() {
    }

    public void resetScene() {
    }

    public void restorePage(int p) {
    }

    public void setFlag(short f) {
    }

    public void setMoney(int m) {
    }

    public void setPage(int p) {
    }

    public void setPopup(byte p) {
    }

    public void setSaveSlot(byte s) {
    }

    public void setScreen(short s) {
    }

    public void setStage(short s) {
    }

    public void showMessage(byte id) {
    }

    public void startEvent(int e) {
    }

    public void stopSound() {
    }

    public int[] counters;



    public Grid grid;

    public boolean hintOn;

    public static String[] itemTitles;

    public static int lineHeight;

    public static String[] messageParts;

    public static boolean messageShown;

    public static int mode;

    public static int modeArg;

    public static int nextState;

    public static int phase;

    public byte readyStart;

    public static boolean skipTransition;

    public boolean soundEnabled;

    public SeuiFrame sprites;

    public static int targetIndex;

    public static int targetKind;

    public boolean teamAlly;

    public static String[] textData;

}
