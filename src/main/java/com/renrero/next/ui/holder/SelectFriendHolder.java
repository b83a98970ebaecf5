/*
 * Shows one selectable row built from a SelectItem: bind puts the SelectItem's item into the title
 * through ViewUtils.setText, and a tap on the row runs the paired ItemModel's invoke(). Both bind
 * and onClick cast the bound value to SelectItem.
 */
package com.renrero.next.ui.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.functions.ItemModel;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class SelectFriendHolder extends BaseViewHolder implements UsableRecyclerView.Clickable {
    final TextView title;

    public SelectFriendHolder(ViewGroup viewGroup) {
        super(R.layout.settings_select_friends, viewGroup);
        title = (TextView) findView(android.R.id.text1);
    }

    @Override
    public final void bind(Object item) {
        SelectItem selectItem=(SelectItem)item;
        ViewUtils.setText(title, selectItem.item);
    }

    @Override
    public final void onClick() {
        ((SelectItem) getItem()).entity.invoke();
    }

    /**
     * Pairs the value shown as the title with the ItemModel that is invoked from onClick().
     */
    public static final class SelectItem {
        /**
         * Passed unchanged to ViewUtils.setText as the title on each bind.
         */
        public final Object item;
        public final ItemModel entity;

        public SelectItem(Object obj, ItemModel abstractEntity){
            item=obj;
            entity=abstractEntity;
        }
    }
}
