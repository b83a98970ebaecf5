/*
 * Null-tolerant size and emptiness checks for collections, plus a varargs ArrayList builder and a
 * predicate counter; every method is static and keeps no state.
 */
package com.vk.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrero.next.functions.ItemMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CollectionUtils
{
	public static <T> int countMatching(@NonNull List<T> items, @NonNull ItemMatcher<T> checker)
	{
		int count = 0;

		// Single pass; the matcher is called once per item in iteration order.
		for (T item : items)
			if (checker.matches(item))
				count++;

		return count;
	}

	@SafeVarargs
	@NonNull
	public static <T> ArrayList<T> newArrayList(@NonNull T... items)
	{
		ArrayList<T> result;
		result = new ArrayList<T>();

		// The result is a growable ArrayList holding the same element references; calling with no
		// arguments gives an empty list.
		Collections.addAll(result, items);

		return result;
	}

	public static boolean isEmpty(@Nullable Collection<? extends Object> collection)
	{
		if (collection == null || collection.isEmpty())
			return true;
		else
			return false;
	}

	public static boolean isNotEmpty(@Nullable Collection<? extends Object> items)
	{
		return !isEmpty(items);
	}

	public static int sizeOf(@Nullable Collection<?> items)
	{
		if (items != null)
			return items.size();
		else
			return 0;
	}
}
