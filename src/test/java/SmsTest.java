import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import app.map.Grid;

class SmsTest {
    /** The phone has no SMS service: a send fails, the failure screen offers retry or back, nothing is paid or granted. */
    @Test
    void failedSendOffersRetryOrBackAndGrantsNothing() {
        GameHarness h = GameHarness.start();
        MainCanvas c = h.canvas;
        SmsPayment pay = c.menuState;
        // One item, bought with two messages.
        assertEquals(1, pay.getItemCount());
        assertEquals(2, pay.getMessageCount(0));
        int money = Grid.balance;
        Image img = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);

        pay.selectItem(0, 0);
        // handleDialogKey returns false while the dialog stays up. Only going back returns true.
        assertFalse(c.handleDialogKey(-6)); // send
        // Each key is followed by a paint, as in play, before the state is awaited.
        pay.paint(img.getGraphics());
        h.waitFor(() -> pay.state == pay.stateFailed, 5000);
        pay.paint(img.getGraphics());
        assertFalse(c.handleDialogKey(53)); // retry
        assertEquals(pay.stateSending, pay.state);
        pay.paint(img.getGraphics());
        h.waitFor(() -> pay.state == pay.stateFailed, 5000);
        assertTrue(c.handleDialogKey(-7)); // back
        assertEquals(pay.stateIdle, pay.state);
        // A failed send adds nothing to the fee, and the money stays as it was.
        assertEquals(0, pay.accumulatedFee);
        assertEquals(money, Grid.balance);
        h.stop();
    }

    /** In-game menu, "购买道具": the dialog shows the item's fee and count, -6 sends, the failure screen, -7 back to play. */
    @Test
    void smsPurchaseFromTheGameMenuFailsUnpaid() {
        GameHarness h = InPlay.start();
        SmsPayment pay = h.canvas.menuState;
        int money = h.canvas.gameScene.getMoney(), stacks = h.canvas.gameScene.grid.getLimit();
        h.press(-6);
        // One down reaches the second item of the in-game menu.
        h.press(-2);
        h.press(53);
        assertEquals(MainCanvas.STATE_OVERLAY, MainCanvas.state);
        assertEquals(pay.stateReady, pay.state);
        h.frame();
        h.press(-6);
        h.waitFor(() -> pay.state == pay.stateFailed, 5000);
        h.frame();
        h.press(-7);
        assertEquals(MainCanvas.STATE_GAME, MainCanvas.state);
        assertEquals(money, h.canvas.gameScene.getMoney());
        assertEquals(stacks, h.canvas.gameScene.grid.getLimit());

        // a paid purchase (only a test can make one here) grants 金币5000 once, then 确定 returns to play
        h.press(-6);
        h.press(-2);
        h.press(53);
        // The sent state is set by hand. Two frames then grant the item and move on to the save
        // page.
        pay.state = pay.stateSent;
        h.frame();
        h.frame();
        assertEquals(pay.stateSaveGame, pay.state);
        // The grant adds 5000 to the money once.
        assertEquals(money + 5000, h.canvas.gameScene.getMoney());
        h.press(53);
        assertEquals(MainCanvas.STATE_GAME, MainCanvas.state);
        h.stop();
    }
}
