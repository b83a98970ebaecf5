package com.renrero.next.audio.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.audio.MusicTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The tracks the user saved to keep in the app, by full id, in the "saved_tracks" preferences; they outlive the
 * process. The newest saved comes first.
 */
public final class SavedTracks {
    private static SavedTracks instance;

    private final SharedPreferences prefs;

    private SavedTracks(Context context) {
        prefs = context.getSharedPreferences("saved_tracks", Context.MODE_PRIVATE);
    }

    public static synchronized SavedTracks getInstance() {
        if (instance == null) instance = new SavedTracks(AppContextHolder.context);
        return instance;
    }

    /** Saves each track; one saved before keeps its place. */
    public synchronized void save(List<? extends MusicTrack> tracks) {
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        for (MusicTrack track : tracks) {
            if (!prefs.contains(track.getFullId())) {
                byte[] data = Serializer.marshall(new SavedTrack(track, now++));
                editor.putString(track.getFullId(), Base64.encodeToString(data, Base64.NO_WRAP));
            }
        }
        editor.commit();
    }

    public synchronized boolean contains(String fullId) {
        return prefs.contains(fullId);
    }

    /** Drops the tracks of these full ids; none given drops them all. */
    public synchronized void remove(String[] fullIds) {
        SharedPreferences.Editor editor = prefs.edit();
        if (fullIds.length == 0) editor.clear();
        for (String id : fullIds) editor.remove(id);
        editor.commit();
    }

    public synchronized List<SavedTrack> getAll() {
        List<SavedTrack> tracks = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            byte[] data = Base64.decode((String) e.getValue(), Base64.NO_WRAP);
            tracks.add((SavedTrack) Serializer.unmarshall(data, SavedTrack.class.getClassLoader()));
        }
        Collections.sort(tracks, (a, b) -> Long.compare(b.savedAt, a.savedAt));
        return tracks;
    }
}
