package lib.ui;

/** A rectangular touch area that remembers the point last touched */
public class Widget {

    protected int x, y, width, height;

    protected int activeX = -1, activeY = -1;

    public Widget(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    /** forgets the touched point */
    public void clear() {
        activeX = -1;
        activeY = -1;
    }

    /** zone 0 = inside the area, -1 = outside */
    public byte hitZone(int px, int py) {
        if (px >= x && px < x + width && py >= y && py < y + height) {
            return 0;
        }
        return -1;
    }

    public void setActive(int px, int py) {
        activeX = px;
        activeY = py;
    }
}
