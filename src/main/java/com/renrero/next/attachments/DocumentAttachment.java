package com.renrero.next.attachments;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.vk.imageloader.view.VKImageView;
import com.renrero.next.R;
import com.renrero.next.api.Document;
import com.renrero.next.data.PostInteract;

/**
 * A document attached to a post, comment or message: its file url, and for a picture or an
 * animation the preview (thumbUrl with its size) and, for a gif, the video it plays as. A
 * document still on the device keeps its path in localFilePath until it is uploaded.
 */
public class DocumentAttachment extends DefaultAttachment implements FileAttachment {
    public static final Serializer.Creator<DocumentAttachment> CREATOR = new Serializer.Creator<DocumentAttachment>() {
        public DocumentAttachment createFromSerializer(@NonNull Serializer s) {
            return new DocumentAttachment(s);
        }

        public DocumentAttachment[] newArray(int size) {
            return new DocumentAttachment[size];
        }
    };
    public String title;
    public String extension;
    public int size;
    public String url;
    public int ownerId;
    public int id;
    public String accessKey;
    public String thumbUrl;
    public int width;
    public int height;
    public String videoUrl;
    public String localFilePath;
    public int uploadId;
    /** The document's kind as the server numbers it (Document.type). */
    public int type;
    private PostInteract postInteract;

    public DocumentAttachment(String title, String extension, int size, String url, int ownerId, int id, String accessKey,
                              String thumbUrl, int width, int height, String videoUrl) {
        this.title = title;
        this.extension = extension;
        this.size = size;
        this.url = url;
        // A document not uploaded yet is named by its url, the local file's uri.
        this.localFilePath = url;
        this.ownerId = ownerId;
        this.id = id;
        this.accessKey = accessKey;
        this.thumbUrl = thumbUrl;
        this.width = width;
        this.height = height;
        this.videoUrl = videoUrl;
    }

    public DocumentAttachment(Document d) {
        this(d.title, d.ext, d.size, d.url, d.ownerId, d.id, d.accessKey, d.thumbUrl, d.width, d.height, d.videoUrl);
        type = d.type;
    }

    /**
     * Reads the fields in the order serializeTo writes them.
     */
    public DocumentAttachment(Serializer s) {
        this(s.readString(), s.readString(), s.readInt(), s.readString(), s.readInt(), s.readInt(), s.readString(),
                s.readString(), s.readInt(), s.readInt(), s.readString());
        localFilePath = s.readString();
        uploadId = s.readInt();
        type = s.readInt();
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(title);
        s.writeString(extension);
        s.writeInt(size);
        s.writeString(url);
        s.writeInt(ownerId);
        s.writeInt(id);
        s.writeString(accessKey);
        s.writeString(thumbUrl);
        s.writeInt(width);
        s.writeInt(height);
        s.writeString(videoUrl);
        s.writeString(localFilePath);
        s.writeInt(uploadId);
        s.writeInt(type);
    }

    /**
     * Shows the document's preview in the view's image, as wide as the view's parent list and
     * that width divided by aspect high.
     */
    public void bindToView(View view, float aspect) {
        VKImageView image = view.findViewById(R.id.image);
        View parent = (View) view.getParent();
        // A row bound before it is added to its list has no parent yet: the screen's width then.
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        image.resize(width, Math.round(width / aspect));
        image.load(TextUtils.isEmpty(thumbUrl) ? url : thumbUrl);
    }

    /** Whether the document can be opened: it has a file, on the server or on the device. */
    public boolean isDocumentAvailable() {
        return !TextUtils.isEmpty(url) || !TextUtils.isEmpty(localFilePath);
    }

    /** The document this attachment shows. */
    public Document getDocument() {
        Document d = new Document();
        d.title = title;
        d.ext = extension;
        d.size = size;
        d.url = url;
        d.ownerId = ownerId;
        d.id = id;
        d.accessKey = accessKey;
        d.thumbUrl = thumbUrl;
        d.width = width;
        d.height = height;
        d.videoUrl = videoUrl;
        d.type = type;
        return d;
    }

    /** Where a viewer starts playing the gif: no list plays gifs inline here, so at its start. */
    public int getPlaybackPosition() {
        return 0;
    }

    public boolean isGif() {
        return "gif".equalsIgnoreCase(extension);
    }

    /** A gif that has a video copy to play. */
    public boolean isAnimated() {
        return isGif() && !TextUtils.isEmpty(videoUrl);
    }

    /** The statistics of the feed post the document is shown in. */
    public void setPostInteract(PostInteract postInteract) {
        this.postInteract = postInteract;
    }

    /** The document has a preview picture of its own (thumbUrl). */
    public boolean hasPreview() {
        return !TextUtils.isEmpty(thumbUrl);
    }

    /**
     * A picture the feed can show: a gif, or a document with a preview of its own.
     */
    public boolean isImage() {
        return isGif() || !TextUtils.isEmpty(thumbUrl);
    }

    @Override
    public String getTitle() {
        return AppContextHolder.context.getString(R.string.doc);
    }

    @Override
    public int getType2() {
        return 5;
    }

    @Override
    public String toString() {
        // Owner 5, document 7 and key "k" give "doc5_7_k"; without a key, "doc5_7".
        return "doc" + ownerId + "_" + id + (accessKey != null ? "_" + accessKey : "");
    }
}
