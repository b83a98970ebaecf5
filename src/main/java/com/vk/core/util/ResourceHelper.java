package com.vk.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.renrero.next.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one helper per Context in a weakly keyed map.
 */
public final class ResourceHelper
{
	private static volatile WeakReference<ResourceHelper> instanceRef = new WeakReference<ResourceHelper>(null);
	private static Map<Context, WeakReference<ResourceHelper>> instances;
	private final Resources resources;
	private final Context context;

	static
	{
		instances = new WeakHashMap<Context, WeakReference<ResourceHelper>>();
	}

	/**
	 * Private, so instances come only from getInstance, which caches them.
	 */
	private ResourceHelper(@NonNull Context context)
	{
		this.context = context;
		resources = context.getResources();
	}

	/**
	 * Returns the cached helper for this context, creating and storing one on first use. Keys are
	 * compared as the map compares them, so a different wrapper context gets its own helper.
	 */
	@NonNull
	public static ResourceHelper getInstance(@NonNull Context context)
	{
		ResourceHelper instance;
		WeakReference<ResourceHelper> ref = instances.get(context);
		instance = ref != null ? ref.get() : null;

		if (instance == null)
		{
			instance = new ResourceHelper(context);
			instances.put(context, new WeakReference<ResourceHelper>(instance));
		}

		return instance;
	}

	@NonNull
	public static ResourceHelper getInstance(@NonNull View view)
	{
		return getInstance(view.getContext());
	}

	@NonNull
	public final String getString(@StringRes int id)
	{
		return resources.getString(id);
	}

	/**
	 * The quantity both selects the plural form and is the only format argument. For example, a
	 * "%d songs" entry with 3 gives "3 songs".
	 */
	@NonNull
	public final String getQuantityString(@PluralsRes int id, int quantity)
	{
		return resources.getQuantityString(id, quantity, quantity);
	}

	@NonNull
	public final String getPluralString(@PluralsRes int id, int pluralValue, Object... args)
	{
		return resources.getQuantityString(id, pluralValue, args);
	}

	/**
	 * Get a localized string from the application's default package for a
	 * resource id. Substitutes placeholders in the resource string with the
	 * provided arguments, formatting as needed.
	 *
	 * @param id   Resource id for the format string
	 * @param args Any additional arguments to fit the placeholders
	 * @return The modified, formatted string for the given resource id and
	 * substitutions.
	 * @throws android.content.res.Resources.NotFoundException if the given ID
	 *                                                       does not exist.
	 */
	@NonNull
	public final String getString(@StringRes int id, Object... args)
	{
		return resources.getString(id, args);
	}

	public final int getDimensionPixelSize(@DimenRes int id)
	{
		return resources.getDimensionPixelSize(id);
	}

	/**
	 * Resolves the color through ContextCompat against the stored context, not through the bare
	 * Resources.
	 */
	@ColorInt
	public final int getColor(@ColorRes int id)
	{
		return ContextCompat.getColor(context, id);
	}

	public final int getInteger(@IntegerRes int id)
	{
		return resources.getInteger(id);
	}
}
