/*
 * Shows a list of actions and a header item in a bottom-sheet dialog, and reports the tapped
 * action's id to a listener. The nested Builder fills a Bundle with the header and the action
 * list, which must become the fragment's arguments before onCreate reads them back. onCreateView
 * binds the actions through an item adapter, joins it with a header adapter that each subclass
 * supplies, and shows both in a reversed vertical list. A click calls the listener if one is set
 * and then closes the sheet.
 */
package com.vk.music.fragment.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.extensions.TextViewExtensionsKt;
import com.vk.core.util.Screen;
import com.vk.lists.AdapterMerger;
import com.vk.lists.SingleValueAdapter;
import com.vk.music.ui.base.BaseHolder;
import com.vk.music.view.adapter.IdProvider;
import com.vk.music.view.adapter.ItemAdapter;
import com.vk.music.view.adapter.ItemViewHolder;
import com.vk.music.view.adapter.ViewSequence;
import com.renrero.next.R;

import java.util.ArrayList;

public abstract class ActionsBottomSheet<Header extends Parcelable> extends BottomSheetDialogFragment
{
    ArrayList<Action> actions;
    Header header;
    protected ActionsBottomSheet.ActionListener<Header> listener;
    
    /**
     * The listener's boolean result is ignored, and the sheet is dismissed even when no listener
     * is set.
     */
    protected final void notifyActionClicked(@NonNull Context context, @NonNull Header header, int actionId)
    {
        if (this.listener != null) {
            this.listener.onActionClick(context, header, actionId);
        }
        dismiss();
    }
    
    public final void setListener(@Nullable ActionsBottomSheet.ActionListener<Header> listener)
    {
        this.listener = listener;
    }
    
    @Override
    public int getTheme()
    {
        return R.style.BottomSheetTheme;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This requires arguments built by Builder.toBundle; the "header" and "actions" keys must
        // match the ones written there.
        Bundle arguments = getArguments();
        this.header = arguments.getParcelable("header");
        this.actions = arguments.getParcelableArrayList("actions");
    }
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setHasFixedSize(true);
        // Orientation 1 is vertical.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, true));
        // The layout is reversed, so the last item is shown on top and the first one at the bottom
        final int lastIndex = this.actions.size() - 1;
        ItemAdapter itemAdapter = new ItemAdapter.Builder<>(LayoutInflater.from(getContext())).layoutRes(R.layout.music_action_item).binder(new ItemViewHolder.ViewBinder()
        {
            @Override
            @NonNull
            public ViewSequence createViewSequence(@NonNull View view)
            {
                return new ViewSequence().add(view);
            }
            
            @Override
            public void bind(@NonNull ViewSequence viewSequence, @NonNull Object item, int position)
            {
                Action action = (Action) item;
                TextView textView = (TextView) viewSequence.next();
                // Tints the start icon with the action's colour resource.
                TextViewExtensionsKt.setStartDrawableRes(textView, action.iconRes, action.colorRes);
                if (action.hasTitle()) {
                    // A resource title wins over the text one. Clearing the text for untitled
                    // actions stops a recycled view from keeping an old label.
                    if (action.titleRes != -1) {
                        textView.setText(action.titleRes);
                    } else {
                        textView.setText(action.title);
                    }
                } else {
                    textView.setText(null);
                }
                // Adds 8dp above the topmost item and 8dp below the bottom one. With a single
                // action, position 0 is also lastIndex, so the early return applies only the top
                // margin.
                if (position == lastIndex)
                {
                    ((RecyclerView.LayoutParams) textView.getLayoutParams()).topMargin = Screen.dp(8);
                    textView.requestLayout();
                    return;
                }
                if (position == 0)
                {
                    ((RecyclerView.LayoutParams) textView.getLayoutParams()).bottomMargin = Screen.dp(8);
                    textView.requestLayout();
                }
            }
        }).clickListener(new ItemViewHolder.ClickListener()
        {
            @Override
            public void onClick(@NonNull View view, @NonNull Object item, int position)
            {
                // Passes the sheet's header, not the clicked action, as the item argument, so the
                // listener sees which header the action applies to.
                notifyActionClicked(view.getContext(), header, ((Action) item).actionId);
            }
        }).idProvider(new IdProvider()
        {
            @Override
            public long getId(@NonNull Object item)
            {
                // Stable ids come from actionId, so the actions in one sheet are expected to have
                // distinct ids.
                return ((Action) item).actionId;
            }
        }).viewType(2).build();
        itemAdapter.setItems(this.actions);
        SingleValueAdapter headerAdapter = createDataSource();
        headerAdapter.setValue(this.header);
        // The item adapter comes first and the header adapter second in the merged list.
        AdapterMerger adapter = AdapterMerger.of(new RecyclerView.Adapter[] { itemAdapter, headerAdapter });
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
    
    @NonNull
    protected abstract SingleValueAdapter<Header, ? extends BaseHolder<Header>> createDataSource();
    
    @Override
    public void onDestroyView()
    {
        // Dropping the listener here keeps the sheet from holding it after its view is gone. Later
        // clicks then only dismiss.
        this.listener = null;
        super.onDestroyView();
    }
    
    /**
     * Collects actions and a header for the sheet; toBundle produces the arguments that onCreate
     * expects.
     */
    static class Builder<Header extends Parcelable>
    {
        final ArrayList<Action> actions = new ArrayList<>();
        final ArrayList<Action> extActions = new ArrayList<>();
        final Header header;
        @Nullable
        final ActionsBottomSheet.ActionListener<Header> listener;
        
        Builder(Header header, @Nullable ActionsBottomSheet.ActionListener<Header> listener)
        {
            this.header = header;
            this.listener = listener;
        }
        
        @NonNull
        protected final Bundle toBundle()
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable("header", this.header);
            bundle.putParcelableArrayList("actions", this.actions);
            bundle.putParcelableArrayList("extActions", this.extActions);
            return bundle;
        }
        
        public void addExtAction(int actionId, @DrawableRes int iconRes)
        {
            this.extActions.add(new Action(actionId, iconRes));
        }
        
        public void addAction(int actionId, @DrawableRes int iconRes, @StringRes int titleRes)
        {
            // Each new action is inserted at index 0, so actions added as A, B, C are stored as
            // [C, B, A]. The reversed layout then shows A at the top and C at the bottom, in the
            // order they were added.
            this.actions.add(0, new Action(actionId, iconRes, titleRes));
        }
        
        public void addExtActionColored(int actionId, @DrawableRes int iconRes, @ColorRes int colorRes)
        {
            // Builds an icon-only action, then overrides its default colour through the mutable
            // colorRes field.
            Action action = new Action(actionId, iconRes);
            action.colorRes = colorRes;
            this.extActions.add(action);
        }
    }
    
    public static interface ActionListener<T>
    {
        /**
         * Receives the context, the sheet's header item and the id of the tapped action.
         */
        public abstract boolean onActionClick(@NonNull Context context, @NonNull T item, int actionId);
    }
}
