/*
 * Lists the users who liked an item, one page at a time: onAttach starts loading, each loadPage
 * builds a LikesGetList request from the arguments that LikesListBuilder stored, and its callback
 * hands the page to the base list with whether more remain. A single adapter, made on first
 * request, binds every UserProfile through a default UserHolder.
 */
package com.renrero.next.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.wall.LikesGetList;
import com.renrero.next.data.VKList;
import com.renrero.next.ui.holder.UserHolder;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * Who liked a post, a product or a comment: their names, as the API's likes list gives them.
 * Opened by its LikesListBuilder.
 */
public class LikesFragments extends BaseListFragment<UserProfile> {

    private RecyclerView.Adapter adapter;

    public LikesFragments() {
        super(50);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitle(R.string.liked);
        // Loading starts on attach, before any view exists, so the arguments must already be set
        // because loadPage reads them.
        loadData();
    }

    @Override
    protected void loadPage(final int offset, int count) {
        // A missing "type" falls back to POST, while "parent_type" is passed as stored and is null
        // when setExtra gave none.
        LikesGetList.Type type = (LikesGetList.Type) getArguments().getSerializable("type");
        currentRequest = new LikesGetList(type != null ? type : LikesGetList.Type.POST,
                (LikesGetList.Type) getArguments().getSerializable("parent_type"), getArguments().getInt("owner_id"),
                getArguments().getInt("item_id"), offset, count, false, "likes")
                .setCallback(new ApiCallback<VKList<UserProfile>>(this) {
                    @Override
                    public void onSuccess(VKList<UserProfile> result) {
                        // More remain while offset plus this page's size is under the total:
                        // offset 50 with 50 users and a total of 120 gives 100, so true; offset
                        // 100 with 20 users gives 120, so false.
                        onDataLoaded(result, offset + result.size() < result.getTotal());
                    }
                })
                .exec();
    }

    @Override
    protected RecyclerView.Adapter getRecyclerAdapter() {
        // Made once and then reused, so every call returns the same adapter.
        if (adapter == null) {
            adapter = new UsableRecyclerView.a_2() {
                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return UserHolder.createDefault(parent);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((UserHolder<UserProfile>) holder).bindItem(items.get(position));
                }
            };
        }
        return adapter;
    }

    public static final class LikesListBuilder extends NavigationBuilder {
        public LikesListBuilder(int ownerId, int itemId) {
            super(LikesFragments.class);
            args.putInt("owner_id", ownerId);
            args.putInt("item_id", itemId);
        }

        public LikesListBuilder setType(LikesGetList.Type type) {
            args.putSerializable("type", type);
            return this;
        }

        /** Further arguments of the list: a comment's "parent_type", the type of what it was left on. */
        public LikesListBuilder setExtra(Bundle extra) {
            // Every key of extra is copied over any equal key, so a "type" inside it replaces an
            // earlier setType.
            args.putAll(extra);
            return this;
        }

        public void open(Context context) {
            start(context);
        }

        /**
         * Same as open: both only call start.
         */
        public void go(Context context) {
            start(context);
        }
    }
}
