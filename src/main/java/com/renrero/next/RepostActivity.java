/*
 * Forwards an array of attachments from the intent extras to a conversation the user picks. It
 * shows a blank view, opens the dialog picker with request code 102 and, on RESULT_OK, opens that
 * chat with the attachments. Missing or empty attachments, or any other result, just finish the
 * activity.
 */
package com.renrero.next;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.vk.dto.common.Attachment;
import com.vk.im.ui.chat.ChatFragment;
import com.renrero.next.activities.LogoutReceiver;
import com.renrero.next.fragments.messages.dialogs.DialogsFragment;

import unnamed.SOVABridge;

public class RepostActivity extends SOVABridge.ThemedActivity {
    private LogoutReceiver logoutReceiver;
    private Attachment[] attachments;

    public RepostActivity() {
        super(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker closes the activity without opening a chat.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == 102) {
            // If the result has no peer_id extra, the chat is opened for peer 0.
            int peer_id=data.getIntExtra("peer_id", 0);
            ChatFragment.builder().peerId(peer_id)
                    .attachments(attachments).withoutAnimation(true).start(this);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Parcelable[] repost_attachments = null;
        super.onCreate(savedInstanceState);
        logoutReceiver = LogoutReceiver.register(this);
        overridePendingTransition(0, 0);
        Bundle args = getIntent().getExtras();
        if(args != null && args.containsKey("attachments"))
            repost_attachments= args.getParcelableArray("attachments");
        if(repost_attachments!=null){
            attachments=new Attachment[repost_attachments.length];
            for (int i=0;i<repost_attachments.length;i++)
                attachments[i]=(Attachment)repost_attachments[i];
        }
        setContentView(new View(this));
        if (attachments != null && attachments.length>0) {
            // Skipped after recreation so a second picker is not launched while the first is still
            // waiting for its result.
            if (savedInstanceState == null) new DialogsFragment.DialogPickerBuilder().startForResult(this, 102);
        } else finish();
    }

    @Override
    protected void onDestroy() {
        logoutReceiver.unregister();
        super.onDestroy();
    }
}
