/*
 * Holds one image or video row read from the media store. Instances are created through fromImage
 * or fromVideo and passed between Android components as a Parcelable. The image path stores width
 * and height as displayed, swapping them for 90 and 270 degree orientation. The video path
 * integer-divides duration by 1000 and fixes orientation at 0. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.vk.mediastore;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaStoreEntry implements Parcelable
{
	public static final Parcelable.Creator<MediaStoreEntry> CREATOR = new Parcelable.Creator<MediaStoreEntry>()
	{
		public MediaStoreEntry createFromParcel(Parcel source)
		{
			return new MediaStoreEntry(source);
		}

		public MediaStoreEntry[] newArray(int size)
		{
			return new MediaStoreEntry[size];
		}
	};

	public final int id;
	public final Uri path;
	public final int exifOrientation;
	public final long dateTaken;
	public final boolean video;
	public final int duration;
	public final int width;
	public final int height;

	private boolean corrupted;

	private MediaStoreEntry(
			int id,
			Uri path,
			int exif_orientation,
			long date_taken,
			int width,
			int height)
	{
		this.id = id;
		this.path = path;
		this.exifOrientation = exif_orientation;
		this.dateTaken = date_taken;
		this.video = false;
		// Example: a 4000x3000 image with orientation 90 is stored as width 3000, height 4000.
		this.width = isRotated(exif_orientation) ? height : width;
		this.height = isRotated(exif_orientation) ? width : height;
		this.duration = 0;
	}

	private MediaStoreEntry(
			int id,
			Uri path,
			Long duration,
			long date_taken,
			int width,
			int height)
	{
		this.id = id;
		this.path = path;
		// Unboxing throws NullPointerException on a null duration; integer division drops the
		// remainder, so 65432 gives 65 and anything under 1000 gives 0.
		this.duration = (int) (duration / 1000);
		this.dateTaken = date_taken;
		this.video = true;
		this.width = width;
		this.height = height;
		this.exifOrientation = 0;
	}

	/**
	 * Reads must stay in the same order and use the same types as writeToParcel, or every later
	 * field is read from the wrong bytes.
	 */
	protected MediaStoreEntry(Parcel in)
	{
		id = in.readInt();
		path = in.readParcelable(Uri.class.getClassLoader());
		exifOrientation = in.readInt();
		dateTaken = in.readLong();
		video = in.readByte() != 0;
		duration = in.readInt();
		corrupted = in.readByte() != 0;
		width = in.readInt();
		height = in.readInt();
	}

	public static MediaStoreEntry fromImage(
			int id,
			Uri path,
			Integer exifOrientation,
			long dateTaken,
			int width,
			int height)
	{
		// The Integer argument selects the int constructor by unboxing, so a null orientation
		// throws NullPointerException.
		return new MediaStoreEntry(id, path, exifOrientation, dateTaken, width, height);
	}

	public static MediaStoreEntry fromVideo(
			int id,
			Uri path,
			Long duration,
			long dateTaken,
			int width,
			int height)
	{
		// The Long argument type routes this call to the video constructor rather than the image
		// one.
		return new MediaStoreEntry(id, path, duration, dateTaken, width, height);
	}

	private static boolean isRotated(int exifOrientation)
	{
		// Only exactly 90 or 270 swap dimensions; 0, 180 or any other value keeps width and height
		// as given.
		return exifOrientation == 90 || exifOrientation == 270;
	}

	public final boolean getCorrupted()
	{
		return corrupted;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		MediaStoreEntry image = (MediaStoreEntry) o;

		if (id != image.id)
			return false;
		return video == image.video;

	}

	@Override
	public int hashCode()
	{
		int result = id;
		result = 31 * result + (video ? 1 : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "ImageEntry{" +
				"id=" + id +
				", path=" + path +
				", exifOrientation=" + exifOrientation +
				", dateTaken=" + dateTaken +
				", corrupted=" + corrupted +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(id);
		dest.writeParcelable(path, flags);
		dest.writeInt(exifOrientation);
		dest.writeLong(dateTaken);
		dest.writeByte(video ? (byte) 1 : (byte) 0);
		dest.writeInt(duration);
		dest.writeByte(corrupted ? (byte) 1 : (byte) 0);
		dest.writeInt(width);
		dest.writeInt(height);
	}
}
