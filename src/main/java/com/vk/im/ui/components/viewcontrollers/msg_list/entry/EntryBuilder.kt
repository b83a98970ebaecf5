package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.core.util.lazyFast
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.messages.MsgList

internal object EntryBuilder
{

    private val scopeBuilder by lazyFast { ScopeBuilderImpl() }

    private val textFormatter by lazyFast { MsgTextFormatterImpl() }

    private val msgContentBuilder by lazyFast { MsgContentBuilder(scopeBuilder, textFormatter) }

    // Returns entries in message order. That is an optional leading edge entry, then for each
    // message an optional unread separator, a date separator when the scope changes, and the
    // message's own entries. An optional trailing edge entry comes last. An empty message list
    // gives an empty result.
    fun buildEntries(msgList: MsgList, cacheFrontId: Int): List<MsgEntry>
    {
        val messages = msgList.list
        if (messages.isEmpty())
        {
            return ArrayList(0)
        }

        val allHistoryLoadedAfter = msgList.hasHistoryAfter
        val allHistoryLoadedBefore = msgList.hasHistoryBefore

        val result = ArrayList<MsgEntry>()

        val firstMsg = messages.first()

        if (allHistoryLoadedBefore)
        {
            // history edge entry
            result += MsgEntry().apply {
                type = 3
                id = scopeBuilder.getScope(firstMsg)
                direction = Direction.BEFORE
            }
        }

        var firstUnreadAdded = false

        val msgCount = messages.size
        for (i in 0 until msgCount)
        {
            val msg = messages[i]
            val prevMsg = if (i == 0) null else messages[i - 1]

            val scope = scopeBuilder.getScope(msg)
            // -1 gives the first message a date separator unless its own scope is -1.
            val prevScope = if (prevMsg == null) -1L else scopeBuilder.getScope(prevMsg)

            // A negative cacheFrontId turns the unread separator off. At most one is added, before
            // the first sent incoming message whose vkId exceeds cacheFrontId, and it goes ahead
            // of that message's date separator.
            if (cacheFrontId >= 0 && msg.isSent() && msg.isIncoming && msg.vkId > cacheFrontId && !firstUnreadAdded)
            {
                // unread separator
                result += MsgEntry().apply {
                    type = 1
                    id = scope
                }
                firstUnreadAdded = true
            }

            if (scope != prevScope)
            {
                // date separator
                result += MsgEntry().apply {
                    type = 2
                    id = scope
                }
            }

            msgContentBuilder.addEntries(msg, result)
        }

        val lastMsg = messages.last()

        if (allHistoryLoadedAfter)
        {
            // history edge entry
            result += MsgEntry().apply {
                type = 3
                id = scopeBuilder.getScope(lastMsg)
                direction = Direction.AFTER
            }
        }

        return result
    }

}
