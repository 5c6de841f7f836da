package engine.scene;

import javax.microedition.lcdui.*;
import java.io.*;

public class InfoLayer {

    /** number of object slots, set by setup */
    public int capacity;

    /** draws the live objects relative to the camera (Board origin) */
    public void paint(Graphics g) {
    }

    /** true once object i's current animation has played to its end (the callers' "animation ended" hooks) */
    public boolean isAnimationDone(int i) {
        return false;
    }

    public InfoLayer(boolean b) {
    }

    public int countOf(int i) {
        return 0;
    }

    public int findIndex(short code) {
        return 0;
    }

    public byte getActionId(int i) {
        return (byte) 0;
    }

    public int getBoundsHeight(int i) {
        return 0;
    }

    public int getBoundsWidth(int i) {
        return 0;
    }

    public int getBoundsX(int i) {
        return 0;
    }

    public int getBoundsY(int i) {
        return 0;
    }

    public int getCharges(int i) {
        return 0;
    }

    public int getCode(int i) {
        return 0;
    }

    public int getCollisionHeight(int i) {
        return 0;
    }

    public int getCollisionWidth(int i) {
        return 0;
    }

    public int getCollisionX(int i) {
        return 0;
    }

    public int getCollisionY(int i) {
        return 0;
    }

    public int getCount(int i) {
        return 0;
    }

    public int getFrame(int i) {
        return 0;
    }

    public int getHeight(int i) {
        return 0;
    }

    public short getKind(int i) {
        return (short) 0;
    }

    public int getOffsetX(int i) {
        return 0;
    }

    public int getOffsetY(int i) {
        return 0;
    }

    public byte getParam(int i) {
        return (byte) 0;
    }

    public int getSizeX(int i) {
        return 0;
    }

    public int getSizeY(int i) {
        return 0;
    }

    public short getSpanX(int i) {
        return (short) 0;
    }

    public short getSpanY(int i) {
        return (short) 0;
    }

    public byte getSubType(int i) {
        return 0;
    }

    public int getTileX(int i) {
        return 0;
    }

    public int getTileY(int i) {
        return 0;
    }

    public byte getType(int i) {
        return (byte) 0;
    }

    public int getWidth(int i) {
        return 0;
    }

    public int getX(int i) {
        return 0;
    }

    public int getY(int i) {
        return 0;
    }

    public void halt() {
    }

    public void handleTick(int i) {
    }

    public boolean isFlipped(int i) {
        return false;
    }

    public boolean isRemoved(int i) {
        return false;
    }

    public void move(int i) {
    }

    public void moveBy(int i, byte dx, byte dy) {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void releaseResources() {
    }

    public void setActionId(int i, byte v) {
    }

    public void setFlipped(int i, boolean f) {
    }

    public void setFrame(int i, int frame, int x) {
    }

    public void setParam(int i, byte v) {
    }

    public void setPosition(int i, int x, int y) {
    }

    public void setRemoved(int i, boolean r) {
    }

    public void setVelocity(int i, byte vx, byte vy) {
    }

    public void setup(int count, byte group) {
    }

    public int spawnEffect(int x, int y, short kind, byte a, byte b, boolean flip, String name, byte actionId, byte param, byte subType, short code) {
        return 0;
    }

    public void updateAnimation(int i) {
    }
}
