/*
 * Holds, in static fields, the checker being dragged across the board and draws it on a Canvas.
 * Each draw variant paints only while ismoving is set and x and y are both nonzero, centering the
 * bitmap horizontally on x with its top at y; they differ only in how the colour is chosen.
 */
package org.zalvario.games.backgammon;

import android.graphics.Canvas;

public class MovingFishka {
    public static boolean ismoving = false;
    public static int x;
    public static int y;
    public static int cell;
    public static int color;

    public static void draw(Canvas canvas) {
        if (ismoving) {
            if (x != 0 && y != 0) {
                if (Desc.currentColor == 0) {
                    canvas.drawBitmap(DrawMaster.whiteFishka, x - DrawMaster.whiteFishka.getWidth() / 2, y,
                            null);
                } else {
                    canvas.drawBitmap(DrawMaster.blackFishka, x - DrawMaster.blackFishka.getWidth() / 2, y,
                            null);
                }
            }

        }
    }
    /**
     * Inverted choice: a nonzero playercolor draws the white bitmap and 0 draws the black one.
     */
    public static void draw(Canvas canvas,int playercolor) {
        if (ismoving) {
            if (x != 0 && y != 0) {
                if (playercolor != 0) {
                    canvas.drawBitmap(DrawMaster.whiteFishka, x - DrawMaster.whiteFishka.getWidth() / 2, y,
                            null);
                } else {
                    canvas.drawBitmap(DrawMaster.blackFishka, x - DrawMaster.blackFishka.getWidth() / 2, y,
                            null);
                }
            }

        }
    }

    /**
     * Uses this class's own color field rather than Desc.currentColor.
     */
    public static void draw2(Canvas canvas) {
        if (ismoving) {
            if (x != 0 && y != 0) {
                if (color == 0) {
                    canvas.drawBitmap(DrawMaster.whiteFishka, x - DrawMaster.whiteFishka.getWidth() / 2, y,
                            null);
                } else {
                    canvas.drawBitmap(DrawMaster.blackFishka, x - DrawMaster.blackFishka.getWidth() / 2, y,
                            null);
                }
            }

        }
    }
}
