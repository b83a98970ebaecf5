package com.renrero.next;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.imagepipeline.request.ImageRequest;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.photo.Photo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's photo viewer: photos shown full screen over an activity, a page each, through the viewer
 * of com.vk.photoviewer. The caller's {@link PhotoViewerBase} hears when it opens and closes, and in
 * document mode gives the file each page shows.
 */
public class PhotoViewer implements com.vk.photoviewer.PhotoViewer.ViewerCallbacks {
    private final Activity activity;
    private final List<Photo> photos;
    private final int startIndex;
    private final PhotoViewerBase base;
    private boolean documentMode;
    private boolean dismissed;
    private final List<com.vk.photoviewer.PhotoViewer.PhotoItem> pages = new ArrayList<>();
    private com.vk.photoviewer.PhotoViewer viewer;
    private int totalCount;
    private String title;
    private int albumOwnerId, albumId;

    public PhotoViewer(Activity activity, List<Photo> photos, int index, PhotoViewerBase base) {
        this.activity = activity;
        this.photos = photos;
        this.startIndex = index;
        this.base = base;
    }

    /** The photos of a list that pages them: the listener hears the viewer open and close and loads more. */
    public PhotoViewer(Activity activity, List<Photo> photos, int index, PhotoViewerListener listener) {
        this(activity, photos, index, new ListenerBase(listener));
    }

    /** One document shown as a photo: the file at url, its preview at thumbUrl while that loads. */
    public PhotoViewer(Activity activity, final String url, String thumbUrl) {
        this(activity, url, thumbUrl, new PhotoViewerBase());
    }

    /** As above, the base hearing the viewer open and close and placing its animation. */
    public PhotoViewer(Activity activity, final String url, String thumbUrl, final PhotoViewerBase base) {
        this(activity, Arrays.asList(new Photo(new Image(Arrays.asList(new ImageSize(thumbUrl, 0, 0))))), 0, new PhotoViewerBase() {
            @Override
            public String getPhotoUrl(int index) {
                return url;
            }

            @Override
            public void onOpen() {
                base.onOpen();
            }

            @Override
            public void onDismiss() {
                base.onDismiss();
            }

            @Override
            public void calculateRects(int index, Rect viewRect, Rect animatedClip) {
                base.calculateRects(index, viewRect, animatedClip);
            }
        });
        documentMode = true;
    }

    /** The pages are documents: each loads the file that getPhotoUrl names, its preview while that has none. */
    public void setDocumentMode() {
        documentMode = true;
    }

    public void show() {
        for (int i = 0; i < photos.size(); i++) {
            pages.add(new Page(photos.get(i), documentMode ? base.getPhotoUrl(i) : null));
        }
        viewer = new com.vk.photoviewer.PhotoViewer(startIndex, pages, activity, this);
        viewer.show();
        base.onOpen();
    }

    /** The number of photos the title counts when the caller knows of more than it handed in (0: those handed in). */
    public void setTotalCount(int count) {
        totalCount = count;
    }

    /** The album the photos come from, named before the position in the title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** The album the photos come from: its owner and id. */
    public void setAlbum(int ownerId, int albumId) {
        this.albumOwnerId = ownerId;
        this.albumId = albumId;
    }

    /** Photos that the caller's loadMore fetched: pages after the last. */
    public void setPhotos(List<Photo> more) {
        for (Photo photo : more) {
            pages.add(new Page(photo, null));
        }
        if (viewer != null) {
            viewer.onItemsAdded();
        }
    }

    @Override
    public View getThumbView(int index) {
        return null;
    }

    @Override
    public Rect getThumbBounds() {
        return null;
    }

    @Override
    public void dismiss() {
        if (dismissed) return;
        dismissed = true;
        base.onHidden();
        base.onDismiss();
    }

    @Override
    public View createHeaderView(ViewGroup root) {
        return null;
    }

    @Override
    public int getMenuResId() {
        return Color.BLACK;
    }

    @Override
    public int getMenuIdAt(int index) {
        return 0;
    }

    @Override
    public void onItemShown(com.vk.photoviewer.PhotoViewer.PhotoItem item) {
        // The last page asks the caller for more, which come back through setPhotos.
        if (pages.indexOf(item) == pages.size() - 1 && base.hasMore()) {
            base.loadMore();
        }
    }

    @Override
    public String formatTitle(int position, int size) {
        String count = String.format(Locale.ENGLISH, "%d/%d", position + 1, Math.max(size, totalCount));
        return TextUtils.isEmpty(title) ? count : title + " " + count;
    }

    @Override
    public String formatSubtitle(com.vk.photoviewer.PhotoViewer.PhotoItem item) {
        return item.getTitle();
    }

    @Override
    public boolean onMenuItemClick(com.vk.photoviewer.PhotoViewer.PhotoItem item, int position, MenuItem menuItem) {
        return false;
    }

    @Override
    public ImageRequest buildImageRequest(Context context, String url, com.vk.photoviewer.PhotoViewer.PhotoItem item) {
        return ImageRequest.fromUri(url);
    }

    @Override
    public WindowManager.LayoutParams getOverlayLayoutParams() {
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);
    }

    @Override
    public int getTopInset() {
        return 0;
    }

    @Override
    public int getBottomInset() {
        return 0;
    }

    /** A photo as a page: its largest size, or the given file; a size the API does not give counts as square. */
    private static final class Page implements com.vk.photoviewer.PhotoViewer.PhotoItem {
        private final ImageSize size;
        private final String url;
        private final String title;

        Page(Photo photo, String fileUrl) {
            size = photo.getImageByWidth(Integer.MAX_VALUE);
            url = TextUtils.isEmpty(fileUrl) ? size.getUrl() : fileUrl;
            title = photo.text == null ? "" : photo.text;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public List<String> getAllUrls() {
            return Arrays.asList(size.getUrl(), url);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getImageWidth() {
            return Math.max(size.getWidth(), 1);
        }

        @Override
        public int getImageHeight() {
            return size.getWidth() > 0 ? Math.max(size.getHeight(), 1) : 1;
        }
    }

    /** What the viewer tells its caller, and asks of it; each does nothing unless the caller overrides it. */
    public static class PhotoViewerBase {
        /** The file a document page shows. */
        public String getPhotoUrl(int index) {
            return null;
        }

        public void onOpen() {
        }

        public void onDismiss() {
        }

        public void onHidden() {
        }

        /** Fetches the photos after the last one and hands them to the viewer's setPhotos. */
        public void loadMore() {
        }

        public boolean hasMore() {
            return false;
        }

        /** Where the photo at the index shows in the caller's window (viewRect), and how much of it is hidden (clip). */
        public void calculateRects(int index, Rect viewRect, Rect animatedClip) {
        }
    }

    /** What a list that pages its photos hears from the viewer, and is asked. */
    public interface PhotoViewerListener {
        void onViewerOpened();

        void onViewerClosed();

        /** Fetches the photos after the last one and hands them to the viewer's setPhotos. */
        void loadMore();

        boolean canLoadMore();

        /** The title of the photo at the index. */
        String getTitle(int index);

        /** Where the photo at the index shows in the caller's window (out), and how much of it is hidden (clipOut). */
        void generateThumbRect(int index, Rect out, Rect clipOut);
    }

    /** A listener under the viewer's own callback. */
    private static final class ListenerBase extends PhotoViewerBase {
        private final PhotoViewerListener listener;

        ListenerBase(PhotoViewerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onOpen() {
            listener.onViewerOpened();
        }

        @Override
        public void onDismiss() {
            listener.onViewerClosed();
        }

        @Override
        public void loadMore() {
            listener.loadMore();
        }

        @Override
        public boolean hasMore() {
            return listener.canLoadMore();
        }

        @Override
        public void calculateRects(int index, Rect viewRect, Rect animatedClip) {
            listener.generateThumbRect(index, viewRect, animatedClip);
        }
    }
}
