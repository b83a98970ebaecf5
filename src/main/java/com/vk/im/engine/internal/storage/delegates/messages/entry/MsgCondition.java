/*
 * Builds a SELECT of local_id from the messages table, with optional filters on dialog, message id
 * or id range, weight range and sync state. Each filter that is set becomes one parenthesized
 * clause, and the clauses are joined with AND; if no filter is set, the query has no WHERE. The
 * nested Builder writes directly into a single MsgCondition instance, and build hands back that
 * same instance. The id filters and the weight filter share the mode field, so only one of them
 * can take effect at a time.
 */
package com.vk.im.engine.internal.storage.delegates.messages.entry;

import com.vk.im.engine.internal.storage.EqualMode;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.messages.MsgSyncState;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.engine.utils.collection.IntArraySet;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.engine.utils.JoinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MsgCondition {
    private volatile IntCollection dialogIds;
    private volatile ByMode mode;
    private volatile IntCollection ids;
    private volatile int rangeStart;
    private volatile int rangeEnd;
    private volatile Weight weightFrom;
    private volatile Weight weightTo;
    private volatile EqualMode syncMode;
    private volatile IntCollection syncStates;

    private MsgCondition() {}

    /**
     * Joins the values with commas into an IN list; for example, dialog_id with values 5 and 7
     * gives "dialog_id IN(5,7)".
     */
    private static String inClause(String sqlFieldName, IntCollection values) {
        return sqlFieldName + " IN(" + JoinUtils.join(values, ",") + ")";
    }

    public final String toSql() {
        List <String> clauses = new ArrayList<>();

        // An empty dialog collection adds no clause, just like a null one.
        if(dialogIds != null && !dialogIds.isEmpty()) {
            clauses.add(inClause("dialog_id", dialogIds));
        }

        // Only the builder call that set mode last decides which of these clauses is emitted; for
        // example, vkIdRange followed by weightRange yields only the weight clause.
        if(mode != null) {
            switch (mode) {
                case LOCAL_ID_VALUE:
                    clauses.add(inClause("local_id", ids));
                    break;

                case VK_ID_VALUE:
                    clauses.add(inClause("vk_id", ids));
                    break;

                case VK_ID_RANGE:
                    // The volatile fields are read once into locals and then ordered, so a
                    // reversed pair still works: start 20 and end 10 give "vk_id >= 10 AND vk_id
                    // <= 20".
                    int start = rangeStart;
                    int end = rangeEnd;
                    int rangeFrom = Math.min(start, end);
                    int rangeTo = Math.max(start, end);
                    clauses.add("vk_id >= " + rangeFrom + " AND vk_id <= " + rangeTo);
                    break;

                case RANDOM_ID:
                    clauses.add(inClause("random_id", ids));
                    break;

                case WEIGHT_RANGE:
                    Weight wf = weightFrom;
                    Weight wt = weightTo;
                    // Puts the lower weight first so the >= bound always uses the smaller value,
                    // whatever order the fields hold.
                    if(wf.compareValue(wt) > 0) {
                        Weight swap = wt;
                        wt = wf;
                        wf = swap;
                    }

                    // Locale.US keeps the digits of %d in plain ASCII whatever the device locale
                    // is.
                    clauses.add(
                            String.format(Locale.US, "weight >= %d", wf.getValue()) +
                            " AND " +
                            String.format(Locale.US, "weight <= %d", wt.getValue()));
                    break;
            }
        }

        // syncStates is only assigned together with syncMode in syncState, so it is set whenever
        // this branch runs. EQUAL produces IN, and any other mode produces NOT IN; for example,
        // EQUAL with states valued 1 and 2 gives "sync_state IN (1,2)".
        if(syncMode != null) {
            EqualMode m = syncMode;
            String states = JoinUtils.join(syncStates, ",");
            clauses.add("sync_state" + (m == EqualMode.EQUAL ? " IN (" : " NOT IN (") + states+ ")");
        }

        if(clauses.isEmpty()) {
            return "SELECT local_id FROM messages";
        }

        // With two clauses a and b, this yields "... WHERE (a) AND (b)".
        return "SELECT local_id FROM messages WHERE (" + JoinUtils.join(clauses, ") AND (") + ")";
    }

    public static final class Builder {
        /**
         * No copy is made: build returns this same object, so builder calls made after build still
         * change the condition already returned.
         */
        private final MsgCondition condition;

        public Builder() {
            condition = new MsgCondition();

            condition.dialogIds = null;
            condition.mode = null;
            condition.ids = null;
            condition.rangeStart = 0;
            condition.rangeEnd = 0;
        }

        /**
         * Replaces any earlier dialog set, so only the most recent dialog id is kept.
         */
        public final Builder dialogId(int dialogId) {
            condition.dialogIds = new IntArraySet();
            condition.dialogIds.add(dialogId);
            return this;
        }

        /**
         * Stores the bounds already ordered; for example, (50, 10) keeps start 10 and end 50.
         */
        public final Builder vkIdRange(int from, int to) {
            condition.mode = ByMode.VK_ID_RANGE;
            condition.rangeStart = Math.min(from, to);
            condition.rangeEnd = Math.max(from, to);
            return this;
        }

        /**
         * Replaces any earlier states and stores the integer getValue of each given state.
         */
        public final Builder syncState(EqualMode mode, MsgSyncState... syncStates) {
            condition.syncMode = mode;
            condition.syncStates = new IntArrayList();
            for(MsgSyncState state : syncStates) {
                condition.syncStates.add(state.getValue());
            }

            return this;
        }

        /**
         * Overwrites a mode set by vkIdRange. When compareValue is 0 or less, the arguments keep
         * their order; otherwise they are swapped.
         */
        public final Builder weightRange(Weight from, Weight to) {
            condition.mode = ByMode.WEIGHT_RANGE;
            if(from.compareValue(to) <= 0) {
                condition.weightFrom = from;
                condition.weightTo = to;
            } else {
                condition.weightFrom = to;
                condition.weightTo = from;
            }

            return this;
        }

        public final MsgCondition build() {
            return condition;
        }
    }

    private enum ByMode {
        LOCAL_ID_VALUE,
        VK_ID_VALUE,
        VK_ID_RANGE,
        RANDOM_ID,
        WEIGHT_RANGE,
    }
}
