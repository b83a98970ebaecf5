/*
 * Shows one privacy rule as a radio-style checked text row, and reports a click to a Listener with
 * the bound rule.
 */
package com.renrero.next.ui.holder.misc;

import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.renrero.next.R;
import com.renrero.next.data.PrivacySetting;
import com.renrero.next.ui.holder.BaseViewHolder;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class RadioHolder
    extends BaseViewHolder<PrivacySetting.PrivacyRule>
        implements UsableRecyclerView.Clickable
{
    private CheckedTextView checkedTextView;
    private final Listener<PrivacySetting.PrivacyRule> listener;

    public RadioHolder(final ViewGroup root, final Listener<PrivacySetting.PrivacyRule> listener)
    {
        super(R.layout.radio_button_list_item, root);

        this.checkedTextView = findView(R.id.text);
        this.listener = listener;
    }

    /**
     * Checked state is kept apart from bind, so callers must set it for every bind or a recycled
     * row keeps its old check.
     */
    public final RadioHolder setChecked(final boolean checked)
    {
        this.checkedTextView.setChecked(checked);
        return this;
    }

    @Override
    public final void bind(PrivacySetting.PrivacyRule value)
    {
        // Only the rule's title is shown here, and the check mark is left as it was.
        this.checkedTextView.setText(value.getTitle());
    }

    @Override
    public final void onClick()
    {
        // A null listener makes clicks do nothing.
        if (listener != null)
            listener.onSelected(getItem());
    }

    public interface Listener<T>
    {
        void onSelected(T value);
    }
}
