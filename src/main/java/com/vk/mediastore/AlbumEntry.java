package com.vk.mediastore;

import java.util.ArrayList;

/**
 * A bucket of the device's media store: its id, name, entries, cover and whether it is the camera
 * folder.
 */
public final class AlbumEntry
{
	private final int id;
	private final String name;
	private final ArrayList<MediaStoreEntry> entries = new ArrayList<MediaStoreEntry>();
	private MediaStoreEntry cover;
	private boolean camera;

	public AlbumEntry(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public ArrayList<MediaStoreEntry> getEntries()
	{
		return entries;
	}

	public int getCount()
	{
		return entries.size();
	}

	public void add(MediaStoreEntry entry)
	{
		entries.add(entry);
	}

	public MediaStoreEntry getCover()
	{
		return cover;
	}

	public void setCover(MediaStoreEntry cover)
	{
		this.cover = cover;
	}

	public boolean isCamera()
	{
		return camera;
	}

	public void setCamera(boolean camera)
	{
		this.camera = camera;
	}
}
