/*
 * Defines what a message-like object exposes about its attaches and forwarded messages, plus a
 * Helper object with the shared logic behind those queries. Helper functions that look into
 * forwarded messages walk one tree: the owner's own attach list first, then each forwarded
 * message, which is itself a MessageAttaches and is handled recursively, either directly or
 * through its interface method, so nesting of any depth is covered. The flags hasOwnAttaches and
 * hasForwarded gate the list reads. Results come back as new lists or are appended to a
 * caller-supplied list, and replacements are written back into the owner's attach list.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachGiftSimple
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.attaches.AttachPoll

interface MessageAttaches : MemberOwner {

    fun getMsgId(): Long
    fun getAttachList(): MutableList<Attach>
    fun addAttach(attach: Attach)
    fun getForwardMsgs(): List<FwdMsg>
    val text: String
    fun isSent(): Boolean
    val hasOwnAttaches: Boolean
    val hasForwarded: Boolean
    fun isImportant(): Boolean
    val isOut: Boolean
    fun <T : Attach> collectAttaches(classFilter: Class<T>, deep: Boolean, dst: MutableList<T>)
    fun fillAttaches(deep: Boolean, dst: MutableList<Attach>)
    fun replaceAttaches(deep: Boolean, filter: (Attach) -> Boolean, func: (Attach) -> Attach)
    fun hasAttachWithId(aid: Int, deep: Boolean): Boolean
    fun hasAttachOfType(classFilter: Class<out Attach>, deep: Boolean = false): Boolean
    fun hasSingleType(deep: Boolean): Boolean
    fun getAttachById(aid: Int): Attach?
    fun <T : Attach> getAttachesOfType(classFilter: Class<T>, deep: Boolean): List<T>
    fun hasAnyAttaches(deep: Boolean): Boolean
    fun <T : Attach> getAttachOfType(classFilter: Class<T>, deep: Boolean): T?
    fun getAttachCollection(deep: Boolean): Collection<Attach>

    object Helper {

        /**
         * Whether a user's message carries attaches or forwarded messages
         */
        @JvmStatic
        fun hasAttaches(msg: MsgFromUser): Boolean = msg.attachList.isNotEmpty() || msg.fwdList.isNotEmpty()


        // Depth-first search by localId that always descends, with no deep flag. Own attaches are
        // scanned first and the first match wins. Then each forwarded message is searched
        // recursively in list order. Returns null when nothing in the whole tree matches.
        fun findAttachById(owner: MessageAttaches, aid: Int): Attach? {
            if (owner.hasOwnAttaches) {
                for (a in owner.getAttachList()) {
                    if (a.localId == aid) {
                        return a
                    }
                }
            }
            if (owner.hasForwarded) {
                for (m in owner.getForwardMsgs()) {
                    val a = findAttachById(m, aid)
                    if (a != null) {
                        return a
                    }
                }
            }

            return null
        }


        // Matches on exact runtime class, so a subclass of classFilter is not found, unlike
        // collectAttachesOfType. Forwarded messages are never searched, and the first match in
        // list order is returned.
        fun <T : Attach> findAttachOfType(owner: MessageAttaches, classFilter: Class<T>): T? {
            if (owner.hasOwnAttaches) {
                for (attach in owner.getAttachList()) {
                    if (attach.javaClass == classFilter)
                        return attach as T
                }
            }
            return null
        }


        // Puts the given attach at every position whose localId equals attach.localId, not just
        // the first. It always descends into forwarded messages. The list is fetched again for
        // each read and write, and size is taken once before the loop.
        fun replaceAttach(owner: MessageAttaches, attach: Attach) {
            if (owner.hasOwnAttaches) {
                var i = 0
                val size = owner.getAttachList().size
                while (i < size) {
                    if (owner.getAttachList()[i].localId == attach.localId)
                        owner.getAttachList()[i] = attach
                    i++
                }
            }
            if (owner.hasForwarded) {
                for (m in owner.getForwardMsgs()) {
                    replaceAttach(m, attach)
                }
            }
        }


        // Uses isAssignableFrom, so attaches of a subclass of classFilter are included too. Own
        // matches are appended first. Then, when deep, each forwarded message's matches go into a
        // fresh list from getAttachesOfType, through that message's collectAttaches, and are
        // appended, which keeps tree order.
        fun <T : Attach> collectAttachesOfType(owner: MessageAttaches, classFilter: Class<T>, deep: Boolean, dst: MutableList<T>) {
            if (owner.hasOwnAttaches) {
                for (attach in owner.getAttachList()) {
                    if (classFilter.isAssignableFrom(attach.javaClass)) {
                        dst.add(attach as T)
                    }
                }
            }
            if (deep && owner.hasForwarded) {
                for (msg in owner.getForwardMsgs()) {
                    dst.addAll(getAttachesOfType(msg, classFilter, deep))
                }
            }
        }


        // Appends without clearing, so dst keeps any earlier contents. The order is own attaches
        // first, then each forwarded message's full subtree in turn.
        fun collectAllAttaches(owner: MessageAttaches, deep: Boolean, dst: MutableList<Attach>) {
            if (owner.hasOwnAttaches) {
                dst.addAll(owner.getAttachList())
            }
            if (owner.hasForwarded && deep) {
                val forwardSize = owner.getForwardMsgs().size
                for (i in 0 until forwardSize) {
                    collectAllAttaches(owner.getForwardMsgs()[i], deep, dst)
                }
            }
        }


        fun replaceAttachesWhere(owner: MessageAttaches, deep: Boolean, filter: (Attach) -> Boolean, func: (Attach) -> Attach) {
            // Nothing to do when there are no own attaches and forwarded messages either do not
            // exist or are excluded by deep = false.
            if (!owner.hasOwnAttaches && (!deep || !owner.hasForwarded))
                return

            // replace own attachments
            if (owner.hasOwnAttaches) {
                val list = owner.getAttachList()
                val iterator = list.listIterator()
                while (iterator.hasNext()) {
                    val listItem = iterator.next()
                    if (filter(listItem))
                        // ListIterator.set replaces the element in place in the list returned by
                        // getAttachList, so that list must support set. func runs only on elements
                        // for which filter returned true.
                        iterator.set(func(listItem))
                }
            }

            // replace forwarded msg attachments
            if (owner.hasForwarded && deep) {
                val forwardSize = owner.getForwardMsgs().size
                for (i in 0 until forwardSize) {
                    replaceAttachesWhere(owner.getForwardMsgs()[i], deep, filter, func)
                }
            }
        }

        fun hasText(msgAttaches: MessageAttaches): Boolean {
            return msgAttaches.text.isNotEmpty()
        }


        fun containsAttachId(owner: MessageAttaches, aid: Int, deep: Boolean): Boolean {
            if (owner.hasOwnAttaches) {
                for (attach in owner.getAttachList()) {
                    if (attach.localId == aid)
                        return true
                }
            }
            if (deep && owner.hasForwarded) {
                for (msg in owner.getForwardMsgs()) {
                    if (containsAttachId(msg, aid, deep))
                        return true
                }
            }
            return false
        }


        // Compares exact classes like findAttachOfType, so an attach whose class is only a
        // subclass of classFilter does not count. Unlike findAttachOfType, deep = true also checks
        // forwarded messages.
        fun containsAttachOfType(owner: MessageAttaches, classFilter: Class<out Attach>, deep: Boolean): Boolean {
            if (owner.hasOwnAttaches) {
                for (attach in owner.getAttachList()) {
                    if (attach.javaClass == classFilter)
                        return true
                }
            }
            if (deep && owner.hasForwarded) {
                for (msg in owner.getForwardMsgs()) {
                    if (containsAttachOfType(msg, classFilter, deep))
                        return true
                }
            }
            return false
        }


        // Returns true when all own attaches share one runtime class and, when deep, every
        // forwarded message passes the same test on its own. Element 0 is read whenever
        // hasOwnAttaches is true, so that flag must imply a non-empty list. Types are not compared
        // across messages: a message with only photos that forwards one with only audio still
        // yields true.
        fun hasSingleAttachType(owner: MessageAttaches, deep: Boolean): Boolean {
            if (owner.hasOwnAttaches) {
                var prev = owner.getAttachList()[0]
                val size = owner.getAttachList().size
                for (i in 1 until size) {
                    val current = owner.getAttachList()[i]
                    if (current.javaClass != prev.javaClass)
                        return false
                    prev = current
                }
            }
            if (deep && owner.hasForwarded) {
                for (msg in owner.getForwardMsgs()) {
                    if (!hasSingleAttachType(msg, true))
                        return false
                }
            }
            return true
        }


        // Unlike the MsgFromUser overload above, this ignores forwarded messages.
        fun hasAttaches(msgAttaches: MessageAttaches): Boolean {
            return msgAttaches.getAttachList().isNotEmpty()
        }


        fun <T : Attach> getAttachesOfType(owner: MessageAttaches, classFilter: Class<T>, deep: Boolean): List<T> {
            val collection = ArrayList<T>()
            owner.collectAttaches(classFilter, deep, collection)
            return collection
        }

        fun hasGiftAttach(msgAttaches: MessageAttaches, deep: Boolean): Boolean {
            return msgAttaches.hasAttachOfType(AttachGiftSimple::class.java, deep)
                    || msgAttaches.hasAttachOfType(AttachGiftStickersProduct::class.java, deep)
        }

        fun hasForwarded(msgAttaches: MessageAttaches): Boolean {
            return msgAttaches.getForwardMsgs().isNotEmpty()
        }


        fun getAttachCollection(owner: MessageAttaches, deep: Boolean): Collection<Attach> {
            // Returns the shared empty list when nothing can be collected. Otherwise it returns a
            // new ArrayList filled by the owner's fillAttaches.
            return if (owner.hasOwnAttaches || (deep && owner.hasForwarded)) {
                val list = ArrayList<Attach>()
                owner.fillAttaches(deep, list)
                list
            } else
                emptyList<Attach>()
        }


        fun isEmpty(msgAttaches: MessageAttaches): Boolean {
            // Text is not consulted: a message counts as empty only while isSent() is false and it
            // has neither forwarded messages nor own attaches.
            return !msgAttaches.isSent() && !msgAttaches.hasForwarded && !msgAttaches.hasOwnAttaches
        }


        fun hasMoneyRequest(msgAttaches: MessageAttaches): Boolean {
            // No deep argument is passed, so the default false applies and forwarded messages are
            // not searched. hasPoll below works the same way.
            return msgAttaches.hasAttachOfType(AttachMoneyRequest::class.java)
        }


        fun hasPoll(msgAttaches: MessageAttaches): Boolean {
            return msgAttaches.hasAttachOfType(AttachPoll::class.java)
        }
    }
}
