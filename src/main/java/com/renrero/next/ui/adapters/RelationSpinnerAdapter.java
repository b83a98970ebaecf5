/*
 * Spinner adapter over a Relation array that labels both the collapsed and dropdown views with the
 * relation's title, in short or full form depending on shortNames, replacing the text the base
 * ArrayAdapter sets.
 */
package com.renrero.next.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrero.next.Relation;

public final class RelationSpinnerAdapter extends ArrayAdapter<Relation> {

	private boolean shortNames;

	public RelationSpinnerAdapter(boolean shortNames, Context context, int resource, Relation[] objects) {
		super(context, resource, objects);
		this.shortNames = shortNames;
	}

	public final void setShortNames(boolean shortNames){
		// Only a real change triggers a redraw of the spinner views.
		if(this.shortNames != shortNames) {
			this.shortNames = shortNames;
			notifyDataSetChanged();
		}
	}

	@Override
	public final View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
		final View view = super.getDropDownView(position, convertView, parent);
		final Relation item = getItem(position);
		// Rows whose layout root is not a TextView keep the base adapter's text.
		if(view instanceof TextView && item != null)
			((TextView) view).setText(item.getTitle(getContext(), shortNames));

		return view;
	}

	@Override
	public final long getItemId(int position) {
		final Relation item = getItem(position);
		// Item ids are relation ids; a null item maps to 0.
		return item == null ? 0 : item.id;
	}

	@Override
	@NonNull
	public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		final Relation item = getItem(position);
		if(view instanceof TextView && item != null)
			((TextView) view).setText(item.getTitle(getContext(), shortNames));

		return view;
	}
}
