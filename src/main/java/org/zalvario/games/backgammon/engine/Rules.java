package org.zalvario.games.backgammon.engine;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.zalvario.games.backgammon.Desc;
import org.zalvario.games.backgammon.Move;
import org.zalvario.games.backgammon.settings.PreferenceUtils;

/**
 * Move generation and the bot. The board is always seen from white's side: white moves from cell 0
 * toward 23, enters from its bar 24 and bears off to 26.
 */
public class Rules {

    private static Random random = new Random();

    private static boolean blocking;

    public static void initRandom(Context context) {
        random.setSeed(System.nanoTime());
    }

    /**
     * Every legal whole turn, 8 ints an option: up to four (from, to) pairs, a shorter one padded
     * with (0, 0). Empty when there is no move.
     */
    private static int[] getAllMoves(int[] moves, int[] dices) {
        List<List<Integer>> options = getOptions(moves, dices);
        int[] result = new int[options.size() * 8];
        for (int i = 0; i < options.size(); i++) {
            for (int k = 0; k < options.get(i).size(); k++) {
                result[i * 8 + k] = options.get(i).get(k);
            }
        }
        return result;
    }

    /**
     * 1 forbids leaving six points in a row, each held by two or more white checkers, while no black
     * checker has passed them; 0 plays plain backgammon.
     */
    public static void setBlockingRule(int mode) {
        blocking = mode != 0;
    }

    /**
     * One legal option as (from, to) pairs, or null when there is no move. Normal picks at random;
     * Hard plays the option that Move.calcPoint ranks first, in Move's cells (white's cell c is its
     * cell 24 - c, moving toward cell 1).
     */
    private static int[] getBotMove(int[] moves, int[] dices, boolean hard) {
        List<List<Integer>> options = getOptions(moves, dices);
        if (options.isEmpty()) {
            return null;
        }
        List<Integer> option = options.get(random.nextInt(options.size()));
        if (hard) {
            // calcPoint compares with the position in Desc before the move.
            toCells(moves, Desc.cellsCountWhite, Desc.cellsCountBlack);
            Desc.currentColor = Desc.WHITE;
            Move best = null;
            for (List<Integer> candidate : options) {
                int[] desc = moves.clone();
                for (int k = 0; k < candidate.size(); k += 2) {
                    move(desc, candidate.get(k), candidate.get(k + 1));
                }
                Move move = new Move();
                toCells(desc, move.whitecells, move.blackcells);
                move.barwhites = desc[24];
                move.barblacks = desc[25];
                move.calcPoint();
                if (best == null || move.compareTo(best) < 0) {
                    best = move;
                    option = candidate;
                }
            }
        }
        int[] result = new int[option.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = option.get(k);
        }
        return result;
    }

    /**
     * Always on, so every call logs its full input and result arrays.
     */
    public static final boolean LOG = true;

    public static final String TAG = "Rules";

    public static int[] getAllMovesAvailable(int[] moves, int[] dices) {
        if (LOG) {
            Log.d(TAG, "get moves:" + Arrays.toString(moves) + "  dices:" + Arrays.toString(dices));
        }
        int[] result = getAllMoves(moves, dices);
        if (LOG) {
            Log.d(TAG, "available moves:" + Arrays.toString(result));
        }
        return result;
    }

    public static int[] getBotMoves(int[] moves, int[] dices, PreferenceUtils.LevelAI mode) {
        if (LOG) {
            Log.d(TAG, "get bot moves:" + Arrays.toString(moves) + "  dices:" + Arrays.toString(dices));
        }
        // Only Hard maps to true, and every other level gets the non-hard bot.
        int[] result = getBotMove(moves, dices, mode == PreferenceUtils.LevelAI.Hard);
        if (LOG) {
            Log.d(TAG, "bot moves:" + Arrays.toString(result));
        }
        return result;
    }

    private static void toCells(int[] desc, int[] whites, int[] blacks) {
        for (int i = 0; i < 24; i++) {
            whites[23 - i] = Math.max(desc[i], 0);
            blacks[23 - i] = Math.max(-desc[i], 0);
        }
    }

    /**
     * The distinct sequences that play the most dice, then the most pips (the larger die when only
     * one can be played), leaving no forbidden block.
     */
    private static List<List<Integer>> getOptions(int[] desc, int[] dices) {
        Set<List<Integer>> found = new LinkedHashSet<>();
        search(desc, dices, new ArrayList<Integer>(), 0, found, new int[1]);
        return new ArrayList<>(found);
    }

    private static void search(int[] desc, int[] dices, List<Integer> path, int pips, Set<List<Integer>> found, int[] best) {
        if (!path.isEmpty() && !(blocking && isBlocked(desc))) {
            int key = path.size() * 100 + pips;
            if (key > best[0]) {
                best[0] = key;
                found.clear();
            }
            if (key == best[0]) {
                found.add(new ArrayList<>(path));
            }
        }
        for (int i = 0; i < dices.length; i++) {
            int die = dices[i];
            // Equal dice stand side by side, so each value is tried once.
            if (die == 0 || (i > 0 && die == dices[i - 1])) {
                continue;
            }
            int[] rest = dices.clone();
            rest[i] = 0;
            for (int from = 0; from < 25; from++) {
                int to = getTarget(desc, from, die);
                if (to >= 0) {
                    int[] next = desc.clone();
                    move(next, from, to);
                    path.add(from);
                    path.add(to);
                    search(next, rest, path, pips + die, found, best);
                    path.remove(path.size() - 1);
                    path.remove(path.size() - 1);
                }
            }
        }
    }

    /**
     * Where a white checker on from lands with die: a point, 26 when borne off, -1 when it cannot
     * move.
     */
    private static int getTarget(int[] desc, int from, int die) {
        if (desc[from] <= 0 || (desc[24] > 0) != (from == 24)) {
            return -1;
        }
        int to = from == 24 ? die - 1 : from + die;
        if (to < 24) {
            return desc[to] < -1 ? -1 : to;
        }
        // Bearing off needs every checker at home; a higher die only from the highest point.
        for (int i = 0; i < (to > 24 ? from : 18); i++) {
            if (desc[i] > 0) {
                return -1;
            }
        }
        return 26;
    }

    private static void move(int[] desc, int from, int to) {
        desc[from]--;
        if (to < 24 && desc[to] == -1) {
            desc[to] = 0;
            desc[25]++;
        }
        desc[to]++;
    }

    private static boolean isBlocked(int[] desc) {
        for (int p = 0, run = 0; p < 24; p++) {
            run = desc[p] > 1 ? run + 1 : 0;
            if (run == 6) {
                for (int i = 0; i < p - 5; i++) {
                    if (desc[i] < 0) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
