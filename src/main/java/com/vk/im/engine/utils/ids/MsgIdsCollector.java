/*
 * Gathers the user, group and email ids referenced by messages into a ContentIds. collect runs
 * each message through addMsgIds. That records the sender and then, depending on the message
 * subtype, the invited or kicked member, or for a MsgFromUser the user and its forwarded messages.
 * addFwdMsgIds descends through forwarded chains recursively. addAttachIds handles attachment
 * owners separately and is not called from addMsgIds.
 */
package com.vk.im.engine.utils.ids;

import androidx.annotation.NonNull;

import com.vk.im.engine.internal.GroupIds;
import com.vk.im.engine.models.ContentIds;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachArticle;
import com.vk.im.engine.models.attaches.AttachMoneyRequest;
import com.vk.im.engine.models.attaches.AttachStory;
import com.vk.im.engine.models.content.MoneyRequest;
import com.vk.im.engine.models.content.MoneyRequestChat;
import com.vk.im.engine.models.messages.FwdMsg;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgChatMemberInvite;
import com.vk.im.engine.models.messages.MsgChatMemberKick;
import com.vk.im.engine.models.messages.MsgFromUser;

import java.util.Collection;
import java.util.List;

/**
 * Утилита по сбору идентификаторов (пользователей, групп, email) из сообщений.
 */
public final class MsgIdsCollector {

    /**
     * collect uses this instance to reach the instance method addMsgIds.
     */
    public static final MsgIdsCollector instance = new MsgIdsCollector();

    private MsgIdsCollector() {
    }

    /**
     * Собирает все id для заданных сообщений, включая все вложеннные сообщения.
     * @param collection список сообщений, для которых осуществляется сбор
     * @return экземпляр собранных данных
     */
    @NonNull
    public static ContentIds collect(@NonNull Collection<? extends Msg> collection) {
        // Each call fills its own ContentIds, so results from separate calls never mix.
        final ContentIds contentIds = new ContentIds();
        for (Msg msg : collection) {
            instance.addMsgIds(msg, contentIds);
        }
        return contentIds;
    }

    public final void addMsgIds(Msg msg, ContentIds out) {
        // The sender is recorded for every message, before any subtype-specific ids.
        addMember(msg.getFrom(), out);

        if (msg instanceof MsgChatMemberInvite) {
            final MsgChatMemberInvite msgAsInvite = (MsgChatMemberInvite) msg;
            addMember(msgAsInvite.getMember(), out);
        } else if (msg instanceof MsgChatMemberKick) {
            final MsgChatMemberKick msgAsKick = (MsgChatMemberKick) msg;
            addMember(msgAsKick.getMember(), out);
        } else if (msg instanceof MsgFromUser) {
            final MsgFromUser msgAsFromUser = (MsgFromUser) msg;
            addMember(msgAsFromUser.getUser(), out);
            addFwdMsgIds(msgAsFromUser.getForwardMsgs(), out);
        }
    }

    /**
     * A negative id is a group after negation and a positive one is a user: -15 adds group 15 if
     * GroupIds.isGroup(15) holds, and 42 adds user 42 if isUser(42) holds. Zero and ids failing
     * those checks add nothing.
     */
    private static void addSignedId(int signedId, @NonNull ContentIds out) {
        if (signedId < 0 && GroupIds.isGroup(-signedId)) {
            out.getGroupIds().add(-signedId);
        } else if (signedId > 0 && GroupIds.isUser(signedId)) {
            out.getUserIds().add(signedId);
        }
    }

    private static void addMember(@NonNull Member member, @NonNull ContentIds out) {
        // Any member type without a case here adds nothing.
        switch (member.getType()) {
            case USER:
                out.getUserIds().add(member.getId());
                break;
            case GROUP:
                out.getGroupIds().add(member.getId());
                break;
            case EMAIL:
                out.getEmailIds().add(member.getId());
                break;
        }
    }

    /**
     * Article and story owners arrive as signed ids rather than typed members, so they go through
     * addSignedId.
     */
    public static void addAttachIds(@NonNull List<? extends Attach> attaches, @NonNull ContentIds out) {
        for (Attach attach : attaches) {
            if (attach instanceof AttachArticle) {
                addSignedId(attach.getOwnerId(), out);
            } else if (attach instanceof AttachStory) {
                addSignedId(attach.getOwnerId(), out);
            } else if (attach instanceof AttachMoneyRequest) {
                final AttachMoneyRequest attachAsRequest = (AttachMoneyRequest) attach;
                final MoneyRequest moneyRequest = attachAsRequest.getRequest();
                if (moneyRequest instanceof MoneyRequestChat) {
                    final MoneyRequestChat moneyRequestChat = (MoneyRequestChat) moneyRequest;
                    // A chat money request contributes all of its member ids at once.
                    out.addAll(moneyRequestChat.getMemberIds());
                }
            }
        }
    }

    public static void addFwdMsgIds(@NonNull List<FwdMsg> fwdMsgs, @NonNull ContentIds out) {
        for (FwdMsg fwdMsg : fwdMsgs) {
            // Each forwarded message records its sender, then recurses into its own forwards, so
            // the recursion goes as deep as the forwarding nesting.
            addMember(fwdMsg.getFrom(), out);
            addFwdMsgIds(fwdMsg.getForwardMsgs(), out);
        }
    }
}
