package com.renrero.next.fragments.market;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.api.base.ApiCallback;
import com.vk.api.base.ApiErrors;
import com.vk.api.base.ApiRequest;
import com.vk.core.fragments.BaseFragment;
import com.vk.core.util.Screen;
import com.vk.dto.common.Good;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.im.ui.chat.ChatFragment;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.holder.market.GoodGalleryHolder;
import com.renrero.next.ui.holder.market.GoodLikesHolder;
import com.renrero.next.ui.holder.market.GoodNameHolder;
import com.renrero.next.ui.holder.market.GoodTabletHeaderHolder;
import com.renrero.next.ui.holder.market.GoodWriteButtonHolder;

import org.json.JSONObject;

/**
 * A market item's screen: the good, fetched by its owner and id (market.getById), as a list of its
 * photos, name and price, the button that writes to the seller, and its likes bar; on a tablet the
 * photos, name, price and button stand side by side in one header. Its builder names the good and
 * where it was opened from.
 */
public class GoodFragment extends BaseFragment {

    /** A tap on one of the good's buttons, with the good it acts on (none until it loads). */
    public interface GoodClickListener extends View.OnClickListener {
        Good getGood();
    }

    private final WriteListener writeListener = new WriteListener();
    private RecyclerView list;
    private Good good;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new GoodRequest(getArguments().getInt("owner_id"), getArguments().getInt("id")).setCallback(new ApiCallback<Good>() {
            @Override
            public void onSuccess(Good result) {
                good = result;
                list.setAdapter(new GoodAdapter(Screen.isTablet(list.getContext())));
            }

            @Override
            public void onError(VKApiExecutionException error) {
                ApiErrors.showError(getActivity(), error);
            }
        }).exec();
    }

    /** The write button: a message to the seller, the good's owner. */
    private final class WriteListener implements GoodClickListener {
        @Override
        public Good getGood() {
            return good;
        }

        @Override
        public void onClick(View v) {
            ChatFragment.builder().peerId(good.ownerId).source("market").start(v.getContext());
        }
    }

    /** The good's rows: on a phone its photos, name, button and likes; on a tablet a header and the likes. */
    private final class GoodAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private final boolean tablet;

        GoodAdapter(boolean tablet) {
            this.tablet = tablet;
        }

        @Override
        public int getItemViewType(int position) {
            return tablet ? (position == 0 ? 4 : 3) : position;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new GoodGalleryHolder(parent);
                case 1:
                    return new GoodNameHolder(parent);
                case 2:
                    return new GoodWriteButtonHolder(parent, false);
                case 3:
                    return new GoodLikesHolder(parent);
                default:
                    return new GoodTabletHeaderHolder(parent, false);
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    holder.bindItem(good.photos);
                    break;
                case 2:
                    holder.bindItem(writeListener);
                    break;
                case 4:
                    holder.bindItem(new GoodTabletHeaderHolder.HeaderData(good, null, null, null, null, writeListener));
                    break;
                default:
                    holder.bindItem(good);
            }
        }

        @Override
        public int getItemCount() {
            return tablet ? 2 : 4;
        }
    }

    /** The good by its owner and id. */
    private static final class GoodRequest extends ApiRequest<Good> {
        GoodRequest(int ownerId, int id) {
            super("market.getById");
            param("item_ids", ownerId + "_" + id);
            param("extended", 1);
        }

        @Override
        public Good parseResponse(JSONObject json) {
            return new Good(json.optJSONObject("response").optJSONArray("items").optJSONObject(0));
        }
    }

    public static class Builder extends NavigationBuilder {

        /** Where a good was opened from. */
        public enum Source {
            link, wall, market, group_module
        }

        public Builder(Source source, int ownerId, int itemId) {
            super(GoodFragment.class);
            args.putString("source", source.name());
            args.putInt("owner_id", ownerId);
            args.putInt("id", itemId);
        }

        public Builder(Source source, Good good) {
            this(source, good.ownerId, good.id);
        }

        public void open(Context context) {
            start(context);
        }
    }
}
