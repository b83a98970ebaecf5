/*
 * Shows one list: the caller's custom options first, then the file names of the entries of the
 * first album MediaStoreUtils reports. A tap is mapped by its position. Below the number of
 * options it is an option index; from there on it indexes images, which grows in step with the
 * adapter's image rows. Builder gathers the arguments into a bundle and starts the picker for a
 * result from a fragment. Of those arguments, only custom_options and allow_crop are read here.
 */
package com.renrero.next;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vk.mediastore.AlbumEntry;
import com.vk.mediastore.MediaStoreEntry;
import com.vk.mediastore.MediaStoreUtils;

import java.util.ArrayList;

/**
 * Picks an image of the device's gallery. The caller's own options come first: a tap on one gives
 * result code 1 with the option's index in "option". A tap on an image gives RESULT_OK with its
 * path in "file"; with crop on, the part kept is the whole image (cropLeft, cropTop, cropRight,
 * cropBottom as fractions of its sides).
 */
public class ImagePickerActivity extends Activity {

    /**
     * Kept in the same order as the image rows of the adapter, offset by the option count.
     */
    private final ArrayList<MediaStoreEntry> images = new ArrayList<>();
    private ArrayList<String> options;
    private ArrayAdapter<String> adapter;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing list means no options, so every row is then an image.
        options = getIntent().getStringArrayListExtra("custom_options");
        if (options == null) {
            options = new ArrayList<>();
        }
        // The adapter gets its own list, so appending image rows leaves options unchanged; its
        // size is what splits the positions.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(options));
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
        setContentView(list);
        // Image rows arrive in this callback and are appended below the options, in the album's
        // order.
        MediaStoreUtils.loadAll(222, "", new MediaStoreUtils.AlbumCallback() {
            @Override
            public void onAlbums(ArrayList<AlbumEntry> albums) {
                // The first album holds every image.
                if (albums.isEmpty()) return;
                for (MediaStoreEntry entry : albums.get(0).getEntries()) {
                    images.add(entry);
                    adapter.add(entry.path.getLastPathSegment());
                }
            }
        });
    }

    private void pick(int position) {
        Intent result = new Intent();
        // For example, with 2 options, position 1 returns option 1 and position 3 returns
        // images[1].
        if (position < options.size()) {
            result.putExtra("option", position);
            // Result code 1 keeps an option apart from RESULT_OK (-1) and RESULT_CANCELED (0).
            setResult(1, result);
        } else {
            result.putExtra("file", images.get(position - options.size()).path.getPath());
            if (getIntent().getBooleanExtra("allow_crop", false)) {
                result.putExtra("cropLeft", 0f);
                result.putExtra("cropTop", 0f);
                result.putExtra("cropRight", 1f);
                result.putExtra("cropBottom", 1f);
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * The picker's arguments.
     */
    public static final class Builder {
        private final Bundle args = new Bundle();
        private final ArrayList<String> options = new ArrayList<>();

        public Builder setSingleMode(boolean single) {
            args.putBoolean("single_mode", single);
            return this;
        }

        public Builder setCropEnabled(boolean crop) {
            args.putBoolean("allow_crop", crop);
            return this;
        }

        public Builder setMode(int mode) {
            args.putInt("mode", mode);
            return this;
        }

        public Builder setLimit(int limit) {
            args.putInt("limit", limit);
            return this;
        }

        /**
         * The option is listed only when shown is true.
         */
        public Builder addCustomOption(String title, boolean shown) {
            // A hidden option takes no index, so the options after it shift down by one.
            if (shown) {
                options.add(title);
            }
            return this;
        }

        private Intent intent(Context context) {
            // Written when the intent is built, so every addCustomOption made before
            // startForResult is included, whatever the order of calls.
            args.putStringArrayList("custom_options", options);
            return new Intent(context, ImagePickerActivity.class).putExtras(args);
        }

        public void startForResult(Fragment fragment, int requestCode) {
            // The result comes back to the fragment's onActivityResult with this request code.
            fragment.startActivityForResult(intent(fragment.getActivity()), requestCode);
        }
    }
}
