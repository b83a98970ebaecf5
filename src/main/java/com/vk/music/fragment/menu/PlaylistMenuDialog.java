/*
 * Shows the action menu for one playlist as a bottom sheet that opens fully expanded.
 * PlaylistActionMenu picks which entries appear from the playlist and the PlaylistAction rules,
 * and showIn opens at most one sheet per fragment manager, looked up by a fixed tag. Taps on
 * entries or on the header reach the listener built by createActionListener. That listener
 * dispatches on the action id to add, remove with confirmation, download, share, navigate to
 * artists or queue tracks to play next.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.api.base.ApiCallback;
import com.vk.core.util.ContextUtils;
import com.vk.core.util.ToastUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.lists.SingleValueAdapter;
import com.vk.music.artists.chooser.ArtistChooserBottomSheet;
import com.vk.music.dto.Playlist;
import com.vk.music.playlist.menu.PlaylistAction;
import com.vk.music.ui.base.BaseHolder;
import com.vk.music.ui.playlists.PlaylistHeaderAdapter;
import com.vk.music.utils.PlaylistUtils;
import com.vk.sharing.SharingBuilder2;
import com.vk.sharing.action.Actions;
import com.vk.sharing.attachment.AttachmentFactory;
import com.renrero.next.R;
import com.renrero.next.TooltipDialog;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.audio.GetPlaylistRequest;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.functions.Consumer;

import kotlin.Unit;

/**
 * Bottom sheet over a Playlist whose corner radius depends on how many actions it holds; it is
 * opened through PlaylistActionMenu.showIn.
 */
public final class PlaylistMenuDialog extends ActionsBottomSheet<Playlist> {
    public static final class PlaylistActionMenu extends Builder<Playlist> {
        /**
         * The listener is built before any entry is added, so it handles every code below plus the
         * header code, whichever entries end up shown.
         */
        public PlaylistActionMenu(Context context, @NonNull Playlist p, PlaylistAction playlistAction, String ref, Consumer<Playlist> onArtistClick) {
            super(p, createActionListener(context, playlistAction, onArtistClick, ref));

            // Add and remove are exclusive: when canAdd holds, no remove entry is offered even if
            // canRemove also holds.
            if (playlistAction.canAdd(p)) {
                super.addAction(R.id.music_action_add_to_my_music, R.drawable.ic_add_24, R.string.music_add_to_my_music);
            } else if (playlistAction.canRemove(p)) {
                // Same action id either way; isDeleteAction on the playlist id only picks the
                // label, delete versus unfollow.
                super.addAction(R.id.music_action_remove_from_my_music, R.drawable.ic_delete_24, playlistAction.isDeleteAction(p.getId()) ? R.string.music_menu_playlist_delete : R.string.music_menu_playlist_unfollow);
            }
            // Restricted playlists get neither play-next here nor download and share below.
            if(!p.isRestricted) {
                super.addAction(R.id.music_action_play_next, R.drawable.ic_list_add_24, R.string.music_play_next);
            }

            // Both branches use the go-to-artists id: an artist playlist gets the direct label,
            // one that is only searchable gets the search label, and any other playlist gets no
            // entry.
            if (PlaylistUtils.isArtist(p)) {
                super.addAction(R.id.music_action_go_to_artists, R.drawable.ic_artist_24, R.string.music_artist_action_to_artist);
            } else if (PlaylistUtils.isSearchableArtist(p)) {
                super.addAction(R.id.music_action_go_to_artists, R.drawable.ic_artist_24, R.string.music_artist_action_to_artist_search);
            }
            if(!p.isRestricted) {
                super.addAction(R.id.music_action_toggle_download, R.drawable.ic_download_24, R.string.music_menu_playlist_download);
                super.addAction(R.id.music_action_share, R.drawable.ic_share_24, R.string.music_share);
            }
        }

        /**
         * Only an AppCompatActivity host can show the sheet, since it needs the support fragment
         * manager; any other activity is ignored without error.
         */
        public void showIn(@NonNull Activity context) {
            if (context instanceof AppCompatActivity) {
                final FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                // Returns early if a sheet under the same tag is already attached, so a repeated
                // tap does not stack a second menu.
                if (findInstance(fm) != null) return;
                final PlaylistMenuDialog sheet = new PlaylistMenuDialog();
                // Entries travel in the arguments from toBundle, while the listener is set on the
                // instance directly.
                sheet.setArguments(toBundle());
                sheet.setListener(listener);
                sheet.show(fm, FRAGMENT_TAG);
            }
        }
    }

    @Override
    @NonNull
    protected SingleValueAdapter<Playlist, ? extends BaseHolder<Playlist>> createDataSource() {
        // Header taps dismiss the sheet before forwarding music_action_header, which
        // createActionListener turns into the onArtistClick callback.
        return new PlaylistHeaderAdapter((v, playlist) -> {
            dismiss();
            if (listener != null) listener.onActionClick(v.getContext(), playlist, R.id.music_action_header);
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

        // A sheet with exactly one action gets 16dp rounded corners; any other count gets 8dp.
        if(v != null && actions.size() == 1) {
            ViewUtils.setCornerRadius(v, me.brasavel.appkit.c.ViewHelper.dp(16.0F));
        } else {
            ViewUtils.setCornerRadius(v, me.brasavel.appkit.c.ViewHelper.dp(8.0F));
        }

        return v;
    }

    /**
     * Fixed tag used both to show the sheet and to find an already shown one.
     */
    private static final String FRAGMENT_TAG = "com.vk.music.fragment.menu.d";

    @Nullable
    private static PlaylistMenuDialog findInstance(@NonNull FragmentManager fragmentManager) {
        return (PlaylistMenuDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    /**
     * hostContext is captured for confirmation, download, artist navigation and queueing, while
     * share uses the context passed with each click.
     */
    public static ActionListener<Playlist> createActionListener(final Context hostContext, final PlaylistAction playlistAction, Consumer<Playlist> onArtistClick, String ref) {
        // The ref string is parsed once here and shared by the go-to-artists and play-next
        // branches.
        final com.renrero.next.audio.player.PlayerRefer refer = com.renrero.next.audio.player.PlayerRefer.fromString(ref);
        // Returns true for every action id it recognises and false for any other, so callers can
        // tell handled codes apart.
        return (c, item, actionCode) -> {
            switch (actionCode) {
                case R.id.music_action_header: {
                    if (onArtistClick != null)
                        onArtistClick.accept(item);
                    break;
                }
                case R.id.music_action_add_to_my_music:
                    // canAdd and canRemove are checked again at click time, so an entry whose
                    // condition no longer holds does nothing.
                    if (playlistAction.canAdd(item)) {
                        playlistAction.add(item);
                    }
                    break;
                case R.id.music_action_remove_from_my_music:
                    if (playlistAction.canRemove(item)) {
                        // Removal happens only from the positive button; the negative button
                        // closes the dialog with no effect.
                        new TooltipDialog.TooltipBuilder(hostContext)
                                .setTitle(R.string.confirm)
                                .setMessage(R.string.music_alert_remove_playlist_message)
                                .setPositiveButton(R.string.picker_yes, (dialog, which) -> playlistAction.remove(item))
                                .setNegativeButton(R.string.picker_no, (dialog, which) -> {
                                })
                                .show();
                    }
                    break;
                case R.id.music_action_toggle_download:
                    playlistAction.download(hostContext, item);
                    break;
                case R.id.music_action_go_to_artists:
                    // If no activity can be found from hostContext, the artist chooser is skipped
                    // silently.
                    final Activity activity = ContextUtils.findActivity(hostContext);
                    if(activity != null) ArtistChooserBottomSheet.showPlaylist(activity, item, refer);
                    break;
                case R.id.music_action_share:
                    SharingBuilder2.from(c)
                            .setAttachment(AttachmentFactory.create(item))
                            .setActionsInfo(Actions.share())
                            .show();
                    break;
                case R.id.music_action_play_next:
                    // Requests one page from offset 0 with count 100, so a playlist of 250 tracks
                    // queues at most its first 100.
                    new GetPlaylistRequest.Builder(item, refer)
                            .offset(0).count(100).build()
                            .setCallback(new ApiCallback<GetPlaylistRequest.Result>() {
                                @Override public void onSuccess(GetPlaylistRequest.Result result) {
                                    // A null result, a null track list or an empty list queues
                                    // nothing and shows no toast; the toast appears only after
                                    // tracks were added.
                                    if (result != null && result.tracks != null && result.tracks.size() > 0) {
                                        AudioFacade.addToPlayNext(hostContext, result.tracks);
                                        ToastUtils.showToast(R.string.music_toast_add_to_play_next_playlist);
                                    }
                                }
                                @Override public void onError(VKApiExecutionException ex) { }
                            })
                            .exec();
                    break;
                default:
                    return false;
            }
            return true;
        };
    }
}
