/*
 * Merges a newly loaded page of dialog history into the one held before. mergeHistory places the
 * new page's weight range, from firstTime to its last dialog's weight, against the old list's
 * first and last weights. It then either copies the new history or splices the old dialogs lying
 * outside that range onto its top, its bottom or both. The code treats lists as ordered with
 * greater weights first: newer dialogs are inserted at index 0 and older ones appended. For every
 * spliced dialog, copyLatestMessages and copyExpired carry over its latest message and expired
 * mark from the old history.
 */
package com.vk.im.engine.utils

import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsHistory
import com.vk.im.engine.models.Weight

object DialogsHistoryMerger {
    private fun mergeNewerAndOlder(oldHistory: DialogsHistory, newHistory: DialogsHistory, firstTime: Weight, lastTime: Weight): DialogsHistory {
        // A side may be joined only when the new page has more history there and that history is
        // cached. Otherwise the side is isolated and no old dialogs are kept on it.
        val isolatedAfter = !(newHistory.hasHistoryAfter && newHistory.hasHistoryAfterCached)
        val isolatedBefore = !(newHistory.hasHistoryBefore && newHistory.hasHistoryBeforeCached)
        if (isolatedAfter && isolatedBefore) {
            return newHistory.copy()
        }

        // Old dialogs heavier than firstTime go on top. Ids already in the new page are skipped,
        // so no dialog appears twice.
        val cutNewer: List<Dialog> = if (isolatedAfter) {
            emptyList()
        } else {
            oldHistory.list.filter { dialog ->
                dialog.weight.compareValue(firstTime) > 0 && !newHistory.hasDialog(dialog.id)
            }
        }

        val cutOlder: List<Dialog> = if (isolatedBefore) {
            emptyList()
        } else {
            oldHistory.list.filter { dialog ->
                dialog.weight.compareValue(lastTime) < 0 && !newHistory.hasDialog(dialog.id)
            }
        }

        // When nothing was added on a side, that edge still belongs to the new page and keeps its
        // flags. Otherwise the old history's flags for that edge apply.
        val sameTop = isolatedAfter || cutNewer.isEmpty()
        val sameBottom = isolatedBefore || cutOlder.isEmpty()

        // The result is built from newHistory and then mutated. The spliced lists and the flags
        // below are written into it.
        val result = DialogsHistory(newHistory)

        // The newer cut goes in front and the older cut at the end, keeping greater weights first.
        result.list.addAll(0, cutNewer)
        result.list.addAll(cutOlder)

        copyLatestMessages(result, oldHistory, cutNewer)
        copyLatestMessages(result, oldHistory, cutOlder)

        copyExpired(result, oldHistory, cutNewer)
        copyExpired(result, oldHistory, cutOlder)

        result.hasHistoryAfter = if (sameTop) newHistory.hasHistoryAfter else oldHistory.hasHistoryAfter
        result.hasHistoryAfterCached = if (sameTop) newHistory.hasHistoryAfterCached else oldHistory.hasHistoryAfterCached
        result.hasHistoryBefore = if (sameBottom) newHistory.hasHistoryBefore else oldHistory.hasHistoryBefore
        result.hasHistoryBeforeCached = if (sameBottom) newHistory.hasHistoryBeforeCached else oldHistory.hasHistoryBeforeCached

        return result
    }

    private fun copyLatestMessages(result: DialogsHistory,
                                   oldHistory: DialogsHistory,
                                   cutNewer: List<Dialog>) {
        for (dialog in cutNewer) {
            // Each spliced dialog's entry is looked up in oldHistory by id and written into result
            // under the same id.
            val msg = oldHistory.latestMsg[dialog.id]
            result.latestMsg.put(dialog.id, msg)
        }
    }

    private fun mergeNewerHistory(oldHistory: DialogsHistory, newHistory: DialogsHistory, firstTime: Weight): DialogsHistory {
        // Only the top side is handled here. The bottom edge and its flags stay as the new page
        // has them.
        if (newHistory.hasHistoryAfter && newHistory.hasHistoryAfterCached) {
            val cutNewer = oldHistory.list.filter { dialog ->
                dialog.weight.compareValue(firstTime) > 0 && !newHistory.hasDialog(dialog.id)
            }
            if (cutNewer.isEmpty()) {
                return newHistory.copy()
            }

            val result = DialogsHistory(newHistory)
            result.list.addAll(0, cutNewer)

            copyLatestMessages(result, oldHistory, cutNewer)
            copyExpired(result, oldHistory, cutNewer)

            // The top now comes from the old history, so its "after" flags describe the merged
            // list.
            result.hasHistoryAfter = oldHistory.hasHistoryAfter
            result.hasHistoryAfterCached = oldHistory.hasHistoryAfterCached

            return result
        } else {
            return newHistory.copy()
        }
    }

    private fun copyExpired(result: DialogsHistory,
                            oldHistory: DialogsHistory,
                            messages: List<Dialog>) {
        for (dialog in messages) {
            // Only ids marked expired in the old history are added. Spliced dialogs that were not
            // expired stay unmarked.
            if (oldHistory.expired.contains(dialog.id)) {
                result.expired.add(dialog.id)
            }
        }
    }

    /**
     * Adds the dialogs of the old history that lie outside the range of the new one to a copy of the new history.
     */
    fun mergeHistory(oldHistory: DialogsHistory, newHistory: DialogsHistory, firstTime: Weight): DialogsHistory {
        // oldHistory: --------------
        // newHistory:        +++++

        // oldHistory: --------------
        // newHistory: +++++++

        // oldHistory:         --------------
        // newHistory: +++++++

        // oldHistory:         --------------
        // newHistory: ++

        val lastTime = if (newHistory.list.isEmpty()) {
            // With an empty new page, lastTime is the minimum weight, so no old dialog is lighter
            // and the bottom cut stays empty.
            Weight.minimum()
        } else {
            newHistory.list.last().weight
        }

        // Example with old weights running from 100 down to 50. firstTime 120 with lastTime 80 is
        // "before": the new page covers the old top. 90 with 40 is "after". 90 with 60 is
        // "inside": old dialogs are kept on both sides. 120 with 40 is "outside": the new page
        // covers the old range.
        val before = !oldHistory.list.isEmpty() &&
            firstTime.compareValue(oldHistory.list.first().weight) >= 0 &&
            lastTime.compareValue(oldHistory.list.last().weight) > 0

        val after = !oldHistory.list.isEmpty() &&
            firstTime.compareValue(oldHistory.list.first().weight) < 0 &&
            lastTime.compareValue(oldHistory.list.last().weight) <= 0

        val inside = !oldHistory.list.isEmpty() &&
            firstTime.compareValue(oldHistory.list.first().weight) < 0 &&
            lastTime.compareValue(oldHistory.list.last().weight) > 0

        val outside = oldHistory.list.isEmpty() ||
            firstTime.compareValue(oldHistory.list.first().weight) >= 0 &&
            lastTime.compareValue(oldHistory.list.last().weight) <= 0

        return when {
            // outside is checked first, so an empty old list always yields a plain copy of the new
            // history.
            outside -> newHistory.copy()
            before -> {
                // Same rule as for an isolated side: old dialogs are kept below only if the new
                // page has cached history before it.
                if (newHistory.hasHistoryBefore && newHistory.hasHistoryBeforeCached) {
                    val cutOlder = oldHistory.list.filter { dialog ->
                        dialog.weight.compareValue(lastTime) < 0 && !newHistory.hasDialog(dialog.id)
                    }

                    if (cutOlder.isEmpty()) {
                        return newHistory.copy()
                    }

                    val result = DialogsHistory(newHistory)
                    // These dialogs are lighter than lastTime, so they are appended after the new
                    // page.
                    result.list.addAll(cutOlder)

                    copyLatestMessages(result, oldHistory, cutOlder)
                    copyExpired(result, oldHistory, cutOlder)

                    // The bottom now comes from the old history, so its "before" flags describe
                    // the merged list.
                    result.hasHistoryBefore = oldHistory.hasHistoryBefore
                    result.hasHistoryBeforeCached = oldHistory.hasHistoryBeforeCached

                    return result
                } else {
                    newHistory.copy()
                }
            }
            after -> mergeNewerHistory(oldHistory, newHistory, firstTime)
            inside -> mergeNewerAndOlder(oldHistory, newHistory, firstTime, lastTime)
            else -> newHistory.copy()
        }
    }
}
