/*
 * Mirrors the player controller's state into a media session so system media controls and media
 * buttons can see and drive playback. updateSession creates the session on first use, pushes the
 * playback state and then track metadata, loading cover art off the main thread; a STOPPED state
 * tears the session down instead. Commands coming back from the session go through
 * MediaSessionCallback to the controller, and all except pause and stop first ask the
 * PlaybackGuard.
 */
package com.renrero.next.audio.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.vk.imageloader.ImageLoader;
import com.vk.imageloader.ImageSize;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.utils.L;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

final class MediaSessionHelper {

    private final Context context;
    @NonNull
    private final PlaybackGuard guard;
    private final PlayerController playerController;
    private MediaSessionCompat mediaSession;
    /**
     * True exactly while mediaSession holds a live session; deactivate and updateSession keep the
     * two in step.
     */
    private boolean active;

    MediaSessionHelper(Context context, PlayerController playerController, @NonNull PlaybackGuard guard) {
        this.context = context.getApplicationContext();
        this.playerController = playerController;
        this.guard = guard;
    }

    /**
     * Does nothing when no session is active, so it may be called any number of times.
     */
    public void deactivate() {
        if (active) {
            active = false;
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
    }

    /**
     * Reads the controller state on every call: STOPPED releases the session, any other state
     * creates it if needed and refreshes playback state and metadata.
     */
    public void updateSession() {
        PlayerState state = playerController.getState();

        if (state == PlayerState.STOPPED) {
            deactivate();
            return;
        }

        if (!active) {
            active = true;

            // Media button broadcasts are routed to MediaButtonEventReceiver, both as the pending
            // intent and as the receiver component.
            Intent mediaButtonReceiver = new Intent(Intent.ACTION_MEDIA_BUTTON, null, context, MediaButtonEventReceiver.class);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonReceiver, 0);
            ComponentName eventReceiver = new ComponentName(context, MediaButtonEventReceiver.class);

            mediaSession = new MediaSessionCompat(context, "VK Music", eventReceiver, mediaPendingIntent);
            mediaSession.setCallback(new MediaSessionCallback());

            // These flags let the session receive transport controls and hardware media buttons
            // through MediaSessionCallback.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        }

        PlayerInfo info = playerController.getPlayerInfo();
        PlaybackStateCompat.Builder metadataBuilder = new PlaybackStateCompat.Builder();
        metadataBuilder.setActions(PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_REWIND |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_PAUSE
        );

        // Position comes from the player info and speed is always 1; STOPPED has already returned
        // above, so that case only sets a zero position.
        switch (state) {
            case STOPPED:
                metadataBuilder.setState(PlaybackStateCompat.STATE_STOPPED, 0, 1);
                break;
            case PLAYING:
                metadataBuilder.setState(PlaybackStateCompat.STATE_PLAYING, info.getPosition(), 1);
                break;
            case PAUSED:
                metadataBuilder.setState(PlaybackStateCompat.STATE_PAUSED, info.getPosition(), 1);
                break;
        }

        mediaSession.setPlaybackState(metadataBuilder.build());
        // Activated after the state is set so that updateMetadata, which checks isActive, accepts
        // the metadata that follows.
        mediaSession.setActive(true);

        PlayerTrack track = info.getTrack();
        // With no track only the playback state is published. Art is loaded on the io scheduler
        // and applied on the main thread, and a load failure still publishes the text metadata
        // without a picture.
        if (track != null) {
            String url = track.getImageUrl(ImageSize.MID.getSize());
            if (TextUtils.isEmpty(url)) {
                updateMetadata(track, null);
            } else {
                ImageLoader.loadBitmap(Uri.parse(url), ImageSize.MID).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(bitmap -> updateMetadata(track, bitmap), t -> updateMetadata(track, null));
            }
        }
    }

    private void updateMetadata(MusicTrack track, Bitmap bitmap) {
        // Returns without effect if the session was released or deactivated meanwhile, which
        // covers art that finishes loading after deactivate.
        if ((this.mediaSession == null) || (!this.mediaSession.isActive())) {
            return;
        }

        try {
            L.d("PlayerService", "Player", "updateMetadata", "artist", track.artist, "title", track.title, "bitmap", bitmap);
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            metadataBuilder.putString("android.media.metadata.ALBUM", track.album == null ? "" : track.album.title);
            metadataBuilder.putString("android.media.metadata.ALBUM_ARTIST", track.artist);
            metadataBuilder.putString("android.media.metadata.ARTIST", track.artist);
            metadataBuilder.putString("android.media.metadata.TITLE", track.title);
            // Track duration is multiplied by 1000 for the millisecond metadata field, e.g. 215
            // becomes 215000.
            metadataBuilder.putLong("android.media.metadata.DURATION", track.duration * 1000);
            // The queue index is zero-based, so the first track reports number 1.
            metadataBuilder.putLong("android.media.metadata.TRACK_NUMBER", AudioFacade.getCurrentIndex() + 1);
            metadataBuilder.putLong("android.media.metadata.NUM_TRACKS", AudioFacade.getQueueSize());
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                Bitmap newBitmap;
                // A bitmap with no known config is copied to ARGB_8888 before use; one with a
                // config is passed as is.
                Bitmap.Config conf = bitmap.getConfig();
                if (conf == null) {
                    newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                } else {
                    newBitmap = bitmap;
                }
                metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", newBitmap);
            }
            this.mediaSession.setMetadata(metadataBuilder.build());
        } catch (Exception e) {
            // Any failure while building or applying metadata is only logged.
            L.d("error: can't apply meta data " + e);
        }
    }

    /**
     * Consulted before commands that start or change playback; returning false makes those
     * commands do nothing.
     */
    interface PlaybackGuard {
        boolean isAllowed();
    }

    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        private MediaSessionCallback() {
        }

        @Override
        public final boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    int keycode = event.getKeyCode();
                    if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                        if (MediaButtonEventReceiver.isDoubleClick()) {
                            if (MediaSessionHelper.this.guard.isAllowed()) {
                                MediaSessionHelper.this.playerController.playNext();
                            }
                        } else if (MediaSessionHelper.this.playerController.getState() == PlayerState.PLAYING
                                || MediaSessionHelper.this.guard.isAllowed()) {
                            MediaSessionHelper.this.playerController.togglePlayPause();
                        }
                        return true;
                    } else {
                        return super.onMediaButtonEvent(mediaButtonEvent);
                    }
                }
            }

            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public final void onSkipToNext() {
            if (MediaSessionHelper.this.guard.isAllowed()) {
                MediaSessionHelper.this.playerController.playNext();
            }
        }

        @Override
        public final void onSkipToPrevious() {
            if (MediaSessionHelper.this.guard.isAllowed()) {
                MediaSessionHelper.this.playerController.playPrevious();
            }
        }

        @Override
        public final void onRewind() {
            if (MediaSessionHelper.this.guard.isAllowed()) {
                MediaSessionHelper.this.playerController.rewind();
            }
        }

        @Override
        public final void onSeekTo(long pos) {
            if (MediaSessionHelper.this.guard.isAllowed()) {
                MediaSessionHelper.this.playerController.seekTo((int) pos);
            }
        }

        @Override
        public final void onPlay() {
            if (MediaSessionHelper.this.guard.isAllowed()) {
                MediaSessionHelper.this.playerController.play();
            }
        }

        @Override
        public final void onPause() {
            // Pause and stop skip the guard, so playback can always be halted.
            MediaSessionHelper.this.playerController.pause();
        }

        @Override
        public final void onStop() {
            MediaSessionHelper.this.playerController.stop();
        }
    }
}
