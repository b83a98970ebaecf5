package com.vk.attachpicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.renrero.next.R;
import com.vk.attachpicker.fragment.AttachDocumentsFragment;
import com.vk.newsfeed.posting.attachments.gallery.AttachGalleryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachment picker's screen, which hosts the picker pages (the story, poll and gift pages, the
 * device's gallery and the account's documents). A page that gives its result finishes it with that
 * result; one that is cancelled closes it.
 */
public class AttachActivity extends AppCompatActivity implements AttachResulter {

    /** The picker on the device's gallery: the photos and videos picked come back as its result. */
    public static Intent galleryIntent(Context context) {
        return new Intent(context, AttachActivity.class).putExtra("gallery", true);
    }

    /** A picker's result: the picked files' uris under "result_files" in "result_attachments". */
    public static Intent resultOf(List<Uri> uris) {
        ArrayList<Uri> files = new ArrayList<>(uris);
        Bundle result = new Bundle();
        result.putParcelableArrayList("result_files", files);
        return new Intent().putExtra("result_attachments", result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With "documents" (the chat's picker) the gallery and the documents page show under their tabs
        boolean documents = getIntent().getBooleanExtra("documents", false);
        if (documents) {
            setContentView(R.layout.attach_picker);
            findViewById(R.id.attach_picker_gallery_tab).setOnClickListener(v -> showPage(new AttachGalleryFragment()));
            findViewById(R.id.attach_picker_documents_tab).setOnClickListener(v -> showPage(new AttachDocumentsFragment()));
        }
        if (savedInstanceState == null && getIntent().getBooleanExtra("gallery", false)) {
            getSupportFragmentManager().beginTransaction().add(documents ? R.id.attach_picker_page : android.R.id.content,
                    new AttachGalleryFragment()).commit();
        }
    }

    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.attach_picker_page, page).commitNow();
    }

    /** A page's result finishes the picker with it. */
    @Override
    public void deliverIntent(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    /** Closes the picker without a result. */
    public void closePicker() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
