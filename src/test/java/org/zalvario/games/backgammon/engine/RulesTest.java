/*
 * Checks Rules.getAllMovesAvailable and Rules.getBotMoves on hand-built 28-cell boards. The
 * generator returns one flat int array with eight ints per option, read as up to four (from, to)
 * pairs. options() turns that array into lists and fails on any repeated option, so each test
 * compares whole turns. The blocking rule is static state in Rules, which is why it is switched
 * off before and after every test.
 */
package org.zalvario.games.backgammon.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvario.games.backgammon.settings.PreferenceUtils.LevelAI;
import org.zalvario.games.backgammon.utils.DescUtils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    @After
    public void plainRules() {
        Rules.setBlockingRule(0);
    }

    /** Board from (cell, count) pairs; black counts are negative. */
    private static int[] board(int... cellCounts) {
        // Cells not named stay 0, so a board lists only the occupied points.
        int[] desc = new int[28];
        for (int i = 0; i < cellCounts.length; i += 2) {
            desc[cellCounts[i]] = cellCounts[i + 1];
        }
        return desc;
    }

    /** The options as lists of (from, to) pairs, checked to be distinct. */
    private static List<List<Integer>> options(int[] desc, int... dices) {
        int[] raw = Rules.getAllMovesAvailable(desc, dices);
        List<List<Integer>> result = new ArrayList<>();
        // A null result reads as no options. The step of 8 assumes the array length is a multiple
        // of 8.
        for (int i = 0; raw != null && i < raw.length; i += 8) {
            List<Integer> option = new ArrayList<>();
            // A (0, 0) pair ends an option early, so a two-move turn reads as just two pairs.
            for (int k = i; k < i + 8 && !(raw[k] == 0 && raw[k + 1] == 0); k += 2) {
                option.add(raw[k]);
                option.add(raw[k + 1]);
            }
            assertFalse("duplicate " + option, result.contains(option));
            result.add(option);
        }
        return result;
    }

    private static void assertPairs(List<List<Integer>> options, int pairs) {
        assertFalse(options.isEmpty());
        for (List<Integer> option : options) {
            assertEquals(option.toString(), pairs * 2, option.size());
        }
    }

    private static boolean anyStartsWith(List<List<Integer>> options, int from, int to) {
        for (List<Integer> option : options) {
            if (option.get(0) == from && option.get(1) == to) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openingOptionsAreWholeTurnsInEveryOrder() {
        List<List<Integer>> options = options(DescUtils.START_DESC, 3, 1, 0, 0);
        assertPairs(options, 2);
        assertTrue(options.contains(Arrays.asList(16, 19, 18, 19)));
        assertTrue(options.contains(Arrays.asList(18, 19, 16, 19)));
        // Options include both orders of the same two moves, and both moves made by one checker: 0
        // to 1, then 1 to 4.
        assertTrue(options.contains(Arrays.asList(0, 1, 1, 4)));
        options = options(DescUtils.START_DESC, 6, 6, 6, 6);
        assertPairs(options, 4);
        assertTrue(options.contains(Arrays.asList(0, 6, 0, 6, 11, 17, 11, 17)));
        // Black's five checkers on 5 close the point.
        assertFalse(anyStartsWith(options(DescUtils.START_DESC, 5, 5, 5, 5), 0, 5));
    }

    @Test
    public void barEntryComesFirstAndClosedBoardPasses() {
        // The white checker on 24 must move before the two on 10, and entering with the 4 onto 3
        // is shut by black's pair there.
        List<List<Integer>> options = options(board(24, 1, 10, 2, 3, -2), 4, 2, 0, 0);
        assertPairs(options, 2);
        for (List<Integer> option : options) {
            assertEquals(24, (int) option.get(0));
            assertFalse(option.get(1) == 3);
        }
        int[] closed = board(24, 1, 10, 2, 0, -2, 1, -2, 2, -2, 3, -2, 4, -2, 5, -2);
        // Black holds 0 through 5 with two checkers each, so neither the 6 nor the 1 brings the
        // checker on 24 in. The bot then returns null at any level.
        assertTrue(options(closed, 6, 1, 0, 0).isEmpty());
        assertNull(Rules.getBotMoves(closed, new int[] {6, 1, 0, 0}, LevelAI.Normal));
        assertNull(Rules.getBotMoves(closed, new int[] {3, 3, 3, 3}, LevelAI.Hard));
    }

    @Test
    public void loneCheckerIsHitAndThePointTaken() {
        // Moving on from 3 needs the hit to have made the point white's.
        List<List<Integer>> options = options(board(0, 1, 3, -1, 20, -2), 3, 3, 3, 3);
        // With one white checker, all four 3s chain: 0 to 3 hits the lone black checker, then the
        // checker goes on to 6, 9 and 12.
        assertEquals(Arrays.asList(Arrays.asList(0, 3, 3, 6, 6, 9, 9, 12)), options);
    }

    @Test
    public void bearingOff() {
        // Not while a checker is outside home; once it is home, the exact die bears off.
        List<List<Integer>> options = options(board(17, 1, 20, 2), 6, 4, 0, 0);
        // The checker on 17 is outside home, so 20 may not bear off first. After 17 to 23 with the
        // 6, the 4 takes 20 exactly to 26.
        assertFalse(anyStartsWith(options, 20, 26));
        assertTrue(options.contains(Arrays.asList(17, 23, 20, 26)));
        // A higher die bears off only from the highest point.
        options = options(board(19, 1, 22, 1), 6, 1, 0, 0);
        assertPairs(options, 2);
        assertFalse(anyStartsWith(options, 22, 26));
        // With checkers on 19 and 22, the 6 may bear off from 19, the one farthest from off, but
        // not from 22. After 19 to 20 with the 1, 20 is farthest back and the 6 takes it off.
        assertTrue(options.contains(Arrays.asList(19, 26, 22, 23)));
        assertTrue(options.contains(Arrays.asList(19, 20, 20, 26)));
    }

    /**
     * Against black's pair on 11, 6-1 leaves one whole turn: 10 to 16 to 17. Against black's pair
     * on 21, both 10 to 16 to 21 and 10 to 15 to 21 are shut, so only one die plays, and it must
     * be the 6.
     */
    @Test
    public void mustPlayBothDiceOrTheLarger() {
        // The 1 is playable only after the 6, so the 6 alone is no whole turn.
        assertEquals(Arrays.asList(Arrays.asList(10, 16, 16, 17)),
                options(board(10, 1, 11, -2), 6, 1, 0, 0));
        // Either die alone, never both: the larger one.
        assertEquals(Arrays.asList(Arrays.asList(10, 16)),
                options(board(10, 1, 21, -2), 6, 5, 0, 0));
    }

    @Test
    public void blockingRuleForbidsSixPointsNoOpponentHasPassed() {
        // Playing 7 to 9 and 8 to 9 with 2-1 gives white two checkers on each point from 9 through
        // 14, six in a row, while every black checker sits on 20 or 23.
        int[] desc = board(0, 3, 7, 1, 8, 1, 10, 2, 11, 2, 12, 2, 13, 2, 14, 2, 20, -13, 23, -2);
        List<Integer> prime = Arrays.asList(7, 9, 8, 9);
        assertTrue(options(desc, 2, 1, 0, 0).contains(prime));
        Rules.setBlockingRule(1);
        List<List<Integer>> options = options(desc, 2, 1, 0, 0);
        assertPairs(options, 2);
        assertFalse(options.contains(prime));
        // Moving one black checker from 20 to 3, past those six points, makes the same play legal
        // again under the rule.
        desc[20] = -12;
        desc[3] = -1;
        assertTrue(options(desc, 2, 1, 0, 0).contains(prime));
    }

    @Test
    public void botPlaysALegalOption() {
        List<List<Integer>> options = options(DescUtils.START_DESC, 3, 1, 0, 0);
        for (LevelAI level : LevelAI.values()) {
            int[] move = Rules.getBotMoves(DescUtils.START_DESC, new int[] {3, 1, 0, 0}, level);
            List<Integer> option = new ArrayList<>();
            // Each level's move is read as the same flat pairs and must match one generated option
            // exactly.
            for (int value : move) {
                option.add(value);
            }
            assertTrue(level + " " + option, options.contains(option));
        }
        // Hard ranks by the Move evaluator: the book plays 8/5 6/5 and 24/18(2) 13/7(2).
        int[] hard = Rules.getBotMoves(DescUtils.START_DESC, new int[] {3, 1, 0, 0}, LevelAI.Hard);
        // Both 3-1 moves must land on 19, whichever order Hard picks.
        assertEquals(Arrays.asList(19, 19), Arrays.asList(hard[1], hard[3]));
        hard = Rules.getBotMoves(DescUtils.START_DESC, new int[] {6, 6, 6, 6}, LevelAI.Hard);
        // Sorting removes the order of the pairs, leaving two checkers moved 0 to 6 and two moved
        // 11 to 17.
        Arrays.sort(hard);
        assertEquals("[0, 0, 6, 6, 11, 11, 17, 17]", Arrays.toString(hard));
    }
}
