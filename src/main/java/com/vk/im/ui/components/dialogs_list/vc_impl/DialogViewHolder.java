package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.ui.formatters.DialogTitleFormatter;

/**
 * A dialog's row: its title and its latest message's text. A click or long click tells the
 * dialog's id. The message search shows a found message in it, highlighted: with the query marked.
 */
public final class DialogViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;
    private final TextView body;
    private long dialogId;
    private boolean highlighted;

    private DialogViewHolder(View view, final DialogsListEvents events) {
        super(view);
        title = view.findViewById(R.id.vkim_dialog_title);
        body = view.findViewById(R.id.vkim_dialog_body);
        if (events == null) return;
        view.setOnClickListener(v -> events.onDialogClick(dialogId));
        view.setOnLongClickListener(v -> {
            events.onDialogLongClick(dialogId);
            return true;
        });
    }

    /**
     * A row without the list's events: its owner sets the click.
     */
    public static DialogViewHolder create(ViewGroup parent) {
        return create(parent, null);
    }

    static DialogViewHolder create(ViewGroup parent, DialogsListEvents events) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vkim_dialogs_list_item, parent, false);
        return new DialogViewHolder(view, events);
    }

    void bind(Dialog dialog, CharSequence dialogTitle, @Nullable Msg latest) {
        dialogId = dialog.getId();
        title.setText(dialogTitle);
        body.setText(latest instanceof MsgFromUser ? ((MsgFromUser) latest).getText() : "");
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * A found message under its dialog's title (none when its dialog is not known); highlighted, the text
     * is the one with the query marked.
     */
    public void bind(@Nullable Dialog dialog, Msg msg, @Nullable CharSequence marked, MembersInfo members, StateComposing composing) {
        if (dialog != null) {
            bind(dialog, new DialogTitleFormatter().format(dialog, members.toSimpleInfo()), msg);
        } else {
            title.setText("");
            body.setText(msg instanceof MsgFromUser ? ((MsgFromUser) msg).getText() : "");
        }
        if (highlighted && marked != null) {
            body.setText(marked);
        }
    }
}
