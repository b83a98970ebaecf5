package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.internal.storage.models.DialogEntry

/**
 * A conversation with a user, a group or a chat, placed in the dialog list by its weight
 */
class Dialog(var id: Int = 0) : Serializer.StreamParcelableAdapter(), DialogEntry {

    var weight: Weight = Weight.minimum()

    /**
     * Until when (ms) the dialog's notifications are off: 0 on, -1 off for good
     */
    var notificationsDisabledUntil: Long = 0L

    @JvmField
    var notificationsIsUseSound: Boolean = true

    /**
     * A chat's settings; null for a dialog with a user or a group
     */
    override var chatSettings: ChatSettings? = null

    /**
     * A chat's members as the engine learnt them, and whether that list must be loaded again (-1)
     */
    var members: List<DialogMember> = emptyList()
    var membersSyncState: Int = 0

    /**
     * The id of the last incoming message the account has read
     */
    var readTillInMsgVkId: Int = 0

    var writePermission: WritePermission = WritePermission.ENABLED

    var peerType: PeerType = PeerType.UNKNOWN
    var peerId: Int = 0
    var title: String = ""
    var photo: ImageList = ImageList()
    var countUnread: Int = 0
    var flagA: Boolean = false
    var flagB: Boolean = false
    var flagC: Boolean = false
    var flagD: Boolean = false
    var flagE: Boolean = false
    var flagF: Boolean = false

    /**
     * The keyboard a bot keeps in the dialog, if any
     */
    var botKeyboard: BotKeyboard? = null

    /**
     * A chat's pinned message, if any
     */
    var pinnedMsg: PinnedMsg? = null

    /**
     * The bar shown above the dialog's messages, if it has one
     */
    var conversationBar: ConversationBar? = null

    fun hasPinnedMsg(): Boolean = pinnedMsg != null

    /**
     * The last incoming message read (readTillInMsgVkId), as the message list names it
     */
    val inRead: Int get() = readTillInMsgVkId

    /**
     * How many members the dialog has as the engine learnt them
     */
    val membersCount: Int get() = members.size

    /**
     * Whether the account may still see and write in the dialog
     */
    fun isVisible(): Boolean = canSendTo()

    private constructor(s: Serializer) : this(s.readInt()) {
        weight = Weight(s.readLong())
        notificationsDisabledUntil = s.readLong()
        notificationsIsUseSound = s.readBoolean()
        chatSettings = s.readStreamParcelable(ChatSettings::class.java.classLoader)
        readTillInMsgVkId = s.readInt()
        peerType = PeerType.fromTypeAsInt(s.readInt())
        peerId = s.readInt()
        title = s.readString()!!
        photo = s.readStreamParcelable(ImageList::class.java.classLoader)!!
        countUnread = s.readInt()
        writePermission = WritePermission.values()[s.readInt()]
        flagA = s.readBoolean()
        flagB = s.readBoolean()
        flagC = s.readBoolean()
        flagD = s.readBoolean()
        flagE = s.readBoolean()
        flagF = s.readBoolean()
        members = s.readArrayList(DialogMember::class.java.classLoader)!!
        membersSyncState = s.readInt()
        val pinnedVkId = s.readInt()
        val pinnedText = s.readString()
        if (pinnedVkId != 0) pinnedMsg = PinnedMsg(pinnedVkId).apply { text = pinnedText ?: "" }
        val barText = s.readString()
        if (barText != null) conversationBar = ConversationBar(barText, List(s.readInt()) {
            val buttonId = s.readString()!!
            ConversationBar.Button(s.readString()!!, ConversationBar.ButtonLayout.values()[s.readInt()], buttonId)
        })
        botKeyboard = s.readStreamParcelable(BotKeyboard::class.java.classLoader)
    }

    /**
     * Takes every field of other but its id
     */
    fun copyFrom(other: Dialog) {
        weight = other.weight
        notificationsDisabledUntil = other.notificationsDisabledUntil
        notificationsIsUseSound = other.notificationsIsUseSound
        chatSettings = other.chatSettings
        readTillInMsgVkId = other.readTillInMsgVkId
        writePermission = other.writePermission
        peerType = other.peerType
        peerId = other.peerId
        title = other.title
        photo = other.photo
        countUnread = other.countUnread
        flagA = other.flagA
        flagB = other.flagB
        flagC = other.flagC
        flagD = other.flagD
        flagE = other.flagE
        flagF = other.flagF
        botKeyboard = other.botKeyboard
        members = other.members
        membersSyncState = other.membersSyncState
        pinnedMsg = other.pinnedMsg
        conversationBar = other.conversationBar
    }

    fun isRead(msg: Msg): Boolean = msg.vkId <= readTillInMsgVkId

    fun areNotificationsEnabledAt(time: Long): Boolean =
            notificationsDisabledUntil == 0L || (notificationsDisabledUntil > 0L && notificationsDisabledUntil <= time)

    fun isMuted(time: Long): Boolean = !areNotificationsEnabledAt(time)

    /**
     * A bot keyboard with buttons opens with the dialog.
     */
    fun shouldShowBotKeyboard(): Boolean = botKeyboard?.flatButtons?.isNotEmpty() == true

    /**
     * Money is not sent or asked for in a dialog here: no payment service is.
     */
    fun canSendTo(): Boolean = writePermission == WritePermission.ENABLED

    /**
     * Whether the member takes part in the dialog: one of a chat's members; the two sides of any
     * other dialog always do
     */
    fun isMember(member: Member): Boolean = peerType != PeerType.CHAT || members.any { it.member == member }

    fun hasPeerType(type: PeerType): Boolean = peerType == type

    fun canSendMoney(): Boolean = false

    fun canRequestMoney(): Boolean = false

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeLong(weight.value)
        s.writeLong(notificationsDisabledUntil)
        s.writeBoolean(notificationsIsUseSound)
        s.writeStreamParcelable(chatSettings)
        s.writeInt(readTillInMsgVkId)
        s.writeInt(peerType.typeAsInt)
        s.writeInt(peerId)
        s.writeString(title)
        s.writeStreamParcelable(photo)
        s.writeInt(countUnread)
        s.writeInt(writePermission.ordinal)
        for (flag in listOf(flagA, flagB, flagC, flagD, flagE, flagF)) s.writeBoolean(flag)
        s.writeStreamParcelableList(members)
        s.writeInt(membersSyncState)
        s.writeInt(pinnedMsg?.vkId ?: 0)
        s.writeString(pinnedMsg?.text)
        val bar = conversationBar
        s.writeString(bar?.text)
        if (bar != null) {
            s.writeInt(bar.buttons.size)
            for (button in bar.buttons) {
                s.writeString(button.id)
                s.writeString(button.text)
                s.writeInt(button.layout.ordinal)
            }
        }
        s.writeStreamParcelable(botKeyboard)
    }

    override fun equals(other: Any?) = other is Dialog && id == other.id && weight == other.weight &&
            notificationsDisabledUntil == other.notificationsDisabledUntil && notificationsIsUseSound == other.notificationsIsUseSound &&
            chatSettings == other.chatSettings && readTillInMsgVkId == other.readTillInMsgVkId

    override fun hashCode() = 31 * id + weight.hashCode()

    override fun toString() = "Dialog(id=$id, weight=$weight)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Dialog> {
            override fun createFromSerializer(s: Serializer) = Dialog(s)
            override fun newArray(size: Int) = arrayOfNulls<Dialog>(size)
        }
    }
}
