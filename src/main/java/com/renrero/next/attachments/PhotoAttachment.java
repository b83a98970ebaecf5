/*
 * Wraps a Photo as a feed attachment and copies its id, owner, album, text, aspect ratio, access
 * key, likes and coordinates into public fields when it is built. When an owner map is given, it
 * also attaches a profile to the photo. Only the Photo goes through the serializer, so restoring
 * the attachment rebuilds these copies from it. Fields set later, such as the display size, start
 * again at their defaults. Equality, hashing and toString all rest on the owner id and the photo
 * id.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.photo.Photo;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.utils.L;
import com.vk.newsfeed.json.JsonAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAttachment extends DefaultAttachment implements Image.ConvertToImage, JsonAttachment, PreviewableAttachment, ImageAttachment, ContentAttachment {
    /**
     * Reading must mirror writeToParcel, which writes just the Photo, so one readSerializable is
     * all that is needed.
     */
    public static final Serializer.Creator<PhotoAttachment> CREATOR = new Serializer.Creator<PhotoAttachment>() {
        @Override
        public final PhotoAttachment createFromSerializer(Serializer serializer) {
            Photo photo = (Photo) serializer.readSerializable(Photo.class.getClassLoader());
            return new PhotoAttachment(photo);
        }

        @Override
        public final PhotoAttachment[] newArray(int i) {
            return new PhotoAttachment[i];
        }
    };

	@NonNull
	public final Photo photo;
    
    public int     photoId;
    public int	   ownerId;
    public int     albumId;
    public int     userId;
    public String  text;
    public int     createdTime;
    public float   scale = 1f; //aspect
    public String  accessKey;
    public int     likeCount;
    public double  latitude;
    public double  longitude;
    public boolean sizeKnown;
    public int     displayWidth;
    public int     displayHeight;
    public int     imageWidth;
    public int     imageHeight;
    @Nullable
	public String       imageUrl;
    @Nullable
	private ImageSize imageSize;
	@Nullable
	public long date;

    public PhotoAttachment(@NonNull Photo photo) {
        this(photo, null);
    }

    /**
     * The owner map may be null or empty, and then no profile is attached. This constructor
     * changes the passed Photo by setting its user field.
     */
    public PhotoAttachment(@NonNull Photo photo, @Nullable SparseArray<Owner> sparseArray) {
        this.photo = photo;
        this.photoId = photo.id;
        this.ownerId = photo.ownerId;
        this.albumId = photo.albumId;
        this.userId  = photo.userId;
        this.createdTime = photo.date;
        this.text = photo.text;
        this.scale = photo.image.getAspectRatio();

	    accessKey = photo.accessKey;
	    likeCount = photo.likes;
	    latitude = photo.latitude;
	    longitude = photo.longitude;

	    if (sparseArray != null && sparseArray.size() > 0) {
		    // The uploader id is tried before the owner id, so a photo posted by a user on a
		    // community wall gets that user's name and picture rather than the community's.
		    Owner owner = sparseArray.get(photo.userId);
		    if (owner == null) {
			    owner = sparseArray.get(photo.ownerId);
		    }
		    if (owner != null) {
			    UserProfile user = new UserProfile();
			    user.uid = owner.getUid();
			    user.fullName = owner.getName();
			    user.photo = owner.getPhoto();
			    photo.user = user;
		    }
	    }
    }

	public static PhotoAttachment fromJson(@NonNull JSONObject json){
    	JSONObject photoJson = json.optJSONObject("photo");
    	Photo photo = new Photo(photoJson);
		return new PhotoAttachment(photo);
	}

	@Override
	@Nullable
    public final Image getImage() {
		// An empty image gives null rather than an Image with no sizes, so callers only need a
		// null check.
		return this.photo.image.isEmpty() ? null : photo.image;
	}

    /**
     * Both values are rounded to the nearest int, for example 99.6 by 200.4 becomes 100 by 200.
     * The sizeKnown flag tells later readers that these values were really set.
     */
    public final void setDisplaySize(float width, float height) {
        this.displayWidth = Math.round(width);
        this.displayHeight = Math.round(height);
        this.sizeKnown = true;
    }

    @Override
    public void writeToParcel(@NonNull Serializer serializer) {
	    serializer.writeSerializable(photo);
    }
    
    @Override
    public final Image.ConvertToImage.Type getType() {
    	return Image.ConvertToImage.Type.image;
    }
    
    @Override
    public final String getTitle() {
    	return AppContextHolder.context.getString(R.string.photo);
    }

    @Override
    public int getType2() {
        return 0;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // If photo.toJson fails, the error is logged and the object is returned with only the type
        // data and no "photo" key.
        JSONObject json = JsonAttachment.JsonAttachmentSerializer.serializeType(this);

        try {
            json.put("photo", photo.toJson());
        } catch (JSONException e) {
            L.logError(e);
        }
        return json;
    }
    
    @Override
    public boolean equals(Object o) {
    	if(o instanceof PhotoAttachment) {
    		PhotoAttachment pa = (PhotoAttachment) o;
    		// Two attachments are equal when they share owner id and photo id, even if their
    		// access keys or other copied fields differ.
    		return this.photoId == pa.photoId && this.ownerId == pa.ownerId;
    	}
    	return false;
    }

    @Override
    public int hashCode() {
    	// This uses the same two ids as equals, so equal attachments hash the same; owner 2 with
    	// photo 5 gives 31 * 2 + 5 = 67.
    	return 31 * ownerId + photoId;
    }

    public float getScale() {
        return scale;
    }

	public final String getImageUrl() {
		if (photo.image.isEmpty()) {
			return null;
		}else {
			// The size is chosen by ImageSizeUtils from all sizes of the image. The result is null
			// when that choice returns nothing.
			ImageSize sz = com.renrero.next.utils.ImageSizeUtils.getOptimalSize(photo.image.getSizes());
			return sz != null ? sz.getUrl() : null;
		}
	}

	@Nullable
	public final ImageSize getImageSize() {
		// The ImageSize is built once from imageUrl, imageWidth and imageHeight and then cached.
		// Changing those fields afterwards does not change what this returns.
		if (imageSize != null) {
			return imageSize;
		}
		if (imageUrl == null) {
			return null;
		}
		imageSize = new ImageSize(imageUrl, imageWidth, imageHeight);
		return imageSize;
	}

	@Override
	public final String getPreviewUrl() {
		return this.getImageUrl();
	}

	@Override
    public String toString() {
    	// For example owner 10, photo 7 and key "ab" give "photo10_7_ab", while a null key gives
    	// "photo10_7". Adding the char '_' to a String gives a String here.
    	return "photo"+ownerId+"_"+photoId+(accessKey != null? '_' + accessKey: "");
    }
}
