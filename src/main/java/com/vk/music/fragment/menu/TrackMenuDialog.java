/*
 * Builds and shows the action menu for a single music track as a bottom sheet that opens fully
 * expanded. The TrackActionMenu constructor wraps a click listener that lets an optional outside
 * listener handle a code first and otherwise runs the built-in action. It then adds entries
 * depending on whether the track is a podcast and on the player model's state at that moment.
 * showIn creates the sheet under a fixed tag unless one already exists, and showFrom only
 * reattaches a listener to an existing one, while showBroadcastChooser is a separate multi-choice
 * dialog for broadcast targets.
 */
package com.vk.music.fragment.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.util.ContextUtils;
import com.vk.core.util.ToastUtils;
import com.vk.lists.SingleValueAdapter;
import com.vk.music.artists.chooser.ArtistChooserBottomSheet;
import com.vk.music.dto.Artist;
import com.vk.music.fragment.PlaylistFragment;
import com.vk.music.model.MusicPlayerModel;
import com.vk.music.model.PlayerModel;
import com.vk.music.podcasts.single.PodcastFragment;
import com.vk.music.ui.base.BaseHolder;
import com.vk.music.ui.track.TrackMenuAdapter;
import com.vk.sharing.SharingBuilder2;
import com.vk.sharing.action.Actions;
import com.vk.sharing.attachment.AttachmentFactory;
import com.renrero.next.R;
import com.renrero.next.TooltipDialog;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.models.Group;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.Groups;
import com.renrero.next.mods.audio.AudioMod;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Bottom sheet over a MusicTrack whose adapter renders the track header plus icon-only and
 * labelled actions.
 */
public final class TrackMenuDialog extends ActionsBottomSheet<MusicTrack> {
    /**
     * Shows a multi-choice list of the user's own page plus groups, pre-checked from the current
     * broadcast ids, and saves the checked ids only when OK is pressed.
     */
    static void showBroadcastChooser(final @NonNull Context c) {
        final ArrayList<Group> gs = new ArrayList<>();
        Groups.fillGroups(gs, 2);

        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<Integer> ids = new ArrayList<>();
        // Current broadcast targets, used only to pre-check the matching rows.
        final ArrayList<Integer> selectedIds = AudioFacade.getBroadcastIds();
        // Index 0 is always the user's own page; names, ids and checked share indexes, so with two
        // groups all three have length 3 and the group listed first sits at index 1.
        names.add(c.getResources().getString(R.string.my_page));
        for (Group g : gs) {
            names.add(g.name);
        }
        final boolean[] checked = new boolean[names.size()];
        checked[0] = selectedIds.contains(AuthManager.getInstance().getUserId());
        ids.add(AuthManager.getInstance().getUserId());
        int i = 1;
        for (Group g : gs) {
            // The user is stored with the positive user id and groups with their negated id, so
            // group 42 becomes -42 both here and in the saved list.
            checked[i] = selectedIds.contains(-g.id);
            ids.add(-g.id);
            i++;
        }

        new TooltipDialog.TooltipBuilder(ContextUtils.findActivity(c))
                .setTitle(R.string.audio_broadcast)
                .setMultiChoiceItems(names.toArray(new String[names.size()]),
                        checked,
                        (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok,
                        (dialog, which) -> {
                            // Collects ids in display order, own page first; unchecking everything
                            // saves an empty list.
                            final ArrayList<Integer> result = new ArrayList<>();
                            for (int i1 = 0; i1 < checked.length; i1++) {
                                if (checked[i1]) {
                                    result.add(ids.get(i1));
                                }
                            }
                            AudioFacade.setBroadcastIds(result);
                        })
                .setNegativeButton(R.string.cancel, null).show();

    }

    /**
     * Creates nothing: it only finds a sheet already shown under the tag and replaces its
     * listener, and does nothing when none is found or the host is not an AppCompatActivity.
     */
    public static void showFrom(@NonNull Activity context, @Nullable ActionListener<MusicTrack> actionListener) {
        TrackMenuDialog dialog;
        if (context instanceof AppCompatActivity) {
            dialog = findInstance(((AppCompatActivity) context).getSupportFragmentManager());
            if (dialog != null) {
                dialog.setListener(actionListener);
            }
        }
    }

    @Nullable
    private static TrackMenuDialog findInstance(@NonNull FragmentManager fragmentManager) {
        return (TrackMenuDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    @NonNull
    @Override
    protected SingleValueAdapter<MusicTrack, ? extends BaseHolder<MusicTrack>> createDataSource() {
        // The ext actions list is read back from the arguments under this key;
        // getParcelableArrayList yields null when the key is absent.
        ArrayList extActions = getArguments().getParcelableArrayList("extActions");
        // Action taps go through notifyActionClicked with the header track, so they reach the
        // listener set on the sheet.
        return new TrackMenuAdapter(extActions, header, (v, actionCode) -> {
            notifyActionClicked(v.getContext(), header, actionCode);
            return Unit.INSTANCE;
        }, (v, musicTrack) -> {
            // Header tap: a podcast opens its podcast screen by owner and id, and other tracks
            // open their album only if one exists. The sheet is dismissed only when a screen was
            // opened, so a track without an album leaves it open.
            if (musicTrack.isPodcast()) {
                new PodcastFragment.PodcastFragmentBuilder(musicTrack.ownerId, musicTrack.id)
                        .start(v.getContext());
                dismiss();
            } else {
                if (musicTrack.album != null) {
                    new PlaylistFragment.PlaylistFragmentBuilder(musicTrack.album)
                            .start(v.getContext());
                    dismiss();
                }
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Wrapped so the sheet opens fully expanded instead of at its default height.
        return BottomSheetExpander.expandOnShow(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The 8dp corner radius is applied only when a view was created.
        if (v != null) {
            ViewUtils.setCornerRadius(v, me.brasavel.appkit.c.ViewHelper.dp(8.0F));
        }
        return v;
    }

    /**
     * Fixed tag used by showIn, showFrom and findInstance to find the one shown sheet.
     */
    private static final String FRAGMENT_TAG = "com.vk.music.fragment.menu.b";

    /**
     * Collects entries for one track and shows them; the set depends on player state read once in
     * the constructor, so it does not change while the sheet is open.
     */
    public static final class TrackActionMenu extends Builder<MusicTrack> {
        /**
         * Counts only artists that have an id; a null list counts as 0.
         */
        private static int countArtists(@Nullable List<Artist> artists) {
            int cnt = 0;
            if (artists != null) {
                for (Artist a : artists) {
                    if (a.hasId()) cnt++;
                }
            }
            return cnt;
        }

        /**
         * Same as the full constructor with isAddedInPlaylist false, so the remove entry uses the
         * my-music label.
         */
        public TrackActionMenu(@NonNull MusicTrack track,
                               @Nullable ActionListener<MusicTrack> actionListener,
                               @NonNull MusicPlayerModel musicPlayerModel,
                               @NonNull PlayerModel player,
                               MediaPlayerHelperI.PlayerCallback playerCallback) {
            this(track, actionListener, musicPlayerModel, player, playerCallback, false);
        }

        public TrackActionMenu(@NonNull MusicTrack track,
                               @Nullable ActionListener<MusicTrack> actionListener,
                               @NonNull MusicPlayerModel musicPlayerModel,
                               @NonNull PlayerModel player,
                               MediaPlayerHelperI.PlayerCallback playerCallback,
                               final boolean isAddedInPlaylist) {
            super(track, (context, item, actionCode) -> {
                // Called for every click before any handling, whether or not the outside listener
                // consumes it.
                AudioMod.interceptAudioMenuClick(context, item, actionCode);
                // The outside listener gets the first chance; the built-in switch runs only when
                // there is none or it returns false, and codes unknown to both return false.
                if (actionListener == null || !actionListener.onActionClick(context, item, actionCode)) {
                    switch (actionCode) {
                        case R.id.music_action_add_to_my_music: {
                            // Adding is skipped unless the model reports the track as loaded.
                            if (musicPlayerModel.isTrackLoaded(item)) {
                                musicPlayerModel.addTrack(item, null, playerCallback);
                            }
                            break;
                        }
                        case R.id.music_action_add_to_favorites:
                            musicPlayerModel.pauseTrack(item);
                            break;
                        case R.id.music_action_remove_from_my_music: {
                            if (musicPlayerModel.isTrackPlaying(item)) {
                                new TooltipDialog.TooltipBuilder(context)
                                        .setTitle(R.string.confirm)
                                        .setMessage(R.string.music_alert_remove_audio_message)
                                        .setPositiveButton(R.string.picker_yes, (dialog, which) -> musicPlayerModel.deleteTrack(item, null))
                                        .setNegativeButton(R.string.picker_no, (dialog, which) -> {
                                        })
                                        .show();
                            }
                            break;
                        }
                        case R.id.music_action_add_remove_from_favorites:
                            musicPlayerModel.stopTrack(item);
                            break;
                        case R.id.music_action_toggle_download:
                            // When the user is not authorized, the download path is always taken,
                            // whatever the saved state.
                            if (!musicPlayerModel.isTrackSaved(item) || !AuthManager.getInstance().isAuthorized()) {
                                musicPlayerModel.downloadTrack(item, context, playerCallback);
                            } else {
                                musicPlayerModel.removeTrack(item);
                            }
                            break;
                        case R.id.music_action_broadcast:
                            // Opens the broadcast target chooser built from the user's page and
                            // groups.
                            TrackMenuDialog.showBroadcastChooser(context);
                            break;
                        case R.id.music_action_share: {
                            // Sharing needs an activity; if none is found from the context,
                            // nothing is shown.
                            Activity activity = ContextUtils.findActivity(context);
                            if (activity != null) {
                                SharingBuilder2.from(activity)
                                        .setAttachment(AttachmentFactory.create(item))
                                        .setActionsInfo(Actions.repost())
                                        .show();
                            }
                            break;
                        }
                        case R.id.music_action_go_to_artists:
                            ArtistChooserBottomSheet.showTrack(ContextUtils.findActivity(context),
                                    item, playerCallback);
                            break;
                        case R.id.music_action_play_next:
                            // Queues just this one track and confirms with a toast.
                            AudioFacade.addToPlayNext(context, Collections.singletonList(item));
                            ToastUtils.showToast(R.string.music_toast_add_to_play_next);
                            break;
                        case R.id.music_action_play_similar:
                            // Similar tracks are played with the currently active source passed
                            // along.
                            player.playSimilar(context, item, AudioFacade.getCurrentSource());
                            break;
                        default:
                            return false;
                    }
                }
                return true;
            });

            // base actions
            boolean isTrackLoaded = musicPlayerModel.isTrackLoaded(track);
            boolean trackOnPlayer = musicPlayerModel.isTrackPlaying(track);

            // Podcasts get a short menu of share plus favourite entries that depend on queue and
            // pause state, and never the download, broadcast, artist or playlist entries.
            if (track.isPodcast()) {
                super.addAction(R.id.music_action_share, R.drawable.ic_share_24, R.string.music_share);

                if (musicPlayerModel.isTrackQueued(track))
                    super.addAction(R.id.music_action_add_to_favorites, R.drawable.ic_favorite_24, R.string.music_add_to_favorites);

                if(!musicPlayerModel.isTrackPaused(track)) return;
                super.addAction(R.id.music_action_add_remove_from_favorites, R.drawable.ic_unfavorite_24, R.string.music_remove_from_favorites);
            } else {
                // Ext actions take only an icon; the broadcast icon is tinted accent blue when
                // broadcasting is available and stays plain otherwise.
                super.addExtAction(R.id.music_action_toggle_download, R.drawable.ic_download_24);
                if (AudioFacade.isBroadcastAvailable()) {
                    super.addExtActionColored(R.id.music_action_broadcast, R.drawable.ic_broadcast_24, R.color.accent_blue);
                } else {
                    super.addExtAction(R.id.music_action_broadcast, R.drawable.ic_broadcast_24);
                }
                super.addExtAction(R.id.music_action_share, R.drawable.ic_share_24);
                // Example: one main artist with an id and no featured artists gives a count of 1
                // and the direct artist label; a count of 0 with non-empty artist text gives the
                // search label; neither gives no entry.
                if (countArtists(track.mainArtists) + countArtists(track.featuredArtists) > 0) {
                    super.addAction(R.id.music_action_go_to_artists, R.drawable.ic_artist_24, R.string.music_artist_action_to_artist);
                } else if (!TextUtils.isEmpty(track.artist)) {
                    super.addAction(R.id.music_action_go_to_artists, R.drawable.ic_artist_24, R.string.music_artist_action_to_artist_search);
                }
                if (isTrackLoaded) {
                    super.addAction(R.id.music_action_add_to_my_music, R.drawable.ic_add_24, R.string.music_add_to_my_music);
                }
                super.addAction(R.id.music_action_add_to_playlist, R.drawable.ic_list_add_24, R.string.music_add_to_playlist);
                if(!AudioFacade.canPlayNext())
                    super.addAction(R.id.music_action_play_next, R.drawable.ic_play_next_24, R.string.music_play_next);
                // Extra entries from AudioMod are inserted at this point, after play-next and
                // before play-similar.
                AudioMod.injectAudioMenu(this, track);
                super.addAction(R.id.music_action_play_similar, R.drawable.ic_headphones_24, R.string.music_play_similar);
                if (isTrackLoaded || !trackOnPlayer) return;
                // The label depends on whether the menu was opened for a track inside a playlist.
                super.addAction(R.id.music_action_remove_from_my_music, R.drawable.ic_delete_24, isAddedInPlaylist ? R.string.music_remove_from_playlist : R.string.music_remove_from_my_music);
            }
        }

        /**
         * Shows at most one sheet per fragment manager, found by the fixed tag; hosts that are not
         * an AppCompatActivity are ignored.
         */
        public void showIn(@NonNull Activity context) {
            if (context instanceof AppCompatActivity) {
                final FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                if (findInstance(fm) != null) return;
                final TrackMenuDialog sheet = new TrackMenuDialog();
                sheet.setArguments(toBundle());
                sheet.setListener(listener);
                // An IllegalStateException from show, which the support fragment manager throws
                // once its state is saved, is only logged, so the menu simply does not appear.
                try {
                    sheet.show(fm, FRAGMENT_TAG);
                } catch (IllegalStateException e) {
                    L.d(e);
                }
            }
        }
    }
}
