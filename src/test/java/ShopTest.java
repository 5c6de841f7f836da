import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import app.map.Grid;
import app.map.TrackMap;
import app.map.ValueList;

class ShopTest {
    /** /shop.bin goods at the item table's prices: no purchase without the money, no sale of what is not owned. */
    @Test
    void buyNeedsMoneyAndSellNeedsTheItem() throws Exception {
        ValueList goods = new ValueList("/shop.bin");
        Grid bag = new Grid();
        // 19 is one short of the 20 the first good costs.
        Grid.balance = 19;
        assertEquals(0, goods.getCurrent());
        assertFalse(goods.canAffordCost(1, 100));
        assertFalse(goods.hasItem(bag, 50));

        Grid.balance = 20;
        assertTrue(goods.canAffordCost(1, 100));
        // Buying at 100 takes the full 20, bringing 20 to 0. Selling at 50 below gives back 10.
        // The price is scaled by the last argument over 100.
        goods.charge(bag, 1, 100);
        assertEquals(0, Grid.balance);
        assertEquals(1, bag.getOwned(0, 1));
        // Buying selects the bought item in the bag.
        assertEquals(0, bag.getSelected());

        goods.moveCursor(1);
        assertFalse(goods.hasItem(bag, 50)); // item 1 not owned
        goods.moveCursor(-1);
        assertTrue(goods.hasItem(bag, 50));
        goods.charge(bag, -1, 50);
        assertEquals(10, Grid.balance);
        // Selling the only one leaves no stacks and no selection, shown as -1.
        assertEquals(0, bag.getLimit());
        assertEquals(-1, bag.getSelected());
    }

    /** /track.bin trades: refused without money, without the materials, or without owning the item; else all paid. */
    @Test
    void tradeChecksMoneyMaterialsAndItem() throws Exception {
        TrackMap trades = new TrackMap("/track.bin");
        Grid bag = new Grid();
        // 29 is one short of the trade's price of 30.
        Grid.balance = 29;
        assertEquals(TrackMap.STATE_NO_MONEY, trades.tryBuild(bag, 1, 100));
        Grid.balance = 30;
        bag.addItem(0, 1);
        // One of item 0 is not enough material. Two are needed.
        assertEquals(TrackMap.STATE_NO_MATERIALS, trades.tryBuild(bag, 1, 100));
        bag.addItem(0, 1);
        assertEquals(TrackMap.STATE_NO_ITEM, trades.tryBuild(bag, 1, 100));
        bag.addItem(4, 1);
        // The trade uses up both of item 0, adds one item 4 to the one already owned, and takes
        // all 30.
        assertEquals(TrackMap.STATE_DONE, trades.tryBuild(bag, 1, 100));
        assertEquals(0, Grid.balance);
        assertEquals(0, bag.getOwned(0, 1));
        assertEquals(2, bag.getOwned(4, 1));
        assertEquals(4, bag.getSelected()); // the cursor left the used-up stack
    }

    /** The shop screen buys with 5, 6 switches to selling, 5 sells at half price, -7 returns to play. */
    @Test
    void shopScreenBuysAndSells() {
        GameHarness h = InPlay.start();
        GameScene s = h.canvas.gameScene;
        s.setMoney(100);
        // Event 21 opens the shop on the first good.
        s.startEvent(21);
        h.press(53);
        // The first good costs 20, so 100 becomes 80. Selling it below returns half, which is 10.
        assertEquals(80, s.getMoney());
        assertEquals(1, s.grid.getOwned(0, 1));
        h.press(54);
        h.press(53);
        assertEquals(90, s.getMoney());
        assertEquals(0, s.grid.getOwned(0, 1));
        h.press(53); // nothing left to sell
        assertEquals(90, s.getMoney());
        h.press(52); // back to buying
        h.press(-7);
        h.press(53); // in play 5 strikes, it buys nothing
        assertEquals(90, s.getMoney());
        h.stop();
    }
}
