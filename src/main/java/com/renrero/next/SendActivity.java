package com.renrero.next;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.vk.im.ui.chat.ChatFragment;
import com.vk.navigation.NavigationBase;
import com.renrero.next.activities.LogoutReceiver;
import com.renrero.next.fragments.messages.dialogs.DialogsFragment;

import java.util.ArrayList;

import unnamed.SOVABridge;

/**
 * What another app shares with this one (a text, pictures): the user picks a dialog (or the share sheet's direct
 * share target names a friend), whose chat opens with the text typed in and the pictures attached.
 */
public class SendActivity extends SOVABridge.ThemedActivity {
    private static final int PICK_DIALOG = 103;
    private LogoutReceiver logoutReceiver;
    private String text;
    private final ArrayList<String> photos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logoutReceiver = LogoutReceiver.register(this);
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            addPicture(intent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) for (Uri uri : uris) addPicture(uri);
        }
        setContentView(new View(this));
        int userId = intent.getIntExtra(NavigationBase.USER_ID, 0);
        if ((text == null || text.isEmpty()) && photos.isEmpty()) {
            finish();
        } else if (userId != 0) {
            // A direct share target (ImDirectShareService) names its friend: that chat opens without the picker.
            openChat(userId);
            finish();
        } else if (savedInstanceState == null) {
            new DialogsFragment.DialogPickerBuilder().startForResult(this, PICK_DIALOG);
        }
    }

    private void addPicture(Uri uri) {
        if (uri != null) photos.add(uri.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_DIALOG && resultCode == RESULT_OK) {
            openChat(data.getIntExtra("peer_id", 0));
        }
        finish();
    }

    private void openChat(int peerId) {
        ChatFragment.builder().peerId(peerId).text(text).photos(photos).withoutAnimation(true).start(this);
    }

    @Override
    protected void onDestroy() {
        logoutReceiver.unregister();
        super.onDestroy();
    }
}
