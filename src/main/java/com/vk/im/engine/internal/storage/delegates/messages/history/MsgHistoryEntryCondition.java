/*
 * Builds a SELECT of local_id from the messages_history table, with optional filters on dialog,
 * weight range and a vk_id comparison. These clauses are joined by a plain AND without
 * parentheses, and if none is set the query has no WHERE. The Builder keeps its own copies of
 * every setting, and each build call copies them into a new condition. Later builder calls
 * therefore do not alter a condition that has already been built.
 */
package com.vk.im.engine.internal.storage.delegates.messages.history;

import com.vk.im.engine.internal.storage.CompareMode;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.utils.collection.IntArraySet;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.engine.utils.JoinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MsgHistoryEntryCondition {
    private volatile IntCollection dialogIds;
    private volatile ByMode mode;
    private volatile Weight weightFrom;
    private volatile Weight weightTo;
    private volatile CompareMode compareMode;
    /**
     * Read only when compareMode is non-null; if compare was never called, it stays 0.
     */
    private volatile int vkId;

    private MsgHistoryEntryCondition() {}

    public final String toSql() {
        List <String> clauses = new ArrayList<>();

        if(dialogIds != null && !dialogIds.isEmpty()) {
            // An empty or null dialog set adds no clause; one dialog id 3 gives "dialog_id IN(3)".
            String values = JoinUtils.join(dialogIds, ",");
            clauses.add("dialog_id IN(" + values + ")");
        }

        if(mode != null) {
            switch (mode) {
                case WEIGHT_RANGE:
                    Weight wf = weightFrom;
                    Weight wt = weightTo;
                    // Orders the bounds so the smaller weight goes into the >= part.
                    if(wf.compareValue(wt) > 0) {
                        Weight swap = wt;
                        wt = wf;
                        wf = swap;
                    }

                    clauses.add(
                            String.format(Locale.US, "weight >= %d", wf.getValue()) +
                                    " AND " +
                                    String.format(Locale.US, "weight <= %d", wt.getValue()));
                    break;
            }
        }

        // Maps the mode to a SQL operator with no surrounding spaces; for example, LESS with vkId
        // 100 gives "vk_id<100".
        if(compareMode != null) {
            CompareMode m = compareMode;
            // Widening to long leaves the printed digits the same as the int value.
            long value = vkId;
            String cmpOperator;
            switch (m) {
                case EQUAL:
                    cmpOperator = "=";
                    break;
                case NOT_EQUAL:
                    cmpOperator = "<>";
                    break;
                case LESS:
                    cmpOperator = "<";
                    break;
                case LESS_OR_EQUAL:
                    cmpOperator = "<=";
                    break;
                case GREATER:
                    cmpOperator = ">";
                    break;
                case GREATER_OR_EQUAL:
                    cmpOperator = ">=";
                    break;
                // Any CompareMode constant not listed above makes toSql throw instead of emitting
                // a clause.
                default:
                    throw new IllegalArgumentException("Unknown compareMode: " + m);
            }
            clauses.add("vk_id" + cmpOperator + value);
        }

        if(clauses.isEmpty()) {
            return "SELECT local_id FROM messages_history";
        }

        // For example, dialog 3 together with GREATER 50 gives "... WHERE dialog_id IN(3) AND
        // vk_id>50".
        return "SELECT local_id FROM messages_history WHERE " + JoinUtils.join(clauses, " AND ");
    }

    public static final class Builder {
        private volatile IntCollection dialogIds;
        private volatile ByMode mode;
        private volatile Weight weightFrom;
        private volatile Weight weightTo;
        private volatile CompareMode compareMode;
        private volatile int vkId;

        public Builder() {
            dialogIds = null;
            mode = null;
            weightFrom = null;
            weightTo = null;
        }

        /**
         * Replaces any earlier dialog set, so only the most recent dialog id remains.
         */
        public final Builder dialogId(int dialogId) {
            dialogIds = new IntArraySet();
            dialogIds.add(dialogId);
            return this;
        }

        /**
         * Only one comparison is kept; a later call replaces both the mode and the value.
         */
        public final Builder compare(CompareMode mode, int vkId) {
            this.compareMode = mode;
            this.vkId = vkId;
            return this;
        }

        /**
         * Stores the bounds in ascending order; when compareValue is 0 or less, the given order is
         * kept.
         */
        public final Builder weightRange(Weight from, Weight to) {
            mode = ByMode.WEIGHT_RANGE;
            if(from.compareValue(to) <= 0) {
                weightFrom = from;
                weightTo = to;
            } else {
                weightFrom = to;
                weightTo = from;
            }

            return this;
        }

        /**
         * Each call creates a fresh snapshot of the current builder fields.
         */
        public final MsgHistoryEntryCondition build() {
            MsgHistoryEntryCondition condition = new MsgHistoryEntryCondition();
            condition.dialogIds = dialogIds;
            condition.mode = mode;
            condition.weightFrom = weightFrom;
            condition.weightTo = weightTo;
            condition.compareMode = compareMode;
            condition.vkId = vkId;
            return condition;
        }
    }

    /**
     * WEIGHT_RANGE is the only constant, so a non-null mode always means weightRange was called.
     */
    private enum ByMode {
        WEIGHT_RANGE,
    }
}
