import org.junit.jupiter.api.Test;
import javax.microedition.lcdui.Image;
class C1ProbeTest {
    static void shot(GameHarness h, String n) throws Exception {
        MainCanvas.lastError = "";
        Image img = h.frame();
        int w = img.getWidth(), hh = img.getHeight();
        int[] p = new int[w * hh];
        img.getRGB(p, 0, w, 0, 0, w, hh);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(w, hh, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, w, hh, p, 0, w);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/c1exp/" + n + ".png"));
        System.out.println("PROBE " + n + " err=" + MainCanvas.lastError + " msg=" + h.canvas.gameView.message + " page=" + h.canvas.gameView.page + " state=" + MainCanvas.state);
    }
    @Test
    void probe() throws Exception {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        GameScene s = c.gameView;
        Battle b = c.battlePanel;
        app.map.Grid.balance = 100;
        int keeper = b.findIndex((short) 99);
        c.shopScreen.setPosition(0, b.getX(keeper), b.getY(keeper) + 10);
        h.frame();
        h.press(53);
        shot(h, "shop0");
        h.press(53); shot(h, "shop_buy");
        h.press(-2); h.press(-2); h.press(53); shot(h, "shop_buy2");
        h.press(54); h.press(53); shot(h, "shop_sell");
        h.press(54); shot(h, "shop_comp"); h.press(53); shot(h, "shop_comp2");
        h.press(-7);
        h.press(42); shot(h, "quest");
        h.press(53);
        h.press(35); shot(h, "map");
        h.press(53);
        h.press(-7); shot(h, "bag");
        h.press(-7);
        h.press(-6); shot(h, "menu");
        h.press(-2); h.press(-2); h.press(53); shot(h, "score");
        h.press(-6); shot(h, "score2"); GameHarness.sleep(500); shot(h, "score3");
        h.press(-7); shot(h, "score_back");
        h.press(-1); h.press(-1); h.press(53); shot(h, "sms");
        h.press(-6); shot(h, "sms2"); GameHarness.sleep(500); shot(h, "sms3");
        h.press(-7); shot(h, "sms_back");
        h.press(-7); 
        s.setPage(25); shot(h, "save25");
        h.press(-7);
        h.stop();
    }
}
