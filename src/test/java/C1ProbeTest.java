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
    static void Grid0() { app.map.Grid.balance = 0; }
    @Test
    void probe() throws Exception {
        GameHarness h = InPlay.start();
        MainCanvas c = h.canvas;
        GameScene s = c.gameView;
        Battle b = c.battlePanel;
        app.map.Grid.balance = 55; s.grid.addItem(4, 1);
        c.shopScreen.applyAction(GameMenu.ACTION_SPEND, 10000);
        shot(h, "over");
        h.press(53);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_MENU, 10000);
        shot(h, "retry");
        System.out.println("PROBE retry money=" + s.getMoney() + " bag=" + s.grid.getSize(0) + " hp=" + TileMapData.getCellValue(3,0,0) + " units=" + b.findIndex((short)130));
        app.map.Grid.balance = 66; h.press(-6); h.press(53);
        c.shopScreen.applyAction(GameMenu.ACTION_SPEND, 10000);
        h.frame(); Grid0(); 
        h.press(53);
        h.waitFor(() -> MainCanvas.state == MainCanvas.STATE_MENU, 10000);
        shot(h, "retry2");
        System.out.println("PROBE retry2 money=" + s.getMoney() + " hp=" + TileMapData.getCellValue(3,0,0));
        h.stop();
    }
}
