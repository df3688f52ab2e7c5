/*
 * Scores one candidate board position for the computer player: whitecells/blackcells hold checker
 * counts per cell, the bar counts, color and dices must be set first, and then calcPoint derives
 * the borne-off counts and sums strike, block, blot-penalty, race and home terms into points. The
 * penalty helpers also fold each blot's hit probability into chanceToBeOut, which calcPoint then
 * weighs against the opponent's blocked cells. compareTo sorts higher points first. cellsfrom and
 * cellsto record the steps as parallel lists for the two string formatters.
 */
package org.zalvario.games.backgammon;

import java.util.ArrayList;
import java.util.Arrays;

public class Move implements Comparable<Move> {
    public int[] whitecells = new int[24];
    public int[] blackcells = new int[24];
    public float points = 0;
    public int barwhites;
    public int barblacks;
    public int outwhite;
    public int outblack;
    public int color;
    public int cellfrom;
    public int cellto;
    public int dice;
    public int totalDices;
    public float strikePoints;
    public float blockPoints;
    public float riskBlockPoints;
    public float posibilityBlockPoints;
    public float penaltyPoints;
    public float outPoints;
    public float homePosPoints;
    public boolean canbeOut;
    /**
     * Indexed by distance in cells (1..24, index 0 is 0) and read as the chance that the opponent
     * covers that distance; sumChances2dices combines entries as independent chances.
     */
    public static final float[] chance_2dices = new float[]{0, 0.305f, 0.333f, 0.360f, 0.412f, 0.412f, 0.461f, 0.155f, 0.155f, 0.131f, 0.081f, 0.054f, 0.054f, 0, 0, 0.027f, 0.027f, 0, 0.027f, 0, 0.027f, 0, 0, 0, 0.027f};
    /**
     * Indexed by a count of blocked cells, 0..6, and used as the values of riskBlockPoints and
     * posibilityBlockPoints.
     */
    public static final float[] block_chance = new float[]{0, 0.239f, 1, 3, 7, 20, 100};
    /**
     * Indexed by blockPoints (0..6); with exactly one opponent checker on the bar, a blot's hit
     * chance is multiplied by this entry.
     */
    public static final float[] chance_pass_lock = new float[]{1, 0.972f, 0.889f, 0.750f, 0.5555f, 0.305f, 0};
    /**
     * Starts at 0 and grows through addToChanceBeOut as each penalized blot is scored.
     */
    public float chanceToBeOut = 0;
    public int dices = 0;
    public ArrayList<Integer> cellsfrom = new ArrayList<Integer>();
    public ArrayList<Integer> cellsto = new ArrayList<Integer>();
    public ArrayList<Integer> eaten = new ArrayList<Integer>();
    public static final float AVR_DICE = 8.6f;
    /**
     * Copies the first white.length entries; an array longer than 24 throws
     * ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining cells unchanged.
     */
    public void setWhite(int[] white) {
        for (int i = 0; i < white.length; i++) {
            this.whitecells[i] = white[i];
        }
    }

    public void setBlack(int[] black) {
        for (int i = 0; i < black.length; i++) {
            this.blackcells[i] = black[i];
        }
    }
	@Override
	public String toString() {
		return Arrays.toString(whitecells)+"//"+Arrays.toString(blackcells);
	}
    /**
     * canbeOut picks between contact scoring (blocks and risk) and race scoring (borne-off
     * checkers and home bonus); calcPenalty must run after blockPoints is set because the penalty
     * helpers read it.
     */
    public void calcPoint() {
        int fishkas = 0;
        for (int i = 0; i < whitecells.length; i++) {
            fishkas += whitecells[i];
        }
        // Each side has 15 checkers, so those neither on board nor on the bar are borne off: 12 on
        // board and 1 on the bar give outwhite 2.
        outwhite = 15 - fishkas - barwhites;
        fishkas = 0;
        for (int i = 0; i < blackcells.length; i++) {
            fishkas += blackcells[i];
        }
        outblack = 15 - fishkas - barblacks;

        strikePoints = calcStrikePoints();
        canbeOut = getPosibilityOfOut();
        if (canbeOut) {
            blockPoints = calcBlockPoints();
            riskBlockPoints = block_chance[getenemyBlock()];
            // blockPoints is a count from 0 to 6, so the cast always yields a valid index into
            // block_chance.
            posibilityBlockPoints = block_chance[(int) blockPoints];
            outPoints = 0;
            homePosPoints = 0;
        } else {
            blockPoints = 0;
            riskBlockPoints = 0;
            posibilityBlockPoints = 0;
            if (color == 0) {
                outPoints = outwhite * 0.5f;
            } else {
                outPoints = outblack * 0.5f;
            }
            homePosPoints = calcHomePoints();
        }
        penaltyPoints = calcPenalty();

        points = strikePoints + blockPoints * 2 - penaltyPoints;
        // The risk term applies only when at least one blot was penalized, since chanceToBeOut
        // grows only then.
        if (penaltyPoints>0) {
            points -= chanceToBeOut*riskBlockPoints;
        }

        if (color == 0) {
            if (barblacks > 0) {
                points += posibilityBlockPoints;
            }
        } else {
            if (barwhites > 0) {
                points += posibilityBlockPoints;
            }
        }
        points += outPoints;
        points += homePosPoints;
        // Weighting dices by 10000 makes the number of dice used outweigh every other term, so a
        // move using two dice outranks one using one.
        points += dices*10000;

        // compareTo truncates the difference to int, so scaling keeps small differences: 0.3 apart
        // becomes 30 rather than 0.
        points = points * 100;
    }

    /**
     * Returns true while contact remains: the opponent has checkers on the bar, or for white any
     * black checker sits below white's highest occupied index (for black, any white above black's
     * lowest occupied index). With no own checkers, startPos stays -1 and the white scan is empty.
     */
    private boolean getPosibilityOfOut() {
        boolean result = true;
        int startPos = -1;
        if (color == 0) {
            if (barblacks > 0) {
                return result;
            }
            for (int i = 23; i >= 0; i--) {
                if (whitecells[i] > 0) {
                    startPos = i;
                    break;
                }
            }
            for (int j = 0; j < startPos; j++) {
                if (blackcells[j] > 0) {
                    return result;
                }
            }
        } else {
            if (barwhites > 0) {
                return result;
            }
            for (int i = 0; i < 24; i++) {
                if (blackcells[i] > 0) {
                    startPos = i;
                    break;
                }
            }
            for (int j = 23; j > startPos; j--) {
                if (whitecells[j] > 0) {
                    return result;
                }
            }
        }
        return false;
    }

    /**
     * Counts cells holding two or more opponent checkers in the opponent's six-cell blocking zone,
     * the mirror of calcBlockPoints.
     */
    private int getenemyBlock() {
        int sum = 0;
        if (color == 1) {
            for (int i = 0; i < 6; i++) {
                if (whitecells[i] > 1) {
                    sum++;
                }
            }
        } else {
            for (int i = 18; i < 24; i++) {
                if (blackcells[i] > 1) {
                    sum++;
                }
            }
        }
        return sum;
    }

    /**
     * Weights white checkers by 24 - index: one white at index 20 gives 4.
     */
    public static int getWhiteValue(int[] whites) {
        int sum = 0;
        for (int i = 0; i < whites.length; i++) {
            sum += (24 - i) * whites[i];
        }
        return sum;
    }

    /**
     * Weights black checkers by index + 1: one black at index 9 gives 10.
     */
    public static int getBlackValue(int[] blackes) {
        int sum = 0;
        for (int i = 0; i < blackes.length; i++) {
            sum += (i + 1) * blackes[i];
        }
        return sum;
    }

    /**
     * Higher points sort first; the int cast drops fractions of the difference, which calcPoint's
     * scaling by 100 reduces.
     */
    @Override
    public int compareTo(Move another) {
        return (int) (another.points - this.points);
    }

    /**
     * Reads cellsto at each index of cellsfrom, so both lists must have equal length.
     */
    public String getFromToStr() {
        StringBuffer strb = new StringBuffer();
        for (int i = 0; i < cellsfrom.size(); i++) {
            strb.append("  " + String.valueOf(cellsfrom.get(i)) + ">>" + String.valueOf(cellsto.get(i)) + "\\//"+dices);
        }

        return strb.toString();
    }

    /**
     * Compares only the two cell arrays; bar, borne-off counts, points and move lists are ignored.
     */
    public boolean equals(Move anotherMove) {
        for (int i = 0; i < whitecells.length; i++) {
            if (whitecells[i] != anotherMove.whitecells[i]) {
                return false;
            }
        }
        for (int i = 0; i < blackcells.length; i++) {
            if (blackcells[i] != anotherMove.blackcells[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removing an opponent checker lowers its weighted value, so a hit black checker at index 9
     * scores 10 against Desc.cellsCountBlack.
     */
    private int calcStrikePoints() {
        if (color == 0) {
            return getBlackValue(Desc.cellsCountBlack) - getBlackValue(blackcells);
        } else {
            return getWhiteValue(Desc.cellsCountWhite) - getWhiteValue(whitecells);
        }
    }

    private int calcBlockPoints() {
        int sum = 0;
        if (color == 0) {
            for (int i = 0; i < 6; i++) {
                if (whitecells[i] > 1) {
                    sum++;
                }
            }
        } else {
            for (int i = 18; i < 24; i++) {
                if (blackcells[i] > 1) {
                    sum++;
                }
            }
        }
        return sum;
    }

    /**
     * Once an enemy checker is found on the bar or behind a blot, the flag stays true; scanning in
     * this order, every later blot also has that enemy behind it.
     */
    private float calcPenalty() {
        float sum = 0;
        boolean isEnemyBefore = false;
        if (color == 0) {
            isEnemyBefore = barblacks != 0;
            for (int i = 0; i < whitecells.length; i++) {
                if (whitecells[i] == 1) {
                    if (!isEnemyBefore) {
                        isEnemyBefore = isBlackBefore(i);
                    }
                    if (isEnemyBefore) {
                        sum += getPenaltyWhite(i);
                    }
                }
            }
        } else {
            isEnemyBefore = barwhites != 0;
            for (int i = 0; i < blackcells.length; i++) {
                if (blackcells[i] == 1) {
                    if (!isEnemyBefore) {
                        isEnemyBefore = isWhiteBefore(i);
                    }
                    if (isEnemyBefore) {
                        sum += getPenaltyBlack(i);
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Collects the black sources that can reach the blot at pos (the bar as position 0, a black at
     * index i as i + 1) and scales the combined hit chance by the blot's weight 24 - pos. Example:
     * blot at 7, one black at 2, range 8 - 3 = 5, chance 0.412, penalty 17 * 0.412 = 7.004.
     */
    private float getPenaltyWhite(int pos) {
        float penalty = 0;
        if (barblacks > 0 && blockPoints == 6) {
            return penalty;
        }

        ArrayList<Integer> blacksBefore = new ArrayList<Integer>();
        if (barblacks > 0) {
            blacksBefore.add(0);
        }
        for (int i = 0; i < pos; i++) {
            if (blackcells[i] > 0) {
                blacksBefore.add(i + 1);
            }
        }
        float chanceOut = 1;
        // With two or more blacks on the bar they must enter first, so only blots in cells 0..5
        // are penalized, at entry distance pos + 1.
        if (barblacks > 1) {
            if (pos <= 5) {
                addToChanceBeOut(chance_2dices[pos + 1]);
                penalty = (24 - pos) * chance_2dices[pos + 1];
            }
            return penalty;
        } else if (barblacks > 0) {
            if (pos < 6) {
                return (24 - pos) * chance_2dices[pos + 1];
            }
            chanceOut = chance_pass_lock[(int) blockPoints];
        }
        int[] ranges = new int[blacksBefore.size()];
        for (int i = 0; i < blacksBefore.size(); i++) {
            ranges[i] = pos + 1 - blacksBefore.get(i);
        }
        float chancebeout = sumChances2dices(ranges) * chanceOut;
        addToChanceBeOut(chancebeout);
        penalty += (24 - pos) * chancebeout;
        return penalty;
    }

    /**
     * Mirrors getPenaltyWhite: the bar counts as position 25, a white at index i as i + 1, and
     * range is source - pos - 1, so a white at index 14 reaches a blot at 10 with range 4; the
     * weight is pos + 1.
     */
    private float getPenaltyBlack(int pos) {
        float penalty = 0;
        if (barwhites > 0 && blockPoints == 6) {
            return penalty;
        }
        float chancebeout;


        ArrayList<Integer> whitesBefore = new ArrayList<Integer>();
        if (barwhites > 0) {
            whitesBefore.add(25);
        }

        for (int i = pos + 1; i < 24; i++) {
            if (whitecells[i] > 0) {
                whitesBefore.add(i + 1);
            }
        }
        if (barwhites > 1) {
            if (pos >= 18) {
                chancebeout = chance_2dices[24 - pos];
                addToChanceBeOut(chancebeout);
                penalty = (pos + 1) * chancebeout;
            }
            return penalty;
        }
        float chanceOut = 1;
        if (barwhites > 0) {
            if (pos > 17) {
                chanceOut = chance_2dices[24 - pos];
                addToChanceBeOut(chanceOut);
                return (pos + 1) * chance_2dices[24 - pos];
            }
            chanceOut = chance_pass_lock[(int) blockPoints];
        }
        int[] ranges = new int[whitesBefore.size()];
        for (int i = 0; i < whitesBefore.size(); i++) {
            ranges[i] = whitesBefore.get(i) - pos - 1;
        }
        chancebeout = sumChances2dices(ranges) * chanceOut;
        addToChanceBeOut(chancebeout);
        penalty += (pos + 1) * chancebeout;
        return penalty;

    }

    private boolean isBlackBefore(int pos) {
        for (int i = 0; i < pos; i++) {
            if (blackcells[i] > 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isWhiteBefore(int pos) {
        for (int i = pos + 1; i < 24; i++) {
            if (whitecells[i] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 minus the product of miss chances over ranges in 1..24; others are skipped, so an
     * empty array yields 0. Ranges {1, 2}: 1 - 0.695 * 0.667 ≈ 0.536.
     */
    private float sumChances2dices(int[] ranges) {
        float sumPosibility = 1;
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i] > 0 && ranges[i] < 25) {
                sumPosibility *= 1 - chance_2dices[ranges[i]];
            }
        }
        return 1 - sumPosibility;
    }

    /**
     * Formats each step as "from>to;"; with no steps it returns ";".
     */
    public String toStrings() {
        StringBuffer sb = new StringBuffer();

        if (cellsfrom.size() > 0) {
            for (int i = 0; i < cellsfrom.size(); i++) {
                sb.append(String.valueOf(cellsfrom.get(i)) + ">" + String.valueOf(cellsto.get(i)) + ";");
            }
            return sb.toString();
        } else {
            return ";";
        }
    }

    /**
     * Only for white, and only when Desc.isAllFishkaInHouse holds: each occupied cell 0..5 adds
     * 0.2, and each empty one adds 0.2 per occupied black cell in 18..23. Four occupied, two
     * empty, three black cells: 0.8 + 2 * 0.6 = 2.0.
     */
    private float calcHomePoints() {
        if (!Desc.isAllFishkaInHouse(whitecells, blackcells, barwhites, barblacks)) {
            return 0;
        }
        float sum = 0;
        if (color == 0) {
            for (int i = 0; i < 6; i++) {
                if (whitecells[i] > 0) {
                    sum += 0.2f;
                } else {
                    for (int j = 18; j < 24; j++) {
                        if (blackcells[j] > 0) {
                            sum += 0.2f;
                        }
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Combines as independent events: from 0, adding 0.3 twice gives 1 - 0.7 * 0.7 = 0.51.
     */
    private void addToChanceBeOut(float c) {
        chanceToBeOut = 1 - ((1 - chanceToBeOut) * (1 - c));
    }
}
