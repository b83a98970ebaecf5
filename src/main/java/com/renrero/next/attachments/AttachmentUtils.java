package com.renrero.next.attachments;

import android.text.TextUtils;
import android.util.SparseArray;

import com.vk.core.serialize.Serializer;
import com.vk.dto.articles.Article;
import com.vk.dto.common.Attachment;
import com.vk.dto.common.Good;
import com.vk.dto.common.GoodAlbum;
import com.vk.dto.common.NotificationImage;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.photo.Photo;
import com.renrero.next.api.Document;
import com.renrero.next.audio.MusicTrack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Reads the API's attachments, writes them to and from a stream, and keeps a list of them in the
 * order their types sort in (Attachment.compareTo).
 */
public class AttachmentUtils {

    /**
     * An attachment object of the API ({"type": t, t: {...}}). A type the app doesn't show gives a
     * plain attachment without a title.
     */
    public static Attachment parse(JSONObject att, SparseArray<Owner> owners) throws JSONException {
        String type = att.getString("type");
        JSONObject o = att.optJSONObject(type);
        switch (o == null ? "" : type) {
            case "photo":
                return new PhotoAttachment(new Photo(o), owners);
            case "album":
                return AlbumAttachment.fromJson(o);
            case "video":
                return new VideoAttachment(new VideoFile(o));
            case "audio":
                return new AudioAttachment(new MusicTrack(o));
            case "podcast":
                return PodcastAttachment.fromJson(o);
            case "doc":
                return new DocumentAttachment(new Document(o));
            case "graffiti":
                return new GraffitiAttachment(o.optInt("id"), o.optInt("owner_id"), o.optString("url"),
                        o.optInt("width"), o.optInt("height"), o.optString("access_key", null));
            case "sticker":
                StickerAttachment sticker = new StickerAttachment(o.optInt("sticker_id"), NotificationImage.parse(o.optJSONArray("images") != null
                        ? o.getJSONArray("images") : new JSONArray()), o.optString("access_key", null), o.optInt("product_id"));
                sticker.animationUrl = o.optString("animation_url", null);
                return sticker;
            case "poll":
                return new PollAttachment(o, owners);
            case "market":
                return new MarketAttachment(new Good(o));
            case "market_album":
                return new MarketAlbumAttachment(new GoodAlbum(o));
            case "note":
                NoteAttachment note = new NoteAttachment(o.optString("title"), o.optInt("id"), o.optInt("owner_id"));
                note.url = o.optString("view_url", null);
                return note;
            case "page":
                return new WikiAttachment(o.optString("title"), o.optString("view_url"), o.optInt("id"), o.optInt("group_id"));
            case "link":
                return LinkAttachment.fromJson(o);
            case "pretty_cards":
                return PrettyCardAttachment.fromJson(o);
            case "article":
                return new ArticleAttachment(Article.parse(o, owners != null ? owners.get(o.optInt("owner_id")) : null));
        }
        return new DefaultAttachment() {
        };
    }

    /** Writes the attachment with its class, so that deserialize reads it back through its CREATOR. */
    public static void serialize(DataOutputStream out, Attachment attachment) throws IOException {
        byte[] data = Serializer.marshall(attachment);
        out.writeInt(data.length);
        out.write(data);
    }

    public static Attachment deserialize(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return (Attachment) Serializer.unmarshall(data, Attachment.class.getClassLoader());
    }

    /** The attachments' kinds, each once, in list order: "Photo, Video". */
    public static String getAttachmentsText(List<? extends Attachment> attachments) {
        LinkedHashSet<String> titles = new LinkedHashSet<>();
        for (Attachment attachment : attachments) {
            if (!TextUtils.isEmpty(attachment.getTitle())) {
                titles.add(attachment.getTitle());
            }
        }
        return TextUtils.join(", ", titles);
    }

    /** Where the attachment goes in the list: after every attachment that doesn't sort after it. */
    public static int getInsertPosition(Attachment attachment, List<? extends Attachment> attachments) {
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).compareTo(attachment) > 0) {
                return i;
            }
        }
        return attachments.size();
    }

    /** Only attachments of one kind trade places, so that the list stays in its sort order. */
    public static boolean canReorder(Attachment source, Attachment target) {
        return source.compareTo(target) == 0;
    }
}
