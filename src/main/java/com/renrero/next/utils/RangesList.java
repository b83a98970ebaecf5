/*
 * Stores inclusive long ranges as a doubly linked chain starting at head. addRange walks the chain
 * once, growing or inserting a range for each endpoint, then joins the range holding from with the
 * range holding to so the span between them becomes one range. Iteration follows next links from
 * head, and size counts by iterating, so it takes time linear in the number of ranges.
 */
package com.renrero.next.utils;

import java.util.Iterator;

public final class RangesList implements Iterable<RangesList.Range> {
    private Range head = null;

    public RangesList() {
    }

    public final void clear() {
        head = null;
    }

    public final void addRange(long from, long to) {
        // Equal endpoints are accepted and add a single value.
        if (from > to)
            throw new IllegalArgumentException("from > to");
        if (head == null) {
            head = new Range(from, to);
            return;
        }
        Range head = this.head;
        Range left = null, right = null;
        for (Range c = head; c != null; c = c.getNext()) {
            // left becomes the range holding from: one containing it or adjacent by one is
            // widened, otherwise a one-value range is inserted before the first range starting
            // after it.
            if (left == null) {
                if (c.contains(from)
                        || from + 1 == c.start
                        || from - 1 == c.end) {
                    c.start = Math.min(c.start, from);
                    c.end = Math.max(c.end, from);
                    left = c;
                } else if (from < c.start) {
                    left = new Range(from, from);
                    Range p = c.prev;
                    c.linkTo(this, left);
                    if (left != null)
                        left.linkTo(this, p);
                }
            }
            if (right == null) {
                // The endpoint to is left for the next range when that range contains or touches
                // it, so it lands in the furthest matching range.
                if (c.getNext() != null && (c.getNext().contains(to)
                        || to + 1 == c.getNext().start
                        || to - 1 == c.getNext().end)) {
                    // the next range will take the end point
                } else if (c.contains(to)
                        || to + 1 == c.start
                        || to - 1 == c.end) {
                    c.start = Math.min(c.start, to);
                    c.end = Math.max(c.end, to);
                    right = c;
                } else if (to < c.start) {
                    right = new Range(to, to);
                    Range p = c.prev;
                    c.linkTo(this, right);
                    if (right != null)
                        right.linkTo(this, p);
                }
            }
            // Reaching the tail with to still unplaced appends a new range; if from was also
            // unplaced it covers the whole span from..to.
            if (c.getNext() == null && right == null) {
                c.next = right = new Range(left == null ? from : to, to);
                if (right != null)
                    right.prev = c;
                break;
            }
        }
        // Example: on {[1,2],[10,12]}, addRange(3,9) widens [1,2] to [1,3] as left and [10,12] to
        // [9,12] as right; this step sets left to [1,12] and unlinks right and any ranges between,
        // giving {[1,12]}.
        if (left != null && right != null && left != right) {
            left.end = right.end;
            left.next = right.next;
            if (right.next != null)
                right.next.prev = left;
        }
    }

    public final int size() {
        if (head == null)
            return 0;
        int i = 0;
        for (Object ignore : this)
            i++;
        return i;
    }

    @Override
    public final Iterator<Range> iterator() {
        return new RangesListIterator(this);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Range r : this) {
            sb.append('[')
                    .append(r.start)
                    .append(',')
                    .append(r.end)
                    .append(']');
        }
        sb.append('}');
        return sb.toString();
    }

    private final static class RangesListIterator implements Iterator {
        final RangesList owner;
        Range current;

        RangesListIterator(RangesList owner) {
            this.owner = owner;
            current = owner.head;
        }

        @Override
        public final boolean hasNext() {
            return current != null;
        }

        @Override
        public final Object next() {
            Range cur = current;
            // Past the last range, next returns null instead of throwing.
            if (current != null)
                current = current.getNext();
            return cur;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException("RangesList#iterator() does not support remove()");
        }
    }

    public final static class Range {
        private long start;
        private long end;

        /**
         * prev lets an insert before a range find its predecessor and relink it to the new range.
         */
        private Range prev;
        private Range next;

        private Range(long start, long end) {
            prev = next = null;
            this.start = start;
            this.end = end;
        }

        // places "to" right before this range, moving the list head if needed
        private void linkTo(RangesList list, Range to) {
            if (this == list.head && to != null)
                list.head = to;
            prev = to;
            if (to != null)
                to.next = this;
        }

        public final Range getNext() {
            return next;
        }

        public final boolean contains(long value) {
            return value >= start && value <= end;
        }

        public final long getStart() {
            return start;
        }

        public final long getEnd() {
            return end;
        }

        @Override
        public final String toString() {
            return "[" + start + "," + end + "]";
        }
    }
}
