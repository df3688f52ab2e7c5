/*
 * Stores the legal moves of a turn as a tree in which each step spans two levels: a node for the
 * from cell, then a child for the to cell. A path from head therefore spells a sequence of (from,
 * to) pairs. addMove(List) fills the tree, makeMove moves current down one step as the player
 * plays, and the query methods look only at the two levels below current. cancelMoves returns
 * current to head, and clear also drops every stored sequence.
 */
package org.zalvario.games.backgammon.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoveTree {
    public Node head;

    /**
     * The node reached by the moves made so far; it starts at head, and all availability checks
     * read below it.
     */
    public Node current;

    public static class Node {
        /**
         * -1 marks the head, which stands for no cell.
         */
        int cell;
        private List<Node> mNodes;

        public Node() {
            cell = -1;
        }

        public Node(int cell) {
            this.cell = cell;
        }

        /**
         * Created on first use, so leaf nodes never allocate a list.
         */
        private List<Node> getNodes() {
            if (mNodes == null) {
                mNodes = new ArrayList<>();
            }
            return mNodes;
        }

        /**
         * Reuses an existing child, so sequences with a common prefix share nodes: [3,5,5,7] and
         * [3,5,10,12] share the 3 and 5 nodes.
         */
        public Node getChildByCell(int cell) {
            Node node = findChildByCell(cell);
            if (node == null) {
                node = new Node(cell);
                getNodes().add(node);
            }
            return node;
        }

        public Node findChildByCell(int cell) {
            for (Node node : getNodes()) {
                if (cell == node.cell) {
                    return node;
                }
            }
            return null;
        }

        /**
         * Equality and hash use only cell, ignoring children and depth.
         */
        @Override
        public int hashCode() {
            return cell;
        }

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            if (object == this) {
                return true;
            }
            if (object instanceof Node) {
                return ((Node)object).cell == cell;
            }
            return false;
        }
    }

    public MoveTree() {
        head = current = new Node();
    }

    public Node addMove(Node node, int from, int to) {
        return node.getChildByCell(from)
                .getChildByCell(to);
    }

    /**
     * move is a flat list of pairs and must have an even length; an odd length fails on
     * move.get(index + 1). The local current shadows the field, so the field is not moved.
     */
    public void addMove(List<Integer> move) {
        Node current = head;
        for (int index = 0; index < move.size(); index+=2) {
            int from = move.get(index);
            int to = move.get(index+1);
            current = addMove(current, from, to);
        }
    }

    public boolean isCellAvailable(int from, int to) {
        Node node = current.findChildByCell(from);
        if (node == null) {
            return false;
        }
        return node.findChildByCell(to) != null;
    }

    /**
     * True if to is reachable from any from cell at the current step.
     */
    public boolean isCellAvailableTo(int to) {
        for (Node n : current.getNodes()) {
            for (Node n2 : n.getNodes()) {
                if (to == n2.cell) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAnyMovesAvailable() {
        return current.getNodes().size()>0;
    }

    /**
     * Advances only when both from and to are found; otherwise current is left unchanged.
     */
    public boolean makeMove(int from, int to) {
        Node node = current.findChildByCell(from);
        if (node == null) {
            return false;
        }
        node = node.findChildByCell(to);
        if (node == null) {
            return false;
        }
        current = node;
        return true;
    }

    public void cancelMoves() {
        current = head;
    }

    /**
     * Dropping head's children discards the whole tree, because every stored node hangs below
     * head.
     */
    public void clear() {
        head.getNodes().clear();
        current = head;
    }

    /**
     * Returns an empty set when from is not a legal start at the current step.
     */
    public Set<Integer> getAvailableFrom(int cell) {
        Set<Integer> results = new HashSet<>();
        Node n = current.findChildByCell(cell);
        if (n != null) {
            for (Node n2 : n.getNodes()) {
                results.add(n2.cell);
            }
        }
        return results;
    }

    public Set<Integer> getAllAvailable() {
        Set<Integer> results = new HashSet<>();
        for (Node n : current.getNodes()) {
            for (Node n2 : n.getNodes()) {
                results.add(n2.cell);
            }
        }
        return results;
    }
}
