/*
 * Binds StreamFilterItem entries to a spinner. The closed spinner shows each item's name in the
 * text1 view of the base layout. Dropdown rows are CheckedTextViews whose check mark follows a
 * position set from outside through setSelectedPosition. The adapter never tracks the selection
 * itself, so the owner must update that position whenever the spinner's selection changes.
 */
package com.renrero.next.fragments.streamfilter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.vk.core.ui.Font;
import com.renrero.next.R;
import com.renrero.next.api.models.StreamFilterItem;

public final class StreamFilterAdapter extends ArrayAdapter<StreamFilterItem>
{
    /**
     * Starts at 0, so the first item shows as checked until setSelectedPosition is called.
     */
    private int selectedPosition;

    public StreamFilterAdapter(Context context)
    {
        super(context, R.layout.appkit_spinner_view, android.R.id.text1);
        setDropDownViewResource(R.layout.lives_dropdown_view);
    }

    public final void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }

    @Override
    public final View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
    {
        CheckedTextView item;
        // A recycled row is cast straight to CheckedTextView, which assumes it was inflated from
        // this same dropdown layout.
        if(convertView == null)
            item = (CheckedTextView)LayoutInflater.from(parent.getContext()).inflate(R.layout.lives_dropdown_view, parent, false);
        else
            item = (CheckedTextView)convertView;
        item.setText(((StreamFilterItem)getItem(position)).name);
        item.setChecked(selectedPosition == position);
        return item;
    }
    @Override
    @NonNull
    public final View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        TextView tv;
        tv = (TextView)super.getView(position, convertView, parent);
        // The medium typeface is set in code only below API 21; from 21 on, the layout's own
        // typeface is kept.
        if(Build.VERSION.SDK_INT < 21)
            tv.setTypeface(Font.Medium.getTypeface());
        tv.setText(((StreamFilterItem)getItem(position)).name);
        return tv;
    }
}
