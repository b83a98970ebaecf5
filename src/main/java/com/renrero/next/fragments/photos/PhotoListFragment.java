package com.renrero.next.fragments.photos;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment;
import com.vk.core.util.Screen;
import com.vk.dto.photo.Photo;
import com.vk.dto.photo.PhotoAlbum;
import com.vk.imageloader.view.VKImageView;
import com.vk.lists.AdapterMerger;
import com.renrero.next.PhotoViewer;
import com.renrero.next.R;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.photos.GetAlbumPhotos;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * A list of photos in rows of a grid, in sections: the photos of the album in the "album" argument (photos.get, a
 * page at a time as the list is scrolled), under the album's header unless "no_album_header" is set. A subclass
 * loads other photos in loadData and puts the list together from its sections in onPhotosAdded; a tap opens the
 * photo viewer, or with "select" gives the photo back.
 */
public class PhotoListFragment extends BaseFragment implements PhotoViewer.PhotoViewerListener {
    private static final int PER_PAGE = 60;

    protected PhotoAlbum album;
    protected final ArrayList<Photo> photos = new ArrayList<>();
    protected final ArrayList<PhotoSection> sections = new ArrayList<>();
    protected final AdapterMerger adapter = new AdapterMerger();
    protected UsableRecyclerView listView;
    protected Disposable request;
    protected PhotoViewer viewer;
    /** The album's header heads the list. */
    protected boolean hasHeader;
    protected boolean dataLoaded;
    protected boolean refreshing;
    private boolean loading;
    private boolean moreAvailable = true;
    private SwipeRefreshLayout refreshLayout;
    private View progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        album = args.getParcelable("album");
        if (album == null)
            album = new PhotoAlbum();
        hasHeader = !args.getBoolean("no_album_header");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        ((Toolbar) view.findViewById(R.id.toolbar)).setTitle(album.title);
        listView = view.findViewById(R.id.list);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        progress = view.findViewById(R.id.progress);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (dataLoaded)
            showContent();
        else
            startLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        refreshLayout = null;
        progress = null;
    }

    @Override
    public void onDestroy() {
        if (request != null)
            request.dispose();
        super.onDestroy();
    }

    /** Loads the first page, with the progress shown; a load that runs already goes on. */
    public void startLoading() {
        if (loading)
            return;
        loading = true;
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
        loadData(0, PER_PAGE);
    }

    public void showContent() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }
    }

    /** Loads count photos from offset, offset counting every photo held, and hands them to onPhotosAdded. */
    protected void loadData(int offset, int count) {
        request = new GetAlbumPhotos(album.ownerId, album.id, offset, count).setCallback(new ApiCallback<VKList<Photo>>(this) {
            @Override
            public void onSuccess(VKList<Photo> result) {
                onPhotosAdded(result);
            }
        }).exec();
    }

    /** Loads the first page again in place of what is held. */
    protected void reload() {
        if (request != null)
            request.dispose();
        refreshing = true;
        loading = true;
        onReset();
        loadData(0, PER_PAGE);
    }

    protected void onRefresh() {
        reload();
    }

    /** The photos held are dropped before a reload. */
    public void onReset() {
        photos.clear();
        adapter.notifyDataSetChanged();
    }

    /** A page came: its photos join the list, which shows them in one section unless a subclass puts it together. */
    public void onPhotosAdded(List<Photo> result) {
        photos.addAll(result);
        if (result instanceof VKList)
            moreAvailable = !result.isEmpty() && photos.size() < ((VKList<Photo>) result).getTotal();
        if (viewer != null && !result.isEmpty())
            viewer.setPhotos(result);
        dataLoaded = true;
        loading = false;
        refreshing = false;
        adapter.removeAllAdapters();
        if (hasHeader)
            adapter.addAdapter(new ProgressItem());
        adapter.addAdapter(new ItemRange(0, Integer.MAX_VALUE));
        showContent();
    }

    /** A tap on a photo: with "select" it is given back, else the viewer opens on the photos held. */
    protected void onPhotoClick(Photo photo) {
        if (getArguments() != null && getArguments().getBoolean("select")) {
            finishWithResult(android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("photo", photo));
            return;
        }
        viewer = new PhotoViewer(getActivity(), photos, photos.indexOf(photo), this);
        viewer.show();
    }

    @Override
    public void onViewerOpened() {
    }

    @Override
    public void onViewerClosed() {
        viewer = null;
    }

    /** The viewer reached its last page: the next page of the list loads, and onPhotosAdded hands it on. */
    @Override
    public void loadMore() {
        if (!loading && moreAvailable && dataLoaded) {
            loading = true;
            loadData(photos.size(), PER_PAGE);
        }
    }

    @Override
    public boolean canLoadMore() {
        return moreAvailable;
    }

    @Override
    public String getTitle(int index) {
        return index < photos.size() ? photos.get(index).text : null;
    }

    @Override
    public void generateThumbRect(int index, Rect out, Rect clipOut) {
    }

    /** The margins of the cell at itemIndex of its range (outOffsets) and the padding of its image (inOffsets). */
    public void applyItemOffsets(int itemIndex, Rect outOffsets, Rect inOffsets) {
        int gap = Screen.dp(2);
        outOffsets.set(itemIndex % columns() == 0 ? 0 : gap, itemIndex < columns() ? 0 : gap, 0, 0);
        inOffsets.setEmpty();
    }

    private int columns() {
        return Math.max(3, getResources().getConfiguration().screenWidthDp / 130);
    }

    /** A section of the list: its title and header, its first and end index in photos and the range that shows it. */
    public static class PhotoSection {
        public String title;
        public SectionHeader header;
        public int start;
        public int end;
        public ItemRange range;
    }

    /** The photos from start, at most count of them, in rows of the grid. */
    public class ItemRange extends UsableRecyclerView.a_2 {
        private final int start;
        private final int count;

        public ItemRange(int start, int count) {
            this.start = start;
            this.count = count;
        }

        private int size() {
            return Math.max(0, Math.min(count, photos.size() - start));
        }

        @Override
        public int getItemCount() {
            return (size() + columns() - 1) / columns();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int side = parent.getResources().getDisplayMetrics().widthPixels / columns();
            for (int i = 0; i < columns(); i++) {
                View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.attach_photo, row, false);
                cell.findViewById(R.id.image).getLayoutParams().height = side;
                row.addView(cell, new LinearLayout.LayoutParams(0, side, 1));
            }
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewGroup row = (ViewGroup) holder.itemView;
            Rect out = new Rect();
            Rect in = new Rect();
            for (int i = 0; i < row.getChildCount(); i++) {
                int index = position * columns() + i;
                View cell = row.getChildAt(i);
                cell.setVisibility(index < size() ? View.VISIBLE : View.INVISIBLE);
                if (index >= size())
                    continue;
                final Photo photo = photos.get(start + index);
                applyItemOffsets(index, out, in);
                ((ViewGroup.MarginLayoutParams) cell.getLayoutParams()).setMargins(out.left, out.top, out.right, out.bottom);
                VKImageView image = cell.findViewById(R.id.image);
                image.setPadding(in.left, in.top, in.right, in.bottom);
                image.load(photo.getImageByWidth(Screen.dp(130)).getUrl());
                cell.setOnClickListener(v -> onPhotoClick(photo));
            }
            if (start + (position + 1) * columns() >= photos.size() && listView != null)
                listView.post(PhotoListFragment.this::loadMore);
        }
    }

    /** A section's title over its photos. */
    public class SectionHeader extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String title;

        public SectionHeader(String title) {
            this.title = title;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_section_header, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(title);
        }
    }

    /** The head of the list: the album's description, when it has one. */
    public class ProgressItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return TextUtils.isEmpty(album.description) ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_section_header, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(album.description);
        }
    }
}
