/*
 * Paints a full-screen prompt asking whether to turn music on, and turns key codes into answers.
 * handleInput ends the prompt on a yes or no key. The static handleSelect, steered by the shared
 * promptKind, returns 1 on any confirm key, and unless promptKind is 1 it first opens the URL in
 * MainCanvas.dataStrings[1]; the back key resets promptKind to 0.
 */
import javax.microedition.lcdui.*;

/**
 * 开场引导：询问是否开启音乐，并处理“更多游戏”与退出确认的按键
 */
public class ScreenBuffer {

    private int width, height, color;

    /** 引导结束 */
    public boolean finished;

    /** 1 = 退出确认，0 = 更多游戏 */
    public static int promptKind;

    public ScreenBuffer(int w, int h, int color, boolean a, boolean b) {
        width = w;
        height = h;
        // Masking to 24 bits keeps 0xFFFFFF - color in range, so text and soft keys use the RGB
        // inverse; for example, 0x102030 gives 0xEFDFCF.
        this.color = color & 0xFFFFFF;
    }

    // 询问是否开启音乐
    public void paintScene(Graphics g) {
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF - color);
        g.drawString("是否开启音乐？", width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
        MainCanvas.drawSoftKeys(g, (byte) 2, (byte) 3, 0xFFFFFF - color);
    }

    /** 是(yes/yesAlt/confirm)返回 true，否(no)返回 false，其余按键保持当前选择 */
    public boolean handleInput(int key, int yes, int no, int yesAlt, int confirm, boolean cur) {
        if (key == yes || key == yesAlt || key == confirm) {
            finished = true;
            return true;
        }
        if (key == no) {
            finished = true;
            return false;
        }
        return cur;
    }

    public void release() {
    }

    /** 退出确认时确认键返回 1；更多游戏时确认键打开网址 */
    public static int handleSelect(int key, int ok, int back, int okAlt, int okKey, CMidlet midlet) {
        if (key == ok || key == okAlt || key == okKey) {
            if (promptKind != 1) midlet.openUrl(MainCanvas.dataStrings[1]);
            return 1;
        }
        if (key == back) promptKind = 0;
        return 0;
    }
}
