package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;

/**
 * A dialog's row: its title and its latest message's text. A click or long click tells the
 * dialog's id.
 */
public final class DialogViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;
    private final TextView body;
    private long dialogId;

    private DialogViewHolder(View view, final DialogsListEvents events) {
        super(view);
        title = view.findViewById(R.id.vkim_dialog_title);
        body = view.findViewById(R.id.vkim_dialog_body);
        view.setOnClickListener(v -> events.onDialogClick(dialogId));
        view.setOnLongClickListener(v -> {
            events.onDialogLongClick(dialogId);
            return true;
        });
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
}
