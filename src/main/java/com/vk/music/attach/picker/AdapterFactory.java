/*
 * Builds the list adapters that the picker screens swap into the host's single list. It makes a
 * track adapter bound to the host, plus toggleable single-item adapters for the empty,
 * loading-footer, error and full-loader states. The empty and error variants build their view in a
 * callback so the text and the retry listener can be set on it. The footer and loader pass only a
 * layout resource.
 */
package com.vk.music.attach.picker;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.music.attach.picker.ControllerFragment.ControllerHost;
import com.vk.music.ui.track.TrackAdapter;
import com.vk.music.view.adapter.ToggleItemAdapter;
import com.renrero.next.R;
import com.renrero.next.functions.Callback2;
import com.renrero.next.functions.ClickAction;

final class AdapterFactory {

    @NonNull
    static TrackAdapter createTrackAdapter(@NonNull ControllerHost host) {
        return new TrackAdapter(host);
    }

    @NonNull
    static ToggleItemAdapter createEmptyAdapter(@NonNull final LayoutInflater inflater) {
        return new ToggleItemAdapter(new Callback2() {
            @Override
            public final Object call(final Object parent) {
                // The callback receives the list's parent view. Inflating with attachToRoot false
                // applies the parent's layout params without adding the view, and the adapter then
                // owns the returned view.
                final ViewGroup t = (ViewGroup) parent;
                final View view = inflater.inflate(R.layout.appkit_empty, t, false);
                final TextView textView = (TextView) view.findViewById(R.id.empty_text);
                textView.setText(R.string.music_playlist_empty_text);
                return view;
            }
        }, 0);
    }

    @NonNull
    static ToggleItemAdapter createFooterAdapter(@NonNull LayoutInflater inflater, int position) {
        return new ToggleItemAdapter(inflater, R.layout.music_footer_loading, position);
    }

    @NonNull
    static ToggleItemAdapter createErrorAdapter(@NonNull final LayoutInflater inflater, @NonNull final ClickAction action) {
        return new ToggleItemAdapter(new Callback2() {
            @Override
            public final Object call(final Object parent) {
                final ViewGroup t = (ViewGroup) parent;
                final View view = inflater.inflate(R.layout.appkit_error, t, false);
                // The retry action runs on every tap, and the caller decides what a retry does.
                view.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.perform();
                    }
                });
                return view;
            }
        }, 0);
    }

    @NonNull
    static ToggleItemAdapter createLoaderAdapter(@NonNull LayoutInflater inflater) {
        return new ToggleItemAdapter(inflater, R.layout.music_loader, 0);
    }
}
