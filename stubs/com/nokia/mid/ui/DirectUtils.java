package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui, not on Maven Central): its DirectGraphics draws
 * flipped and rotated images through MIDP 2.0's Graphics.drawRegion.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
                // Nokia turns counter-clockwise, MIDP clockwise; a vertical flip is a mirror turned by 180
                int turn = (360 - (manipulation & 0x1FF) % 360) % 360;
                if ((manipulation & FLIP_VERTICAL) != 0) {
                    mirror = !mirror;
                    turn = (turn + 180) % 360;
                }
                // ROTATE_90 | FLIP_HORIZONTAL gives turn 270 with mirror, so TRANS_MIRROR_ROT270.
                int transform;
                if (turn == 90) {
                    transform = mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
                } else if (turn == 180) {
                    transform = mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
                } else if (turn == 270) {
                    transform = mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
                } else {
                    transform = mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
