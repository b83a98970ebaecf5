/*
 * Merges a newly loaded message list (list2) into an existing one (list1) by comparing the weights
 * of each list's first and last messages, which the comparisons treat as each list's lowest and
 * highest. merge decides whether list2 lies inside list1's span, runs past its end, starts before
 * its start, or wraps it on both sides. It then hands off to mergeAfter, mergeBefore or mergeBoth,
 * and any case that extends nothing returns list1.copy(). Each helper keeps only list2 messages
 * outside list1's span that list1 does not mark expired. It builds the result from list1, adds
 * those messages at the matching end, carries their expired marks over through markExpired, and
 * takes list2's history flags for each side that actually grew.
 */
package com.vk.im.engine.utils;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgList;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;

public final class MsgListMerger {

    /**
     * Shared stateless instance; the private constructor keeps this the only one.
     */
    public static final MsgListMerger instance = new MsgListMerger();

    private MsgListMerger() {
    }

    /**
     * Сливает два списка сообщений.
     * <br/>
     * Сообщения из {@code list2} добавляются до и/или после {@code list1}, если у {@code list1} есть закэшированная история
     * в соответствующую сторону, а сами сообщения не помечены в {@code list1} как устаревшие.
     *
     * @param list2 список, который будет добавлен/объединен
     * @param list1 список, в который будет добавлен {@code list2}
     * @return новый список, если {@code list2} расширяет {@code list1}, в противном случае копию {@code list1}
     */
    public MsgList merge(MsgList list2, MsgList list1) {
        // Определяем вспомогательные значения первого списка
        final Weight firstWeight1;
        // An empty list1 gets the widest possible span (minimum to maximum), so every list2 counts
        // as crossing below and an empty list1 is only ever copied, never extended.
        if (list1.list.size() != 0) {
            firstWeight1 = list1.list.get(0).getWeight();
        } else {
            firstWeight1 = Weight.minimum();
        }
        final Weight lastWeight1;
        if (list1.list.isEmpty()) {
            lastWeight1 = Weight.maximum();
        } else {
            lastWeight1 = list1.list.get(list1.list.size() - 1).getWeight();
        }

        // Определяем вспомогательные значения второго списка
        final boolean cross;
        if (!list2.list.isEmpty()) {
            final Weight firstWeight2 = list2.list.get(0).getWeight();
            final Weight lastWeight2 = list2.list.get(list2.list.size() - 1).getWeight();
            // Cross means list2 sits within list1's span, ends included, so it brings nothing new;
            // an empty list2 also counts as crossing. Example: with list1 at weights 10..20, list2
            // at 12..20 crosses, while 12..25 does not.
            cross = firstWeight1.compareValue(firstWeight2) <= 0 &&
                    lastWeight1.compareValue(lastWeight2) >= 0;
        } else {
            cross = true;
        }

        if (!cross) {
            final boolean after;
            if (!list2.list.isEmpty()) {
                final Weight firstWeight2 = list2.list.get(0).getWeight();
                final Weight lastWeight2 = list2.list.get(list2.list.size() - 1).getWeight();
                // After: list2 starts at or after list1's first weight but ends beyond its last,
                // e.g. 15..25 against 10..20.
                after = firstWeight1.compareValue(firstWeight2) <= 0 &&
                        lastWeight1.compareValue(lastWeight2) < 0;
            } else {
                after = false;
            }
            if (after) {
                return mergeAfter(list2, list1, lastWeight1);
            } else {
                final boolean before;
                if (!list2.list.isEmpty()) {
                    final Weight firstWeight2 = list2.list.get(0).getWeight();
                    final Weight lastWeight2 = list2.list.get(list2.list.size() - 1).getWeight();
                    // Before: list2 starts below list1's first weight and ends at or before its
                    // last, e.g. 5..20 against 10..20.
                    before = firstWeight1.compareValue(firstWeight2) > 0 &&
                            lastWeight1.compareValue(lastWeight2) >= 0;
                } else {
                    before = false;
                }
                if (before) {
                    return mergeBefore(list2, list1, firstWeight1);
                } else {
                    final boolean between;
                    if (!list2.list.isEmpty()) {
                        final Weight firstWeight2 = list2.list.get(0).getWeight();
                        final Weight lastWeight2 = list2.list.get(list2.list.size() - 1).getWeight();
                        // Between: list2 extends past list1 on both sides, e.g. 5..25 against
                        // 10..20.
                        between = firstWeight1.compareValue(firstWeight2) > 0 &&
                                lastWeight1.compareValue(lastWeight2) < 0;
                    } else {
                        between = false;
                    }
                    if (between) {
                        return mergeBoth(list2, list1, firstWeight1, lastWeight1);
                    } else {
                        // Возвращаем копию list1
                        return list1.copy();
                    }
                }
            }
        } else {
            // Возвращаем копию list1
            return list1.copy();
        }
    }

    private MsgList mergeAfter(@NonNull MsgList list2, @NonNull MsgList list1, @NonNull Weight lastWeight1) {
        // Growing forward needs list1 to report more history after it and that history to be
        // cached; otherwise list1 is returned unchanged.
        if (!list1.hasHistoryAfter || !list1.hasHistoryAfterCached) {
            return list1.copy();
        }

        final List<Msg> additionalMsgs = new ArrayList<>();
        for (Msg msg : list2.list) {
            // The strict comparison drops messages at or below list1's last weight, so overlapping
            // messages are not duplicated. With list1 ending at 20 and list2 at 15..25, only the
            // messages weighted above 20 are kept.
            if (msg.getWeight().compareValue(lastWeight1) > 0 && !list1.isExpired(msg.getLocalId())) {
                additionalMsgs.add(msg);
            }
        }
        if (additionalMsgs.isEmpty()) {
            return list1.copy();
        }

        // New messages are appended in list2's order after list1's messages.
        final MsgList list = new MsgList(list1);
        list.list.addAll(additionalMsgs);
        markExpired(list, list2, additionalMsgs);
        // The result now ends with list2's messages, so its after-side flags come from list2.
        list.hasHistoryAfter = list2.hasHistoryAfter;
        list.hasHistoryAfterCached = list2.hasHistoryAfterCached;
        return list;
    }

    private MsgList mergeBefore(@NonNull MsgList list2, @NonNull MsgList list1, @NonNull Weight firstWeight1) {
        if (!list1.hasHistoryBefore || !list1.hasHistoryBeforeCached) {
            return list1.copy();
        }

        final List<Msg> additionalMsgs = new ArrayList<>();
        for (Msg msg : list2.list) {
            // Mirrors mergeAfter: only messages strictly below list1's first weight and not
            // expired in list1 are taken.
            if (msg.getWeight().compareValue(firstWeight1) < 0 && !list1.isExpired(msg.getLocalId())) {
                additionalMsgs.add(msg);
            }
        }
        if (additionalMsgs.isEmpty()) {
            return list1.copy();
        }

        final MsgList list = new MsgList(list1);
        // Inserted at index 0, so the new messages precede list1's first message in list2's order.
        list.list.addAll(0, additionalMsgs);
        markExpired(list, list2, additionalMsgs);
        list.hasHistoryBefore = list2.hasHistoryBefore;
        list.hasHistoryBeforeCached = list2.hasHistoryBeforeCached;
        return list;
    }

    private MsgList mergeBoth(@NonNull MsgList list2, @NonNull MsgList list1, @NonNull Weight firstWeight1, @NonNull Weight lastWeight1) {
        // Each side is handled on its own; the merge gives up only when neither side has cached
        // history to extend into.
        boolean ignoreBefore = !list1.hasHistoryBefore || !list1.hasHistoryBeforeCached;
        boolean ignoreAfter = !list1.hasHistoryAfter || !list1.hasHistoryAfterCached;
        if (ignoreBefore && ignoreAfter) {
            return list1.copy();
        }

        final List<Msg> additionalBeforeMsgs;
        if (ignoreBefore) {
            // A raw cast of Kotlin's shared empty list stands in for a skipped side; below it is
            // only read, never written.
            additionalBeforeMsgs = (List) EmptyList.INSTANCE;
        } else {
            additionalBeforeMsgs = new ArrayList<>();
            for (Msg msg : list2.list) {
                if (msg.getWeight().compareValue(firstWeight1) < 0 && !list1.isExpired(msg.getLocalId())) {
                    additionalBeforeMsgs.add(msg);
                }
            }
        }
        final List<Msg> additionalAfterMsgs;
        if (ignoreAfter) {
            additionalAfterMsgs = (List) EmptyList.INSTANCE;
        } else {
            additionalAfterMsgs = new ArrayList<>();
            for (Msg msg : list2.list) {
                if (msg.getWeight().compareValue(lastWeight1) > 0 && !list1.isExpired(msg.getLocalId())) {
                    additionalAfterMsgs.add(msg);
                }
            }
        }
        // A side that produced no new messages is treated as ignored, so its flags fall back to
        // list1. Example: if only the before side gains messages, the before flags come from list2
        // and the after flags stay list1's.
        ignoreAfter = ignoreAfter || additionalAfterMsgs.isEmpty();
        ignoreBefore = ignoreBefore || additionalBeforeMsgs.isEmpty();

        final MsgList list = new MsgList(list1);
        // Prepending and appending touch opposite ends, so the order of these two calls does not
        // change the result.
        list.list.addAll(0, additionalBeforeMsgs);
        list.list.addAll(additionalAfterMsgs);
        markExpired(list, list2, additionalBeforeMsgs);
        markExpired(list, list2, additionalAfterMsgs);

        list.hasHistoryBefore = ignoreBefore ? list1.hasHistoryBefore : list2.hasHistoryBefore;
        list.hasHistoryBeforeCached = ignoreBefore ? list1.hasHistoryBeforeCached : list2.hasHistoryBeforeCached;
        list.hasHistoryAfter = ignoreAfter ? list1.hasHistoryAfter : list2.hasHistoryAfter;
        list.hasHistoryAfterCached = ignoreAfter ? list1.hasHistoryAfterCached : list2.hasHistoryAfterCached;
        return list;
    }

    /**
     * For each added message that list2 marks expired, records its local id in out's expired set,
     * so the mark survives the merge.
     */
    private static void markExpired(@NonNull MsgList out, @NonNull MsgList expiredFrom, @NonNull List<? extends Msg> items) {
        for (Msg msg : items) {
            if (expiredFrom.expired.contains(msg.getLocalId())) {
                out.expired.add(msg.getLocalId());
            }
        }
    }
}
