/*
 * Board geometry and rule helpers for a 28-entry position array: cells 0..23 hold positive counts
 * for white and negative for black, 24 and 25 are the bars, 26 and 27 the throw-out piles. calc
 * must run first with the view size, filling the static sizes and the rectCells hit areas that the
 * position and click lookups read. The rule methods use only the array. All state is static, and
 * tempRect is scratch space reused by each click lookup.
 */
package org.zalvario.games.backgammon.utils;

import android.graphics.RectF;
import android.util.Log;

import java.util.Arrays;

public class DescUtils {

    public static int width;
    public static int height;

    public static int widthFishka;
    public static int heightStack;
    public static int heightCells;
    public static int borderWidth;
    public static int startFishkaY;
    public static int landscapeDelta;
    public static int throwOutX;

    public enum WinType {
        Standard,
        Mars,
        Koks,
        HomeMars
    }

    public static final int DESC_COUNT = 24;
    public static final int BAR_OFFSET_WHITE = 24;
    public static final int BAR_OFFSET_BLACK = 25;
    public static final int THROW_OUT_OFFSET_WHITE = 26;
    public static final int THROW_OUT_OFFSET_BLACK = 27;
    public static final int DESC_ARRAY_SIZE = 28;

    /**
     * Each side has 15 pieces; the layout is symmetric, so convertDescFromBlackToWhite maps it
     * onto itself.
     */
    public static final int[] START_DESC =
            new int[] {2, 0, 0, 0, 0, -5,
                        0, -3, 0, 0, 0, 5,
                        -5, 0, 0, 0, 3, 0,
                        5, 0, 0, 0, 0, -2,
                        0, 0,0, 0};

    public static final int[] THROW_OUT_DESC_1 =
            new int[] {-1, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 1,
                        0, 0, 0, 0};


    /**
     * All pieces on the six end cells: 15 blacks on 0..5, 15 whites on 18..23.
     */
    public static final int[] THROW_OUT_DESC =
            new int[] {-2, -2, -2, -3, -3, -3,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0,
                    2, 2, 2, 3, 3, 3,
                    0, 0, 0, 0};

    public static final int[] TEST =
            new int[] {2, -1, -1, -1, -1, -1,
                    -1, -1, -1, 0, 0, 5,
                    -5, 0, 0, 0, 3, 0,
                    5, 0, 0, 0, 0, -2,
                    0, 0,0, 0, 0, 0,
                    0, 0};

    public static final int[] TEST_BLOCK_BLACKS =
            new int[] {0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 2,
                    5, 2, 2, 2, 2, -15,
                    0, 0,0, 0};

    /**
     * Example: 1500×900 gives widthFishka 100, heightStack 321, borderWidth 42, landscapeDelta 17,
     * heightCells 58, startFishkaY 100 and throwOutX 75. Must run again after a size change.
     */
    public static void calc(int w, int h) {
        width = w;
        height = h;

        widthFishka = width / 15;
        heightStack = (int)(height / 2.8f);
        borderWidth = width / 35;

        landscapeDelta = (width / 35) - (height / 35);

        heightCells = widthFishka - borderWidth;
        startFishkaY = borderWidth + heightCells;

        throwOutX = width / 20;

        setupRectCells();

        Log.d("APAI", "DescUtils.calc("+w+","+h+") borderWidth:" + borderWidth);
    }

    public static RectF[] rectCells;
    private static RectF tempRect = new RectF();

    /**
     * Builds one column-wide rectangle per point around the half-centres width/4 and 3·width/4:
     * cells 0..11 in the bottom strip ending at height − borderWidth, 12..23 in the top strip
     * starting at borderWidth. Cells 0..5 run right to left over the right half, 6..11 over the
     * left, and cell n shares its column with 23 − n. Indices 24 and 25 stay null, so bars never
     * match.
     */
    private static void setupRectCells() {
        rectCells = new RectF[DESC_ARRAY_SIZE];
        int centerLeft = (width / 4);
        int centerRight = width * 3 / 4;

        float delta;

        for(int i = 0; i < 3; i++) {
            delta = (i + 0.5f) * widthFishka;

            rectCells[8 - i] = new RectF(centerLeft + delta - widthFishka / 2,
                                        height - heightStack - borderWidth,
                                        centerLeft + delta - widthFishka / 2 + widthFishka,
                                        height - heightStack - borderWidth + heightStack);

            rectCells[9 + i] = new RectF(centerLeft - delta - widthFishka / 2,
                                        height -  heightStack - borderWidth,
                                        centerLeft - delta - widthFishka / 2 + widthFishka,
                                        height -  heightStack - borderWidth + heightStack);

            rectCells[3 + i] = new RectF(centerRight - delta - widthFishka / 2,
                                        height - heightStack - borderWidth,
                                        centerRight - delta - widthFishka / 2 + widthFishka,
                                        height - heightStack - borderWidth + heightStack);

            rectCells[2 - i] = new RectF(centerRight + delta - widthFishka / 2,
                                        height - heightStack - borderWidth,
                                        centerRight + delta - widthFishka / 2 + widthFishka,
                                        height - heightStack - borderWidth + heightStack);

            rectCells[15 + i] = new RectF(centerLeft + delta - widthFishka / 2,
                                        borderWidth,
                                        centerLeft + delta - widthFishka / 2 + widthFishka,
                                        borderWidth + heightStack);

            rectCells[14 - i] = new RectF(centerLeft - delta - widthFishka / 2,
                                        borderWidth,
                                        centerLeft - delta - widthFishka / 2 + widthFishka,
                                        borderWidth + heightStack);

            rectCells[21 + i] = new RectF(centerRight + delta - widthFishka / 2,
                                        borderWidth,
                                        centerRight + delta - widthFishka / 2 + widthFishka,
                                        borderWidth + heightStack);

            rectCells[ 20 - i] = new RectF(centerRight - delta - widthFishka / 2,
                                        borderWidth,
                                        centerRight - delta - widthFishka / 2 + widthFishka,
                                        borderWidth + heightStack);
        }

        rectCells[26] = new RectF(width - throwOutX, borderWidth, width, height / 2);

        rectCells[27] = new RectF(width - throwOutX, height / 2, width, height - borderWidth);

        int i = 0;
        for(RectF r : rectCells) {
            if(r == null) continue;
            Log.d("ClassicDescBackground", "" + (i++) + " " + r.left);
        }
    }

    /**
     * Returns a cell's column centre; top-row cells fold onto their partner through 23 − no. E.g.
     * width 1500 and widthFishka 100 give cell 0 → 1375, 5 → 875, 6 → 625, 11 → 125.
     */
    public static int getXByNo(final int no) {
        int lNo = no;

        switch (lNo) {
            case BAR_OFFSET_WHITE:
            case BAR_OFFSET_BLACK:
            return width / 2;

            case THROW_OUT_OFFSET_WHITE:
            case THROW_OUT_OFFSET_BLACK:
            return width;

            default:

            if(lNo > 11) {
                lNo = 23 - lNo;
            }

            if(lNo > 5) {
                return (int) ((width / 4) + (8.5f - lNo) * widthFishka);
            } else {
                return (int) (width * 3 / 4f + (2.5f - lNo) * widthFishka);
            }
        }
    }

    /**
     * Returns the y centre of piece index in a stack of total on cell no. Point stacks grow from
     * the board edge inward, bar stacks away from the centre line, throw-out piles from the
     * borders; revertFlag mirrors to height − y.
     */
    public static float getYByNo(final int no, final int total, final int index, final boolean revertFlag) {
        int space = widthFishka;
        // Pieces sit widthFishka apart while they fit; otherwise they squeeze so the last ends
        // within heightStack, e.g. 321, 100 and 5 pieces give (321 − 100) / 4 = 55.
        if(total * widthFishka < heightStack) {
            space = widthFishka;
        } else {
            space = (heightStack - widthFishka) / (total - 1);
        }

        int y;

        switch (no) {
            case BAR_OFFSET_WHITE:
            y = (height / 2) + widthFishka / 2 + space * index;
            break;

            case BAR_OFFSET_BLACK:
            y = (height / 2) - widthFishka / 2 - space * index;
            break;

            case THROW_OUT_OFFSET_WHITE:
            y = borderWidth + widthFishka / 2 + space * index;
            break;

            case THROW_OUT_OFFSET_BLACK:
            y = (height - borderWidth) - widthFishka / 2 - space * index;
            break;

            default:
            if(no >= 24)  {
                y = 0;
            } else if(no >= 0 && no < 12) {
                y = height - (startFishkaY) - space * index;
            } else {
                y = (startFishkaY) + space * index;
            }
        }

        if(revertFlag) {
            return height - y;
        }
        return y;
    }

    /**
     * Returns the first rectCells index containing the point, or -1; flip mirrors y first.
     */
    public static int getTriangleCellNoByXY(float x, float y, boolean flip) {
        float lY = y;
        if(flip) {
            lY = height - y;
        }
        int i = 0;
        for(RectF r : rectCells) {
            if(r != null && r.contains(x,lY)) return i;
            i++;
        }
        return -1;
    }


    /**
     * Finds which stack of the player's colour a tap hits: colorNo 0 selects positive counts, any
     * other value negative. Each occupied point gets a rectangle from its base to the top piece
     * placed by getYByNo, and the first hit wins. Bars are tried afterwards, each only for its own
     * colour; -1 means no hit.
     */
    public static int findFishkaCellByClickXY(final int x, final int y, final int colorNo, final int[] desc, boolean revertFlag) {

        int player;
        int X;

        for(int i = 0; i < 24; i++) {
            player = colorNo == 0 ? 1 : -1;

            int cnt = player * desc[i];

            if(cnt <= 0) continue;

            X = getXByNo(i);

            // Stacks drawn in the bottom half; the top edge is kept at or below heightStack.
            if((i < 12 && !revertFlag) || (i >= 12 && i < 24 && revertFlag)) {
                tempRect.set(X - widthFishka / 2, Math.max(getYByNo(i, cnt, cnt - 1, revertFlag) - widthFishka / 2, heightStack), X + widthFishka / 2, height - (startFishkaY - widthFishka / 2));
            } else {
                tempRect.set(X - widthFishka / 2, startFishkaY - widthFishka / 2, X + widthFishka / 2, Math.max((getYByNo(i, cnt, cnt - 1, revertFlag) + widthFishka / 2), startFishkaY - widthFishka / 2));
            }

            if(tempRect.contains(x,y)) return i;
        }

        if(colorNo == 0 && desc[24] > 0) {
            float y1 = getYByNo(24, desc[24], 0, revertFlag);
            float y2 = getYByNo(24, desc[24],desc[24] - 1, revertFlag);
            // Which end piece lies higher depends on the bar and revertFlag, so the rectangle runs
            // from the smaller y to the larger, padded by one widthFishka.
            if(y1 > y2) {
                tempRect.set(width / 2 - widthFishka / 2, y2 - widthFishka, width / 2 + widthFishka / 2 , y1 + widthFishka);
            } else {
                tempRect.set(width / 2 - widthFishka / 2, y1 - widthFishka, width / 2 + widthFishka / 2 , y2 + widthFishka);
            }
            if(tempRect.contains(x,y)) return 24;
        }

        if(colorNo == 1 && desc[25] > 0) {
            float y1 = getYByNo(25, desc[25], 0, revertFlag);
            float y2 = getYByNo(25, desc[25], desc[25] - 1, revertFlag);
            if(y1 > y2) {
                tempRect.set(width / 2 - widthFishka / 2, y2 - widthFishka, width / 2 + widthFishka / 2 , y1 + widthFishka);
            } else {
                tempRect.set(width / 2 - widthFishka / 2, y1 - widthFishka, width / 2 + widthFishka / 2 , y2 + widthFishka);
            }
            if(tempRect.contains(x,y)) return 25;
        }

        return -1;
    }

    /**
     * Grades a finished game for colorNo by the other colour's pieces: colorNo 0 inspects negative
     * counts and index 27, colorNo 1 positive counts and 26. A piece on that pile gives Standard;
     * one on the bar or the six cells checked next gives Koks; all 15 on the other 18 cells give
     * Mars, or HomeMars when all 15 are on cells 0..5 (18..23); otherwise Standard.
     */
    public static WinType getGameResult(int[] desc, int colorNo) {
        if(colorNo == 0) {
            // blacks have already thrown out
            if(desc[27] > 0) {
                return WinType.Standard;
            }

            // blacks on bar, so...
            if(desc[25] > 0) {
                return WinType.Koks;
            }

            // blacks still on fields 18..23
            for(int i = 18; i < BAR_OFFSET_WHITE; i++) {
                if(desc[i] < 0) return WinType.Koks;
            }

            // blacks still on fields 0..17
            int res = 0;
            for(int i = 0; i < 18; i++) {
                if(desc[i] < 0) res -= desc[i];
            }
            // Example: 10 on cells 0..5 plus 5 on cell 12 sum to 15, but the second pass finds
            // only 10, so Mars.
            if(res == 15) {
                // blacks still on fields 0..5
                res = 0;
                for(int i = 0; i < 6; i++) {
                    if(desc[i] < 0) res -= desc[i];
                }

                if(res == 15) {
                    return WinType.HomeMars;
                } else {
                    return WinType.Mars;
                }
            }

        } else {
            // whites have already thrown out
            if(desc[26] > 0) {
                return WinType.Standard;
            }

            // whites on bar, so...
            if(desc[24] > 0) {
                return WinType.Koks;
            }

            // whites still on fields 0..5
            for(int i = 0; i < 6; i++) {
                if(desc[i] > 0) return WinType.Koks;
            }

            // whites still on fields 6..23
            int res = 0;
            for(int i = 6; i < 24; i++) {
                if(desc[i] > 0) res += desc[i];
            }
            if(res == 15) {
                // whites still on fields 18..23
                res = 0;
                for(int i = 18; i < 24; i++) {
                    if(desc[i] > 0) res += desc[i];
                }

                if(res == 15) {
                    return WinType.HomeMars;
                } else {
                    return WinType.Mars;
                }
            }
        }

        return WinType.Standard;
    }

    /**
     * Returns 1 when only positive counts remain on points and bars, 0 when only negative ones
     * remain, and -1 when both or neither are found.
     */
    public static int getWinner(int[] desc) {
        boolean foundWhite = desc[BAR_OFFSET_WHITE] > 0;
        boolean foundBlack = desc[BAR_OFFSET_BLACK] > 0;

        if(foundWhite && foundBlack) return -1;

        for(int i = 0; i < 24; i++) {

            if(desc[i] > 0) {// white
                foundWhite = true;
            } else if(desc[i] < 0) {
                foundBlack = true;
            }
            if(foundWhite && foundBlack) {
                return -1;
            }
        }

        return foundWhite ? 1 : (foundBlack ? 0 : -1) ;
    }

    /**
     * Cell i takes the negated count of cell 23 − i, bars swap, and the fill clears both throw-out
     * piles; e.g. ex_desc[0] = 2 becomes desc[23] = -2. desc must not be ex_desc, since the fill
     * would zero the input first.
     */
    public static void convertDescFromBlackToWhite(int[] ex_desc, int[] desc) {
        Arrays.fill(desc, 0);

        for(int i = 0; i < 24; i++) {
            desc[i] = - ex_desc[23 - i];
        }

        // swap the bars
        desc[BAR_OFFSET_BLACK] = ex_desc[BAR_OFFSET_WHITE];
        desc[BAR_OFFSET_WHITE] = ex_desc[BAR_OFFSET_BLACK];
    }

    /**
     * Returns a new array of the same length, leaving ex_desc untouched.
     */
    public static int[] reverseDesc(int[] ex_desc) {
        int [] res = new int[ex_desc.length];
        convertDescFromBlackToWhite(ex_desc, res);
        return res;
    }

    /**
     * Points map n to 23 − n and each bar or pile to the other colour's; other indices of 24 or
     * more throw IllegalArgumentException.
     */
    public static int invertCell(int no) {
        if(no < BAR_OFFSET_WHITE) {
            return 23 - no;
        } else {
            switch (no) {
                case BAR_OFFSET_WHITE:
                return BAR_OFFSET_BLACK;

                case BAR_OFFSET_BLACK:
                return BAR_OFFSET_WHITE;

                case THROW_OUT_OFFSET_WHITE:
                return THROW_OUT_OFFSET_BLACK;

                case THROW_OUT_OFFSET_BLACK:
                return THROW_OUT_OFFSET_WHITE;
            }

            throw new IllegalArgumentException("Cell must be in [0..25] range!");
        }
    }

    public static boolean isCellFromBottom(int cell) {
        return cell < 12;
    }
}
