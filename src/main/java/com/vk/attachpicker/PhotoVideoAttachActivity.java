package com.vk.attachpicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Picks photos and videos through the system's content picker and hands them back as
 * "result_attachments" with the picked uris under "result_files". A "selection_limit" of 1 picks
 * one; any other (-1 is no limit) allows several, and the first that many are kept.
 */
public class PhotoVideoAttachActivity extends AttachActivity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"})
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("selection_limit", 1) != 1);
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        if (resultCode != RESULT_OK || data == null) {
            closePicker();
            return;
        }
        int limit = getIntent().getIntExtra("selection_limit", 1);
        ArrayList<Uri> files = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) files.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            files.add(data.getData());
        }
        while (limit > 0 && files.size() > limit) files.remove(files.size() - 1);
        Bundle result = new Bundle();
        result.putParcelableArrayList("result_files", files);
        setResult(RESULT_OK, new Intent().putExtra("result_attachments", result));
        finish();
    }
}
