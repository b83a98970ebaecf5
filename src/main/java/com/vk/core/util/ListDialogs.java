/*
 * Builds a list dialog from label/action pairs. Each addItem appends one entry to each of two
 * parallel lists; build copies both into arrays and routes an item click to the action at the same
 * index; show builds and displays the dialog in one step.
 */
package com.vk.core.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

public final class ListDialogs
{

	public static ListDialogBuilder create(Context context)
	{
		return new ListDialogBuilder(context);
	}

	public static final class ListDialogBuilder
	{
		private final ArrayList<Runnable> actions = new ArrayList<Runnable>();
		private final Context context;
		private final ArrayList<String> labels = new ArrayList<String>();

		private ListDialogBuilder(Context context)
		{
			this.context = context;
		}

		public final int getItemCount()
		{
			return actions.size();
		}

		public final ListDialogBuilder addItem(@StringRes int label, Runnable runnable)
		{
			// The string is resolved now, from the context's current resources, not when the
			// dialog is shown.
			labels.add(context.getResources().getString(label));
			actions.add(runnable);

			return this;
		}

		public final ListDialogBuilder addItem(String label, Runnable runnable)
		{
			labels.add(label);
			actions.add(runnable);
			return this;
		}

		public final AlertDialog.Builder build()
		{
			// Snapshot arrays: items added after build do not reach a dialog already built, and
			// the click index matches both arrays because every addItem appends to each list.
			final String[] items = labels.toArray(new String[0]);
			final Runnable[] runnables = actions.toArray(new Runnable[0]);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					Runnable action = runnables[which];
					action.run();
				}
			});
			return builder;
		}

		public final AlertDialog show()
		{
			return build().show();
		}

		public final AlertDialog show2()
		{
			return show();
		}
	}

}
