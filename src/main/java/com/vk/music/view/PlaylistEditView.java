/*
 * Screen for creating or editing a music playlist, backed by a MusicPlaylistModel that holds the
 * tracks, title and description. The constructor inflates the layout and wires a RecyclerView
 * whose merged adapter stacks a title/description header, an "add music" row, the track rows, a
 * loading footer and a playlist summary footer, with long-press drag to reorder tracks. The view
 * registers as the model's listener only while attached to a window, and the model reports page
 * loads and save results back through those callbacks. PlaylistEditListener handles close and save
 * clicks, paging, track-picker results and activity pause. Saving shows a progress view until
 * onSaved or onSaveError switches back to the content.
 */
package com.vk.music.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.vk.api.base.ApiErrors;
import com.vk.core.fragments.BaseFragment2;
import com.vk.core.util.CollectionUtils;
import com.vk.core.util.ContextUtils;
import com.vk.core.util.ResourceHelper;
import com.vk.core.util.ToastUtils;
import com.vk.core.widget.BaseViewHolder;
import com.vk.core.widget.LifecycleHandler;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.lists.AdapterMerger;
import com.vk.lists.BaseListAdapter;
import com.vk.music.dto.Playlist;
import com.vk.music.events.MusicEventBus;
import com.vk.music.events.PlaylistCreatedEvent;
import com.vk.music.events.PlaylistUpdatedEvent;
import com.vk.music.model.MusicPlaylistModel;
import com.vk.music.ui.track.PlaylistTrackAdapter;
import com.vk.music.view.adapter.PlaylistFooter;
import com.vk.music.view.adapter.ToggleItemAdapter;
import com.vk.navigation.host.NavigationHost;
import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.functions.Callback2;
import com.renrero.next.functions.ClickAction;
import com.renrero.next.functions.DragStateListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

@SuppressLint("ViewConstructor")
public final class PlaylistEditView extends LinearLayout implements MusicPlaylistModel.Listener, NavigationHost
{
    /**
     * Host fragment, used for the context during construction and to set the result and finish the
     * screen.
     */
    private BaseFragment2     fragment;
    final  Activity           activity;
    final  ResourceHelper     strings;
    @NonNull
    final  MusicPlaylistModel playlistModel;
    /**
     * Shared with AddMusicHeaderFactory and PlaylistHeaderHolder for inflating list rows.
     */
    final  LayoutInflater     inflater;
    /**
     * One object serves as click listener for close and save, load-more listener for the list, and
     * lifecycle listener for activity results and pause.
     */
    final  PlaylistEditListener eventHandler;

    /**
     * Switches between contentView and progressView; children are looked up with indexOfChild, so
     * their order in the layout does not matter.
     */
    ViewAnimator contentAnimator;
    View         contentView;
    View         progressView;
    final LifecycleHandler lifecycleHandler;
    private TextView           saveButton;
    RecyclerView            trackList;

    PlaylistHeaderHolder headerHolder;
    ToggleItemAdapter headerItem;
    ToggleItemAdapter   addMusicItem;
    PlaylistTrackAdapter  trackAdapter;
    ToggleItemAdapter   footerItem;
    ToggleItemAdapter   emptyStateItem;
    PlaylistFooter      playlistItem;

    public PlaylistEditView(BaseFragment2 fragment, @NonNull MusicPlaylistModel model)
    {
        // The fragment must already have a context here, because the context, activity, strings
        // and inflater are all taken from it.
        super(fragment.getContext());
        this.fragment = fragment;
        this.activity = ContextUtils.findActivity(this.fragment.getContext());
        strings = ResourceHelper.getInstance(this.fragment.getContext());
        this.playlistModel = model;

        this.inflater = LayoutInflater.from(this.fragment.getContext());
        eventHandler = new PlaylistEditListener();
        // Inflating with this as the root makes the layout's views direct children of this
        // vertical LinearLayout.
        inflater.inflate(R.layout.music_edit_playlist, this);
        setOrientation(LinearLayout.VERTICAL);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        if (model.isNewPlaylist()) {
            toolbarTitle.setText(R.string.music_title_new_playlist);
        }
        else {
            toolbarTitle.setText(R.string.music_title_playlist);
        }

        contentAnimator = (ViewAnimator) findViewById(R.id.content_animator);
        contentView = findViewById(R.id.content);
        progressView = findViewById(R.id.progress);

        // Кнопка закрытия
        View close = findViewById(R.id.close_btn);
        close.setOnClickListener(eventHandler);

        // Кнопка сохранить
        saveButton = (TextView) findViewById(R.id.save_btn);
        saveButton.setOnClickListener(eventHandler);

        // Список треков
        trackList = (RecyclerView) findViewById(R.id.list);
        trackList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this.activity);
        trackList.setLayoutManager(manager);
        // Only eventHandler is registered as the load-more listener; onLoadMore itself does
        // nothing unless the model reports more pages.
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(manager, 15);
        endlessScrollListener.setLoadMoreListener(eventHandler);
        trackList.addOnScrollListener(endlessScrollListener);

        // Блок с названием плейлиста и его описанием
        headerHolder = new PlaylistHeaderHolder();
        // Save stays enabled only while getTitle returns a non-empty trimmed title; notifyChanged
        // runs this as soon as the header view is built.
        headerHolder.changeListener = new ClickAction()
        {
            @Override
            public final void perform()
            {
                saveButton.setEnabled(!headerHolder.getTitle().isEmpty());
            }
        };
        // The holder is passed twice because it both creates the header view (Callback2) and fills
        // it from the model (ClickAction).
        headerItem = new ToggleItemAdapter(headerHolder, headerHolder, 1);

        // Кнопка добавить музыку
        addMusicItem = new ToggleItemAdapter(new AddMusicHeaderFactory(this), 2);

        // Трэки
        trackAdapter = new PlaylistTrackAdapter.Builder().setModel(model).setOnItemAction(new Function2()
        {
            @Override
            public final Object invoke(Object view, Object item)
            {
                MusicTrack musicTrack = (MusicTrack) item;
                eventHandler.toggleTrack(musicTrack);
                return null;
            }
        }).build();

        // Лоадер внизу
        footerItem = new ToggleItemAdapter(inflater, R.layout.music_footer_loading, 4);

        // Футер плейлиста, виден только при наличии треков
        playlistItem = new PlaylistFooter(new PlaylistFooter.FooterSource()
        {
            @Override
            @Nullable
            public final Playlist getPlaylist()
            {
                return model.getPlaylist();
            }

            @Override
            @Nullable
            public final List<MusicTrack> getTracks()
            {
                return model.getTracks();
            }
        }, strings, inflater);
        emptyStateItem = new ToggleItemAdapter(playlistItem, playlistItem, 5);

        // The merge order fixes global positions: the track rows come after the header and
        // add-music rows, and TrackDragCallback subtracts the track adapter's offset to get list
        // positions.
        AdapterMerger merger = AdapterMerger.merge(headerItem, addMusicItem, trackAdapter, footerItem, emptyStateItem);
        merger.setHasStableIds(true);
        trackList.setAdapter(merger);

        // CallBack для перетаскивания трэков в списке
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new TrackDragCallback(merger, trackAdapter, model, new DragStateListener()
        {
            @Override
            public final void onDragStateChanged(int state)
            {
                saveButton.setVisibility((state == ItemTouchHelper.ACTION_STATE_DRAG) ? View.GONE : View.VISIBLE);
            }
        }));
        itemTouchHelper.attachToRecyclerView(trackList);

        // Activity results and pause events reach eventHandler through this handler, but only
        // while the view is attached.
        lifecycleHandler = LifecycleHandler.install(this.activity);

        // Stays hidden until onLoadMore starts a page load; onTracksLoaded then shows it only if
        // the model still has more.
        footerItem.setVisible(false);
    }

    /**
     * Despite its name, emptyStateItem is the playlist summary footer, so it is made visible
     * exactly when the model has tracks.
     */
    private void updateEmptyState()
    {
        emptyStateItem.setVisible(!CollectionUtils.isEmpty(playlistModel.getTracks()));
    }

    @Override
    protected final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The keyboard is kept hidden when the editor opens, even though the header holds text
        // inputs.
        ContextUtils.findActivity(getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        playlistModel.addListener(this);
        lifecycleHandler.addListener(eventHandler);

        List<MusicTrack> list = playlistModel.getTracks();
        updateEmptyState();
        // The adapter is refilled from the model on every attach, so the list matches the model
        // after the view is detached and attached again.
        trackAdapter.replaceAll(list);
        contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(contentView));
    }

    @Override
    protected final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Unregistering here stops model and lifecycle callbacks from reaching a view that is no
        // longer on screen.
        playlistModel.removeListener(this);
        lifecycleHandler.removeListener(eventHandler);
    }

    final class PlaylistEditListener extends BaseViewHolder implements View.OnClickListener,
                                                                                         EndlessScrollListener.LoadMoreListener
    {
        /**
         * If the model already holds the track, it is removed from both the model and the adapter,
         * and the add-music row stays visible only while fewer than 100 tracks remain.
         */
        public final void toggleTrack(@NonNull MusicTrack track)
        {
            if (playlistModel.containsTrack(track)) {
                playlistModel.removeTrack(track);
                trackAdapter.removeItem(track);
                addMusicItem.setVisible(playlistModel.getTrackList().size() < 100);
                updateEmptyState();
            }
            else {
                playlistModel.addTrack(track);
            }
        }

        @Override
        public final void onActivityResult(@NonNull String tag, int requestCode, int resultCode, @Nullable Intent data)
        {
            super.onActivityResult(tag, requestCode, resultCode, data);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Only request code 10 with a non-null intent is handled; other results are
                    // ignored.
                    if (requestCode == 10 && data != null) {
                        final ArrayList<MusicTrack> attached = data.getParcelableArrayListExtra("result_attached");
                        if (attached != null) {
                            int initialSize = playlistModel.getTrackList().size();
                            // Example: 95 tracks plus 8 picked gives 103, so the toast shows and
                            // count becomes 5, adding only the first five picked tracks. With 30
                            // tracks and 20 picked, count is 70, capped to 20, and all of them are
                            // added.
                            if (initialSize + attached.size() > 100) {
                                ToastUtils.show(strings.getString(R.string.music_toast_attach_limit_exceeded, 100));
                            }
                            // В плейлисте не может быть больше 100 треков: добавляем только первые из выбранных
                            int count = 100 - initialSize;
                            if (count > attached.size()) {
                                count = attached.size();
                            }
                            // count is negative only when the model already holds more than 100
                            // tracks, and that case throws.
                            if (count < 0) {
                                throw new IllegalArgumentException("Argument 'from' must be less or equal to argument 'to'");
                            }
                            List<MusicTrack> toAdd = new ArrayList<>();
                            if (count == attached.size()) {
                                toAdd.addAll(attached);
                            } else {
                                for (int i = 0; i < count; i++) {
                                    toAdd.add(attached.get(i));
                                }
                            }
                            playlistModel.addTracks(toAdd);
                            // The adapter is rebuilt from the model after the append, so its rows
                            // match the model's order.
                            trackAdapter.replaceAll(playlistModel.getTracks());
                        }
                        ArrayList<MusicTrack> removed = data.getParcelableArrayListExtra("result_removed");
                        if (removed != null) {
                            for (MusicTrack track : removed) {
                                // Going through toggleTrack drops a track that is still in the
                                // model from both the model and the adapter, and refreshes the
                                // add-music row.
                                toggleTrack(track);
                            }
                        }
                        // Recomputed after both additions and removals, because either can cross
                        // the 100-track limit.
                        addMusicItem.setVisible(playlistModel.getTrackList().size() < 100);
                        updateEmptyState();
                    }
                default:
                    break;
            }
        }

        @Override
        public final void onActivityPaused(@NonNull Activity activity)
        {
            super.onActivityPaused(activity);
            // The typed title and description are copied into the model on pause, so they are not
            // held only in the EditTexts.
            playlistModel.setTitle(headerHolder.getTitle());
            playlistModel.setDescription(headerHolder.getDescription());
        }

        @Override
        public final void onLoadMore()
        {
            if (playlistModel.hasMore()) {
                // The loading footer is shown before the request starts; onTracksLoaded sets it
                // again from hasMore when the page arrives.
                footerItem.setVisible(true);
                playlistModel.loadMore();
            }
        }

        @Override
        public final void onClick(View v)
        {
            switch (v.getId()) {
                case R.id.close_btn: {
                    fragment.finish();
                    break;
                }
                case R.id.save_btn: {
                    // The header's current text is pushed into the model before save(), and the
                    // progress view stays up until onSaved or onSaveError.
                    playlistModel.setTitle(headerHolder.getTitle());
                    playlistModel.setDescription(headerHolder.getDescription());
                    playlistModel.save();
                    contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(progressView));
                    break;
                }
            }
        }

        private PlaylistEditListener()
        {
        }
    }

    /**
     * Serves as both the header row factory and its binder. When non-null, the title and
     * description overrides win over both the model and the typed text.
     */
    final class PlaylistHeaderHolder implements Callback2, ClickAction
    {
        ThumbsImageView thumbView;
        EditText        descriptionInput;
        EditText        titleInput;
        String          titleOverride        = null;
        String          descriptionOverride = null;

        ClickAction changeListener;

        final void notifyChanged()
        {
            if (changeListener != null) {
                changeListener.perform();
            }
        }

        @Override
        public final Object call(Object parent)
        {
            ViewGroup viewGroup = (ViewGroup) parent;
            // Create a new view, which defines the UI of the list item
            View view = inflater.inflate(R.layout.music_edit_playlist_header_info, viewGroup, false);

            thumbView = (ThumbsImageView) view.findViewById(R.id.playlist_image);

            titleInput = (EditText) view.findViewById(R.id.playlist_title);
            descriptionInput = (EditText) view.findViewById(R.id.playlist_description);

            titleInput.addTextChangedListener(new TitleTextWatcher(this));
            descriptionInput.addTextChangedListener(new DescriptionTextWatcher(this));

            // Runs changeListener so the save button's enabled state matches the title as soon as
            // the header exists.
            notifyChanged();

            return view;
        }

        @Override
        public final void perform()
        {
            thumbView.setThumb(playlistModel.getThumb());
            // The cursor is placed at the end of the title, so typing continues after the existing
            // text.
            titleInput.setText(this.titleOverride != null ? this.titleOverride : playlistModel.getTitle());
            titleInput.setSelection(titleInput.getText().length());
            descriptionInput.setText((this.descriptionOverride != null) ? this.descriptionOverride : playlistModel.getDescription());
        }

        /**
         * Returns "" until the header view is created, which keeps Save disabled before the header
         * row exists.
         */
        @NonNull
        final String getTitle()
        {
            if (this.titleOverride != null) {
                return this.titleOverride;
            } else if (titleInput != null) {
                return titleInput.getText().toString().trim();
            } else {
                return "";
            }
        }

        @NonNull
        final String getDescription()
        {
            if (this.descriptionOverride != null) {
                return descriptionOverride;
            } else if (descriptionInput != null) {
                return descriptionInput.getText().toString().trim();
            } else {
                return "";
            }
        }

        private PlaylistHeaderHolder()
        {
        }
    }

    /**
     * Handles long-press drag of track rows. fromPosition and toPosition are list-relative, and -1
     * means no move is pending.
     */
    private static final class TrackDragCallback extends ItemTouchHelper.Callback
    {
         final AdapterMerger adapter;

         final BaseListAdapter     dataSource;
        private final MusicPlaylistModel  playlistModel;
        private final DragStateListener   dragStateListener;
        private       int toPosition   = -1;
        private       int fromPosition = -1;

        /**
         * Converts a merged-adapter position to an index in the track adapter, e.g. global 5 with
         * offset 2 gives 3.
         */
        private int toListPosition(int globalPosition)
        {
            return globalPosition - adapter.getOffset(dataSource);
        }

        /**
         * True only for positions in offset to offset + itemCount - 1, so header and footer rows
         * are excluded.
         */
        private boolean isTrackPosition(int position)
        {
            return (position >= adapter.getOffset(dataSource)) && (position < adapter.getOffset(dataSource) + dataSource.getItemCount());
        }

        @Override
        public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target)
        {
            // Rows may be dropped only over track rows, so a track can never be swapped with the
            // header or footer rows.
            return isTrackPosition(target.getAdapterPosition());
        }

        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            super.clearView(recyclerView, viewHolder);
            // The model gets one moveTrack per drag, from the original to the final position: a
            // row dragged from list 3 to 0 over several onMove steps yields moveTrack(3, 0).
            // Resetting both fields to -1 makes the next drag start fresh.
            if (fromPosition != toPosition && fromPosition >= 0 && toPosition >= 0) {
                playlistModel.moveTrack(fromPosition, toPosition);
            }
            fromPosition = -1;
            toPosition = -1;
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            int movementFlags = 0;
            // Only track rows can be dragged, and only up or down; swiping is given no directions.
            if (isTrackPosition(viewHolder.getAdapterPosition())) {
                movementFlags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
            return movementFlags;
        }

        @Override
        public final boolean isItemViewSwipeEnabled()
        {
            return false;
        }

        @Override
        public final boolean isLongPressDragEnabled()
        {
            return true;
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
        {
            final int fomPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // The item moves one step at a time between neighbouring list positions. With offset
            // 2, dragging from 5 to 3 moves (3, 2) and then (2, 1).
            if (fomPosition < toPosition) {
                for (int i = fomPosition; i < toPosition; i++) {
                    dataSource.remove(toListPosition(i), toListPosition(i + 1));
                }
            } else {
                for (int i = fomPosition; i > toPosition; i--) {
                    dataSource.remove(toListPosition(i), toListPosition(i - 1));
                }
            }
            // Keeps the list position where the drag started, while toPosition follows every step.
            if (this.fromPosition < 0) {
                this.fromPosition = toListPosition(fomPosition);
            }
            this.toPosition = toListPosition(toPosition);
            // The notification uses global positions because the RecyclerView sees the merged
            // adapter.
            adapter.notifyItemMoved(fomPosition, toPosition);
            return true;
        }

        @Override
        public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            // Every action state is forwarded, so the save button hides on drag start and
            // reappears when the drag ends.
            super.onSelectedChanged(viewHolder, actionState);

            dragStateListener.onDragStateChanged(actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
        {
        }

        TrackDragCallback(AdapterMerger adapter, BaseListAdapter dataSource, MusicPlaylistModel playlistModel, DragStateListener dragStateListener)
        {
            this.adapter = adapter;
            this.dataSource = dataSource;
            this.playlistModel = playlistModel;
            this.dragStateListener = dragStateListener;
        }
    }

    @Override
    public final void onTracksLoaded(@NonNull MusicPlaylistModel model, @NonNull List<MusicTrack> tracks)
    {
        // Each loaded page is appended to the rows already shown, then the loading footer is kept
        // only if the model has more pages.
        trackAdapter.addAll(tracks);
        footerItem.setVisible(model.hasMore());
        updateEmptyState();
    }

    @Override
    public final void onLoadError(@NonNull VKApiExecutionException e)
    {
        ApiErrors.showError(getContext(), e);
    }

    @Override
    public final void onSaved(@NonNull MusicPlaylistModel model, @NonNull Playlist playlist)
    {
        // A created or an updated event is chosen by whether the model was editing a new playlist.
        if (model.isNewPlaylist()) {
            MusicEventBus.post(new PlaylistCreatedEvent(playlist));
        }
        else {
            MusicEventBus.post(new PlaylistUpdatedEvent(playlist));
        }
        contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(contentView));
        // The fragment finishes with RESULT_OK only after a successful save.
        this.fragment.setResult(Activity.RESULT_OK);
        this.fragment.finish();
    }

    /** Back closes the editor as usual. */
    @Override
    public final boolean onBackPressed()
    {
        return false;
    }

    @Override
    public final void onSaveError(@NonNull VKApiExecutionException e)
    {
        ApiErrors.showError(getContext(), e);
        // Switches back from the progress view so the user can edit and try saving again.
        contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(contentView));
    }
}
