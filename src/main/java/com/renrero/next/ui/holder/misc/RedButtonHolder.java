/*
 * Shows a red list button whose text comes from the bound object. The protected constructor means
 * it is built through subclasses or from this package, and those can replace the empty onClick.
 */
package com.renrero.next.ui.holder.misc;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ViewUtils;

import me.brasavel.appkit.views.UsableRecyclerView;

public class RedButtonHolder
    extends BaseViewHolder<Object>
        implements UsableRecyclerView.Clickable
{
    private final TextView logoutView;

    protected RedButtonHolder(final ViewGroup root)
    {
        super(R.layout.material_list_button_red, root);

        this.logoutView = findView(R.id.logout);
    }

    @Override
    public final void bind(Object text)
    {
        // The bound object may be anything that ViewUtils.setText accepts.
        ViewUtils.setText(logoutView, text);
    }

    @Override
    public void onClick() {}
}
