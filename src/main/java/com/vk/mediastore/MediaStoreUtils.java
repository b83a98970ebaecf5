/*
 * Reads the device media store on a background executor and groups image and video rows into
 * albums, one per bucket id plus a leading album holding every entry. A load call goes to
 * loadAsync, which queries each requested kind and passes the cursor to readImages or readVideos.
 * Those readers route each row through addEntry into a shared album list and bucket map. Albums
 * are then sorted newest first, given covers, reordered so a camera album follows the all-media
 * one, and optionally cut to a time window. On the main thread the unfiltered result goes into a
 * per-flag cache read by getAll, getImages and getVideos, and the callback receives the possibly
 * filtered list.
 */
package com.vk.mediastore;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.vk.core.concurrent.ExecutorHolder;
import com.vk.core.storage.AppStorage;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public final class MediaStoreUtils
{
	private static final ExecutorService executor = ExecutorHolder.BackgroundExecutor;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Written only on the main thread once a load with flags 111 finishes; null until then, and
	 * always the unfiltered list even when the callback got an age-filtered one.
	 */
	@Nullable
	private static volatile ArrayList<AlbumEntry> allCache;

	@Nullable
	private static volatile ArrayList<AlbumEntry> imageCache;

	@Nullable
	private static volatile ArrayList<AlbumEntry> videoCache;

	/**
	 * A bucket becomes the camera album when the file path of the entry that creates it starts
	 * with this prefix.
	 */
	private static final String cameraDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";

	/**
	 * Orders newest first by comparing rather than subtracting, so large millisecond differences
	 * cannot overflow an int result.
	 */
	private static final Comparator<MediaStoreEntry> byDateTakenDesc = new Comparator<MediaStoreEntry>()
	{
		@Override
		public int compare(MediaStoreEntry lhs, MediaStoreEntry rhs)
		{
			return lhs.dateTaken > rhs.dateTaken ?
					-1 :
					lhs.dateTaken < rhs.dateTaken ?
							1 :
							0;
		}
	};

	private static final String[] imageProjection = new String[]{
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.ORIENTATION,
			MediaStore.Images.Media.WIDTH,
			MediaStore.Images.Media.HEIGHT
	};

	private static final String[] videoProjection = new String[]{
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DATE_TAKEN,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Video.Media.BUCKET_ID,
			MediaStore.Video.Media.WIDTH,
			MediaStore.Video.Media.HEIGHT
	};

	@Nullable
	public static ArrayList<AlbumEntry> getAll()
	{
		return allCache;
	}

	/**
	 * Appends one entry per usable row into albums and allAlbum via addEntry and returns the same
	 * albums list, or a new empty list for a null cursor; the caller ignores the result. A row
	 * that throws while being read is logged and skipped, and the cursor is closed after the loop.
	 */
	private static ArrayList<AlbumEntry> readImages(
			Cursor cursor,
			int limit,
			ArrayList<AlbumEntry> albums,
			HashMap<Integer, AlbumEntry> albumMap,
			AlbumEntry allAlbum)
	{
		if (cursor == null)
			return new ArrayList<AlbumEntry>();

		final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		final int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		final int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		final int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		final int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
		final int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
		final int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
		final int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);

		while (cursor.moveToNext())
		{
			try
			{
				int id = cursor.getInt(idColumn);
				int bucketId = cursor.getInt(bucketIdColumn);
				String bucketName = cursor.getString(bucketNameColumn);
				String data = cursor.getString(dataColumn);
				long date = cursor.getLong(dateColumn);
				int orientation = cursor.getInt(orientationColumn);
				int width = cursor.getInt(widthColumn);
				int height = cursor.getInt(heightColumn);

				// Rows without a file path are dropped because the entry Uri is built from that
				// path.
				if (data == null || data.length() == 0)
					continue;

				MediaStoreEntry img = MediaStoreEntry.fromImage(
						id,
						Uri.parse("file://" + data),
						orientation,
						date,
						width,
						height
				);

				addEntry(
						albums,
						albumMap,
						allAlbum,
						img,
						bucketId,
						bucketName,
						data);
			}
			catch (Exception exc)
			{
				L.d(exc, "MediaStoreUtils");
			}

			// A limit of -1 means no limit; otherwise reading stops once the all-media album,
			// which also counts entries from earlier passes, reaches it, e.g. limit 50 stops after
			// the 50th added entry.
			if (limit != -1 && allAlbum.getCount() >= limit)
				break;
		}

		AppStorage.StreamUtils.close(cursor);

		return albums;
	}

	/**
	 * Flags choose which media kinds load, so this can return videos too; limit -1 reads every
	 * row.
	 */
	public static void loadImages(int flags, String allAlbumName, int limit, AlbumCallback callback)
	{
		// Loads the requested media with no age filter, up to the given limit
		loadAsync(flags, allAlbumName, 0, limit, callback);
	}

	/**
	 * Does all querying and grouping on the background executor, then posts cache updates and the
	 * callback to the main thread, so results always arrive asynchronously.
	 */
	private static void loadAsync(
			final int flags,
			final String allAlbumName,
			final long maxAgeMs,
			final int limit,
			final AlbumCallback callback)
	{
		executor.submit(new Runnable()
		{
			@Override
			public void run()
			{
				final ArrayList<AlbumEntry> albums = new ArrayList<AlbumEntry>();
				HashMap<Integer, AlbumEntry> albumBucketIdMap = new HashMap<Integer, AlbumEntry>();

				Context context = AppContextHolder.context;
				// Added first, so this album sits at index 0 of the result whenever it is kept.
				AlbumEntry allAlbum = new AlbumEntry(-1, allAlbumName);

				albums.add(allAlbum);
				albumBucketIdMap.put(allAlbum.getId(), allAlbum);

				// 111 loads images and videos, 222 images only, 333 videos only
				if (flags == 111 || flags == 222)
				{
					Cursor imagesCursor = null;
					try
					{
						imagesCursor = MediaStore.Images.Media.query(
								context.getContentResolver(),
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								imageProjection,
								"",
								null,
								MediaStore.Images.Media.DATE_TAKEN + " DESC"
						);
					}
					catch (Exception exc)
					{
						L.d(exc, "MediaStoreUtils");
					}

					// Called even when the query threw; a null cursor makes readImages return
					// without touching the albums.
					readImages(
							imagesCursor,
							limit,
							albums,
							albumBucketIdMap,
							allAlbum);
				}
				if (flags == 111 || flags == 333)
				{
					Cursor videoCursor = null;
					try
					{
						videoCursor = context.getContentResolver().query(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								videoProjection,
								null,
								null,
								MediaStore.Video.Media.DATE_TAKEN + " DESC"
						);
					}
					catch (Exception exc)
					{
						L.d(exc, "MediaStoreUtils");
					}

					readVideos(
							videoCursor,
							limit,
							albums,
							albumBucketIdMap,
							allAlbum);
				}

				// Images and videos arrive in two separately ordered passes, so each album is
				// re-sorted newest first before its first entry becomes the cover.
				for (AlbumEntry album : albums)
				{
					Collections.sort(album.getEntries(), byDateTakenDesc);

					if (album.getEntries() != null && album.getEntries().size() > 0)
						album.setCover(album.getEntries().get(0));
				}

				// Every added entry also goes into the all-media album, so a count of 0 means no
				// album has entries and the result ends up empty.
				if (allAlbum.getCount() == 0)
				{
					albums.remove(allAlbum);
					albumBucketIdMap.remove(allAlbum);
				}

				// Moves the camera album to index 1, directly after the all-media album.
				AlbumEntry cameraAlbum = findCameraAlbum(albums);
				if (cameraAlbum != null && albums.size() > 1)
				{
					albums.remove(cameraAlbum);
					albums.add(1, cameraAlbum);
				}

				final ArrayList<AlbumEntry> remapped;
				if (maxAgeMs <= 0)
				{
					remapped = albums;
				}
				else
				{
					AlbumEntry remappedAlbum;
					remapped = new ArrayList<AlbumEntry>();
					// Entries are newest first, so the first one older than the window ends that
					// album's scan. Example: with maxAgeMs 86400000 and entries taken 1 hour, 3
					// hours and 2 days ago, the first two are kept. Albums with no recent entry
					// are left out, and the cover is copied from the full album.
					for (AlbumEntry album : albums)
					{
						if (album.getEntries() != null && album.getEntries().size() > 0)
						{
							remappedAlbum = null;
							for (MediaStoreEntry image : album.getEntries())
							{
								if (System.currentTimeMillis() - image.dateTaken < maxAgeMs)
								{
									if (remappedAlbum == null)
									{
										remappedAlbum = new AlbumEntry(album.getId(), album.getName());
										remappedAlbum.setCamera(album.isCamera());
										remappedAlbum.setCover(album.getCover());
									}
									remappedAlbum.add(image);
								}
								else
								{
									break;
								}
							}

							if (remappedAlbum != null)
								remapped.add(remappedAlbum);
						}
					}
				}

				// Any flags other than 111, 222 or 333 query nothing, cache nothing and deliver an
				// empty list.
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (flags == 111)
						{
							allCache = albums;
						}
						else if (flags == 222)
						{
							imageCache = albums;
						}
						else if (flags == 333)
						{
							videoCache = albums;
						}

						callback.onAlbums(remapped);
					}
				});
			}
		});
	}

	public static void loadWithinAge(
			final int flags,
			final String allAlbumName,
			final long maxAgeMs,
			final AlbumCallback callback)
	{
		// -1 disables the row limit, so every matching row is read before age filtering.
		loadAsync(flags, allAlbumName, maxAgeMs, -1, callback);
	}

	public static void loadAll(int flags, String allAlbumName, AlbumCallback callback)
	{
		loadWithinAge(flags, allAlbumName, 0, callback);
	}

	public static void findEntry(
			final Uri uri,
			final EntryCallback callback)
	{
		MediaStoreUtils.loadWithinAge(222, "", 0, new AlbumCallback()
		{
			@Override
			public void onAlbums(ArrayList<AlbumEntry> albums)
			{
				if (albums == null || albums.isEmpty())
				{
					callback.onEntry(null);
					return;
				}

				for (MediaStoreEntry entry : albums.get(0).getEntries())
				{
					if (entry.path.equals(uri))
					{
						callback.onEntry(entry);
						return;
					}
				}

				callback.onEntry(null);
			}
		});
	}

	/**
	 * Creates a bucket's album the first time its id is seen and flags it as camera from that
	 * first entry's path only. Each entry then goes into both its bucket album and the all-media
	 * album.
	 */
	private static void addEntry(
			ArrayList<AlbumEntry> allAlbums,
			HashMap<Integer, AlbumEntry> albumBuckets,
			AlbumEntry allImagesAlbum,
			MediaStoreEntry entry,
			int bucketId,
			String bucketName,
			String data)
	{
		if (!albumBuckets.containsKey(bucketId))
		{
			AlbumEntry entry2 = new AlbumEntry(bucketId, bucketName);
			albumBuckets.put(bucketId, entry2);
			allAlbums.add(entry2);
			if (data.startsWith(cameraDirPath))
			{
				entry2.setCamera(true);
			}
		}

		AlbumEntry album = albumBuckets.get(bucketId);

		album.add(entry);
		allImagesAlbum.add(entry);
	}

	@Nullable
	public static ArrayList<AlbumEntry> getImages()
	{
		return imageCache;
	}

	/**
	 * Works like readImages, but keeps only rows whose path ends with mp4 or 3gp, compared
	 * case-sensitively, and whose duration is nonzero.
	 */
	private static ArrayList<AlbumEntry> readVideos(
			Cursor cursor,
			int limit,
			ArrayList<AlbumEntry> albums,
			HashMap<Integer, AlbumEntry> albumMap,
			AlbumEntry allAlbum)
	{
		if (cursor == null)
			return new ArrayList<AlbumEntry>();

		final int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
		final int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
		final int bucketNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
		final int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
		final int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
		final int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
		final int widthColumn = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
		final int heightColumn = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);

		while (cursor.moveToNext())
		{
			try
			{
				int id = cursor.getInt(idColumn);
				int bucketId = cursor.getInt(bucketIdColumn);
				String bucketName = cursor.getString(bucketNameColumn);
				String data = cursor.getString(dataColumn);
				long date = cursor.getLong(dateColumn);
				long duration = cursor.getLong(durationColumn);
				int width = cursor.getInt(widthColumn);
				int height = cursor.getInt(heightColumn);

				if (data == null || data.length() == 0 || (!data.endsWith("mp4") && !data.endsWith("3gp")))
					continue;

				if (duration == 0)
					continue;

				MediaStoreEntry video = MediaStoreEntry.fromVideo(
						id,
						Uri.parse("file://" + data),
						duration,
						date,
						width,
						height
				);

				addEntry(
						albums,
						albumMap,
						allAlbum,
						video,
						bucketId,
						bucketName,
						data
				);
			}
			catch (Exception exc)
			{
				L.d(exc, "MediaStoreUtils");
			}

			if (limit != -1 && allAlbum.getCount() >= limit)
				break;
		}

		AppStorage.StreamUtils.close(cursor);

		return albums;
	}

	@Nullable
	public static ArrayList<AlbumEntry> getVideos()
	{
		return videoCache;
	}

	/**
	 * Returns the first album flagged as camera, or null when none is.
	 */
	private static AlbumEntry findCameraAlbum(ArrayList<AlbumEntry> remapped)
	{
		for (AlbumEntry albumEntry : remapped)
			if (albumEntry.isCamera())
				return albumEntry;
		return null;
	}

	public interface AlbumCallback
	{
		/**
		 * Called on the main thread by loadAsync, with the age-filtered list when a filter was
		 * requested.
		 */
		void onAlbums(ArrayList<AlbumEntry> albums);
	}

	public interface EntryCallback
	{
		void onEntry(MediaStoreEntry entry);
	}
}
