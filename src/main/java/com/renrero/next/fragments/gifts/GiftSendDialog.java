/*
 * Runs the screen that sends one gift to one or more users, laid out as a one-column list of a
 * gift card, a recipient heading, recipient rows, an optional add row, a message field, an
 * anonymity switch and a send button. The recipient ids from the arguments, minus the current
 * user, live in selectedIds. The adapter reads selectedIds for its row count and view types, and
 * updateItemDecoration turns it into the price, votes text, send label and canSend. Each change to
 * selectedIds is followed by updateItemDecoration and then an adapter refresh, since getItemCount
 * depends on showAddButton. Profiles load once in onViewCreated. A send goes through sendGift,
 * started either from the button or from a balance broadcast that carries payment_required.
 */
package com.renrero.next.fragments.gifts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.api.base.ApiErrors;
import com.vk.api.gifts.GiftsSend;
import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.ui.Font;
import com.vk.core.util.InputUtils;
import com.vk.extensions.NavigationExtKt;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.imageloader.view.VKImageView;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.TextFormatter;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.api.store.GetStoreFriendsList;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.Friends;
import com.renrero.next.data.VKList;
import com.renrero.next.fragments.ProfileFragment2;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.fragments.search.SingleLoadFragment;
import com.renrero.next.live.api.requests.UsersGetRequest;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.holder.UserHolder;
import com.renrero.next.ui.recyclerview.DividerItemDecoration;
import com.renrero.next.ui.recyclerview.GridLayoutBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.brasavel.appkit.views.UsableRecyclerView;

public class GiftSendDialog extends GridListFragment<Object> {
    /**
     * Recipient ids in display order, where the id at index i is drawn at adapter position i + 2.
     * Filled in onCreate and changed by FriendsCheckCallback, onActivityResult and
     * removeRecipient.
     */
    final List<Integer> selectedIds = new ArrayList<>(1);
    /**
     * Row divider whose thickness is at least 1 even if dp(0.5f) yields 0; createItemDecoration
     * adds it with insets that follow the screen width.
     */
    final DividerItemDecoration itemDecoration = new DividerItemDecoration((DividerItemDecoration.DividerProvider) getAdapter(), Math.max(1, me.brasavel.appkit.c.ViewHelper.dp(0.5f)), 0x26000000, 0);
    /**
     * Vote balance, first from the "balance" argument and then replaced by each balance broadcast.
     */
    int balance;
    /**
     * True only between onStart and onStop; lets balanceReceiver send at once instead of waiting
     * for onResume.
     */
    boolean started;
    /**
     * Set by balanceReceiver when a broadcast asks for payment while the fragment is stopped;
     * onResume clears it and sends.
     */
    boolean paymentRequired;
    /**
     * Comma-joined recipient ids for the store friends check, or null when no "toUsers" argument
     * was given.
     */
    String recipientIdsText;
    CatalogedGift gift;
    /**
     * Current message text; after the first edit it holds the field's live Editable. It is also
     * mixed into the request id and checked by updateFinishOnTouch.
     */
    CharSequence message = "";
    /**
     * Profiles from the users request or the recipient picker, searched by onBindItem when an id
     * is not in the Friends cache; removeRecipient does not remove entries here.
     */
    List<UserProfile> recipientProfiles;
    boolean showBalanceText = true;
    /**
     * balanceText and showBalanceText are set only by updateBalanceText and read by GiftHolder.
     */
    CharSequence balanceText;
    CharSequence votesText;
    /**
     * Votes the send costs; passed as "requiredBalance" when the send fails with code 504.
     */
    int requiredVotes;
    /**
     * Whether the limited stock covers every selected recipient; sendGift does nothing while it is
     * false.
     */
    boolean canSend;
    /**
     * Whether an add-recipient row is shown; when recipients are selected it also changes
     * getItemCount by one.
     */
    boolean showAddButton;
    CharSequence sendLabel;
    /**
     * Follows only whether any recipient is selected; canSend is checked separately in sendGift.
     */
    boolean sendEnabled;
    /**
     * True when the switch is unchecked; passed as the anonymity flag of the send request.
     */
    boolean anonymous;
    /**
     * Opens the dialog with the recipients, gift and balance as arguments, using the gifts
     * background color and a tablet dialog host, and logs the screen view with source as "from". A
     * null recipients list yields no preselected recipients.
     */
    public static void show(Context context, @Nullable ArrayList<Integer> recipients, CatalogedGift gift, int balance, String source) {
        Bundle b = new Bundle();
        b.putIntegerArrayList("toUsers", recipients);
        b.putParcelable("gift", gift);
        b.putInt("balance", balance);
        NavigationExtKt.withListenerOnTablet(NavigationExtKt.withColorRes((new NavigationBuilder(GiftSendDialog.class, b)),R.color.gifts_dialog_bg), new TabletDialogActivity.Builder()).start(context);
        VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.GIFTS.SENDING_SCREEN_SHOW").addParam("from",source).build());
    }

    public GiftSendDialog() {
        super(Integer.MAX_VALUE);
        setLayout(R.layout.window_content_layout);
    }

    protected View createHeaderView(LayoutInflater inflater) {
        return null;
    }

    protected void onSelectionChanged(int selected, int total) {

    }

    /**
     * Not paged: the recipients load once, in onViewCreated.
     */
    @Override
    protected void loadPage(int offset, int count) {
    }

    @Override
    protected GridAdapter<?> createAdapter() {
        return new GiftAdapter();
    }

    @Override
    protected int getSpanCount() {
        return 1;
    }

    @Override
    protected GridLayoutBuilder createItemDecoration() {
        GridLayoutBuilder d = new GridLayoutBuilder(getAdapter(), !isTablet);
        int horizontalExtra;
        int horizontalInsets;
        // Side insets step with width: 16dp from 600, 8dp from 480, none below.
        if (screenWidth >= 600) {
            horizontalInsets = me.brasavel.appkit.c.ViewHelper.dp(16);
        } else if (screenWidth >= 480) {
            horizontalInsets = me.brasavel.appkit.c.ViewHelper.dp(8);
        } else {
            horizontalInsets = 0;
        }
        // From a width of 924, an extra margin of half the width beyond 924 is added, capped at
        // 16: width 940 gives dp(8) and width 1000 gives dp(16).
        if (screenWidth >= 924)
            horizontalExtra = me.brasavel.appkit.c.ViewHelper.dp(Math.min(16, (screenWidth - 840 - 84) / 2));
        else
            horizontalExtra = 0;
        // The recycler padding holds both the inset and the extra margin, while the layout builder
        // gets only the inset, plus 8dp top and bottom.
        recyclerView.setPadding(horizontalInsets + horizontalExtra, 0, horizontalInsets + horizontalExtra, 0);
        d.setPadding(horizontalInsets, me.brasavel.appkit.c.ViewHelper.dp(8), horizontalInsets, me.brasavel.appkit.c.ViewHelper.dp(8));
        // Dividers start 16dp inside the row content: with an 8dp inset and no extra margin, they
        // are inset 24dp at both ends.
        int dividerInset = me.brasavel.appkit.c.ViewHelper.dp(16) + horizontalInsets + horizontalExtra;
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration.withInsets(dividerInset, dividerInset));
        return d.setSpacing(0);
    }

    /**
     * Recomputes price, canSend, requiredVotes, votesText, showAddButton, sendLabel and
     * sendEnabled from the gift and the recipient count. No view is touched here, so callers
     * refresh the adapter afterwards.
     */
    void updateItemDecoration() {
        int price;
        String priceStr;
        boolean showBadge;
        // A null remaining means no stock limit: the listed price applies and any number of
        // recipients can send.
        if(gift.remaining == null){
            price = gift.price;
            priceStr = gift.priceText;
            showBadge = true;
            canSend = true;
        } else if (gift.price > 0) {
            // A paid gift with limited stock. Remaining 3 with 2 recipients leaves 1, so canSend
            // and the add row both hold. With 3 recipients canSend holds but the add row goes, and
            // with 4 canSend is false.
            price = gift.price;
            priceStr = gift.priceText;
            canSend = (gift.remaining.intValue() - selectedIds.size()) >= 0;
            showBadge = Math.max(gift.remaining.intValue() - selectedIds.size(), 0) > 0;
        } else if (gift.regularPrice <= 0) {
            // Both prices are zero or less, so the gift is free and only the stock limits it.
            priceStr = getString(R.string.price_free);
            price = 0;
            canSend = (gift.remaining.intValue() - selectedIds.size()) >= 0;
            showBadge = Math.max(gift.remaining.intValue() - selectedIds.size(), 0) > 0;
        } else if (gift.remaining.intValue() > 0) {
            // Free copies are still in stock although the gift normally costs regularPrice.
            price = 0;
            priceStr = getString(R.string.price_free);
            showBadge = Math.max(gift.remaining.intValue() - selectedIds.size(), 0) > 0;
            canSend = (gift.remaining.intValue() - selectedIds.size()) >= 0;
        } else {
            // No free copies are left (remaining 0 or less), so the regular price applies and
            // sending is not limited by stock.
            price = gift.regularPrice;
            priceStr = gift.regularPriceText;
            showBadge = true;
            canSend = true;
        }
        // The floor of one lets the card show a single copy's price before any recipient is
        // chosen: price 10 gives 10 votes with no recipients and 30 with three.
        requiredVotes = price * Math.max(selectedIds.size(), 1);
        votesText = getResources().getQuantityString(R.plurals.balance_votes, requiredVotes, requiredVotes);
        // With no recipients the add row always shows, since it is the only way to pick one.
        showAddButton = showBadge || selectedIds.isEmpty();
        if (selectedIds.isEmpty()) {
            sendLabel = getString(R.string.send);
            sendEnabled = false;
            return;
        }
        if (selectedIds.size() == 1) {
            sendLabel = getString(R.string.send_gift);
            sendEnabled = true;
            return;
        }
        // With two or more recipients the label is the send text followed by the counted gifts
        // plural.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getString(R.string.send));
        sb.append(' ');
        String presentsStr = getResources().getQuantityString(R.plurals.gifts, selectedIds.size(), selectedIds.size());
        sb.append(presentsStr);
        // The span starts where the plural text was appended and runs to the end, so only the
        // count part is bold.
        sb.setSpan(new StyleSpan(Typeface.BOLD), sb.length() - presentsStr.length(), sb.length(), 0);
        sendLabel = sb;
        sendEnabled = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only when the recycler already has an adapter: the derived texts are recomputed and
        // every row is rebound.
        if (recyclerView.getAdapter() != null) {
            updateItemDecoration();
            updateBalanceText();
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 42 matches the picker launched from AddRecipientHolder, and -1 is
        // Activity.RESULT_OK.
        if (requestCode == 42 && resultCode == -1 && data != null) {
            UserProfile user = data.getParcelableExtra("user");
            // A user who is already selected is ignored, so selectedIds stays free of duplicates.
            if (!selectedIds.contains(user.uid)) {
                if (recipientProfiles == null)
                    recipientProfiles = new ArrayList<>();
                // The picked profile is kept so that onBindItem can show it even when it is not in
                // the Friends cache.
                recipientProfiles.add(user);
                selectedIds.add(user.uid);
                updateItemDecoration();
                getAdapter().notifyDataSetChanged();
                updateFinishOnTouch();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(false);
        // gift must be present, because updateItemDecoration, updateBalanceText and the holders
        // dereference it.
        gift = getArguments().getParcelable("gift");
        balance = getArguments().getInt("balance");
        ArrayList<Integer> ids = getArguments().getIntegerArrayList("toUsers");
        if (ids != null) {
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            for (Integer i : ids) {
                // The current user is skipped: ids [1, 2, 3] with current user 2 give selectedIds
                // [1, 3] and recipientIdsText "1,3".
                if (!AuthManager.isCurrentUser(i)) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(",");
                    }
                    selectedIds.add(i);
                    sb.append(i);
                }
            }
            // If every id was the current user, the text is empty and selectedIds stays empty.
            recipientIdsText = sb.toString();
        }
        // Only senders holding the data permission reach balanceReceiver; onDestroy unregisters
        // it, pairing with this call.
        getActivity().registerReceiver(balanceReceiver, new IntentFilter("com.vkontakte.android.actions.BALANCE_CHANGED"), "com.renrero.next.permission.ACCESS_DATA", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(balanceReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // updateFinishOnTouch may have turned outside-touch closing off, so it is restored for the
        // host activity once the view is gone.
        getActivity().setFinishOnTouchOutside(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the gift that a payment broadcast asked for while the fragment was stopped.
        if (paymentRequired) {
            paymentRequired = false;
            sendGift();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.send_gift);
        setNavigationIcon(R.drawable.ic_back_24);
        // With several recipients and a sticker-linked gift, the store friends request is sent for
        // recipientIdsText, and FriendsCheckCallback drops any id missing from its result.
        if (selectedIds.size() > 1 && gift.gift.stickersProductId != null && recipientIdsText != null) {
            currentRequest = new GetStoreFriendsList(gift.gift.stickersProductId.intValue(), recipientIdsText).setCallback(new FriendsCheckCallback(this, this)).exec();
        } else if (selectedIds.size() == 1 && Friends.getUser(selectedIds.get(0).intValue()) != null) {
            dataLoaded();
            showContent();
        } else {
            // Otherwise every selected id is fetched and RecipientsLoadCallback stores the
            // profiles; with no recipients the id array is empty.
            String[] fields = new String[]{"sex,first_name", "last_name", "photo_50", "photo_100", "photo_200"};
            int[] ids = new int[selectedIds.size()];
            for (int i = 0; i < selectedIds.size(); i++) {
                ids[i] = selectedIds.get(i).intValue();
            }
            currentRequest = new UsersGetRequest(ids, fields).setCallback(new RecipientsLoadCallback(this, this)).exec();
        }
        updateFinishOnTouch();
    }

    void removeRecipient(UserProfile profile) {
        // Boxing makes this remove by value; remove(int) would treat the uid as an index.
        selectedIds.remove(Integer.valueOf(profile.uid));
        updateItemDecoration();
        getAdapter().notifyDataSetChanged();
        updateFinishOnTouch();
    }

    void updateBalanceText() {
        // With no stock limit, or none left, the subtitle shows the vote balance, and it is hidden
        // when that balance is 0 or less.
        if (gift.remaining == null || gift.remaining.intValue() <= 0) {
            if (balance > 0) {
                balanceText = getString(R.string.accout_votes_left, getResources().getQuantityString(R.plurals.balance_votes, balance, balance));
                showBalanceText = true;
                return;
            }
            showBalanceText = false;
            return;
        }
        // Otherwise the subtitle shows the remaining copies, for example the gifts_remains plural
        // for 5.
        balanceText = getResources().getQuantityString(R.plurals.gifts_remains, gift.remaining.intValue(), gift.remaining);
        showBalanceText = true;
    }

    void sendGift() {
        // With no recipients a toast explains the problem; when canSend is false nothing happens.
        if (selectedIds.isEmpty()) {
            Toast.makeText(getActivity(), R.string.gifts_error_no_recipients, Toast.LENGTH_SHORT).show();
        } else if (canSend) {
            // request id built from the gift, the message and every recipient
            int rand = gift.hashCode() ^ message.hashCode();
            // XOR ignores order, so the same gift, message and recipients give the same value
            // whatever order they were picked in.
            for (Integer i : selectedIds) {
                rand ^= i;
            }
            InputUtils.hideKeyboard(getActivity());
            new GiftsSend(getActivity(), rand, selectedIds, gift, message, anonymous).setCallback(new ApiCallback<GiftsSend.Result>() {
                @Override
                public void onSuccess(GiftsSend.Result r) {
                    // The fragment may have been detached while the request ran; in that case
                    // nothing is shown or broadcast.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), selectedIds.size() > 1 ? R.string.gifts_send_success : R.string.gift_send_success, Toast.LENGTH_SHORT).show();
                        Intent balanceIntent = new Intent("com.vkontakte.android.actions.BALANCE_CHANGED");
                        // The new balance is the known balance minus the votes the result reports
                        // as withdrawn.
                        balanceIntent.putExtra("balance", balance - r.withdrawnVotes);
                        getActivity().sendBroadcast(balanceIntent, "com.renrero.next.permission.ACCESS_DATA");
                        Intent sentIntent = new Intent("com.vkontakte.android.ACTION_GIFT_SENT");
                        sentIntent.putExtra("gift", gift);
                        // Receivers of this broadcast get the gift and the user ids from the
                        // result.
                        sentIntent.putExtra("user_ids", r.userIds);
                        getActivity().sendBroadcast(sentIntent, "com.renrero.next.permission.ACCESS_DATA");
                        finish();
                    }
                }

                @Override
                public void onError(VKApiExecutionException ex) {
                    // For API error code 504 the profile screen opens with requiredVotes as
                    // "requiredBalance", instead of showing an error.
                    if (ex.getCode() == 504) {
                        Bundle b = new Bundle();
                        b.putInt("requiredBalance", requiredVotes);
                        new NavigationBuilder(ProfileFragment2.class, b).start(getActivity());
                        return;
                    }
                    ApiErrors.showError(getActivity(), ex);
                }
            }).wrapProgress(getActivity()).exec();
        }
    }

    void updateFinishOnTouch() {
        // Touching outside closes the dialog only while no message is typed and no recipient is
        // selected, so such input is not dropped by a tap outside.
        getActivity().setFinishOnTouchOutside(TextUtils.isEmpty(message) && selectedIds.isEmpty());
    }

    /**
     * Recipient picker used when the gift has a sticker product: it lists the store friends for
     * "product_id", and the chosen user comes back to onActivityResult.
     */
    public static class RecipientsFragment extends SingleLoadFragment {
        @Override
        protected void loadData() {
            new GetStoreFriendsList(getArguments().getInt("product_id")).setCallback(new ApiCallback(this) {
                @Override
                public void onSuccess(Object result) {
                    RecipientsFragment.this.setItems((VKList<UserProfile>) result);
                }
            }).exec();

        }
    }

    class GiftAdapter extends GridListFragment<Object>.GridAdapter<BaseViewHolder<?>> implements DividerItemDecoration.DividerProvider {
        @Override
        public int getItemViewType(int position) {
            // With no recipients the layout is fixed: gift, add row, message, switch and send
            // button at positions 0 to 4.
            if (selectedIds.isEmpty()) {
                switch (position) {
                    case 0:
                        return 0;
                    case 1:
                        return 3;
                    case 2:
                        return 4;
                    case 3:
                        return 5;
                    case 4:
                        return 6;
                    default:
                        return 2;
                }
            }
            // Otherwise position 0 is the gift and 1 the recipient heading, and the last rows are
            // counted from the end. With 2 recipients and an add row, 8 items give recipients at 2
            // and 3, add at 4, message at 5, switch at 6 and send at 7.
            switch (position) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                default:
                    switch (getItemCount() - position) {
                        case 1:
                            return 6;
                        case 2:
                            return 5;
                        case 3:
                            return 4;
                        case 4:
                            // Without an add row this position is the last recipient: 7 items put
                            // the recipients at 2 and 3.
                            return showAddButton ? 3 : 2;
                        default:
                            return 2;
                    }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindItem((BaseViewHolder<?>) holder, position);
        }

        /**
         * View types are 0 gift, 1 heading, 2 recipient, 3 add, 4 message, 5 switch and 6 send;
         * any other value gives null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new GiftHolder(parent);
                case 1:
                    return new RecipientTitleHolder(parent);
                case 2:
                    return new RecipientHolder(parent);
                case 3:
                    return new AddRecipientHolder(parent);
                case 4:
                    return new MessageHolder(parent);
                case 5:
                    return new CheckboxHolder(parent);
                case 6:
                    return new SendButtonHolder(parent);
                default:
                    return null;
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            BaseViewHolder<?> h = (BaseViewHolder<?>) holder;
            // When the message row leaves the window the keyboard is hidden, if the fragment still
            // has an activity.
            if (h instanceof MessageHolder && getActivity() != null) {
                InputUtils.hideKeyboard(getActivity());
            }
        }

        @Override
        public void onBindItem(BaseViewHolder<?> holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    ((GiftHolder) holder).bindItem(gift);
                    break;
                case 1:
                    holder.bindItem(null);
                    break;
                case 2:
                    // Recipient rows start at position 2, so position 4 shows selectedIds.get(2).
                    Integer id = selectedIds.get(position - 2);
                    UserProfile user = Friends.getUser(id.intValue());
                    // Users not in the Friends cache are looked up in recipientProfiles by uid.
                    if (user == null && recipientProfiles != null) {
                        Iterator it = recipientProfiles.iterator();
                        while (it.hasNext()) {
                            UserProfile profile = (UserProfile) it.next();
                            if (profile.uid == id) {
                                user = profile;
                                break;
                            }
                        }
                    }
                    // If no profile is found, the holder is not bound.
                    if (user != null)
                        ((RecipientHolder) holder).bindItem(user);
                    break;
                case 3:
                    holder.bindItem(null);
                    break;
                case 4:
                    holder.bindItem(null);
                    break;
                case 5:
                    holder.bindItem(null);
                    break;
                case 6:
                    holder.bindItem(null);
                    break;
            }
        }

        @Override
        public boolean isFullSpan(int position) {
            // Only the message row spans the full width.
            return getItemViewType(position) == 4;
        }

        @Override
        public int getItemCount() {
            boolean showAdd = true;
            if (selectedIds.isEmpty()) {
                // Always 5 rows with no recipients, matching the fixed layout in getItemViewType.
                return 5;
            }
            // Recipients plus gift, heading, message, switch and send, plus one for the add row: 2
            // recipients give 8 rows, or 7 without the add row.
            int size = selectedIds.size();
            if (!showAddButton)
                showAdd = false;
            return size + (showAdd ? 6 : 5);
        }

        @Override
        public int getSpanSize(int position) {
            switch (getItemViewType(position)) {
                case 1:
                case 4:
                    return 26;
                case 2:
                    // 1 | 0x18 is 25 and 4 | 0x18 is 28, so the last recipient takes the add row's
                    // value only when no add row follows it.
                    return (!showAddButton && position - 2 == selectedIds.size() - 1 ? 4 : 1) | 0x18;
                case 3:
                case 5:
                    return 28;
                default:
                    return 0;
            }
        }
    }

    class GiftHolder extends BaseViewHolder<CatalogedGift> {
        private TextView descriptionView;
        private final VKImageView photoView;
        private TextView subtitleView;
        private TextView titleView;

        public GiftHolder(ViewGroup parent) {
            super(R.layout.gift_send_gift, parent);
            titleView = (TextView) findView(R.id.title);
            subtitleView = (TextView) findView(R.id.subtitle);
            descriptionView = (TextView) findView(R.id.description);
            photoView = (VKImageView) findView(R.id.photo);
        }

        @Override
        public void bind(CatalogedGift item) {
            descriptionView.setVisibility(!TextUtils.isEmpty(item.description) ? View.VISIBLE : View.GONE);
            descriptionView.setText(TextFormatter.format(item.description));
            // votesText and balanceText come from updateItemDecoration and updateBalanceText, so
            // both must have run before this bind.
            titleView.setText(votesText);
            subtitleView.setText(balanceText);
            subtitleView.setVisibility(showBalanceText ? View.VISIBLE : View.GONE);
            photoView.load(item.gift.thumbUrl);
        }
    }

    /**
     * Heading row built in code instead of from a layout; bind has nothing to set.
     */
    class RecipientTitleHolder extends BaseViewHolder {
        public RecipientTitleHolder(ViewGroup parent) {
            super(new TextView(parent.getContext()));
            TextView label = (TextView) itemView;
            int pad = me.brasavel.appkit.c.ViewHelper.dp(16);
            label.setTextColor(-9801867);
            label.setTypeface(Font.Medium.getTypeface());
            label.setPadding(pad, me.brasavel.appkit.c.ViewHelper.dp(5), pad, pad);
            label.setText(R.string.send_gift_recipient);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void bind(Object item) {
        }
    }

    class RecipientHolder extends UserHolder<UserProfile> {
        protected RecipientHolder(ViewGroup parent) {
            super(parent, R.layout.user_item_gifts, false, false, true);
        }

        @Override
        public void onClick(View v) {
            // Tapping the row's action view removes this user from the recipients; other taps keep
            // UserHolder's behavior.
            if (v == actionView) {
                removeRecipient((UserProfile) getItem());
            } else
                super.onClick(v);
        }
    }

    class AddRecipientHolder extends BaseViewHolder implements UsableRecyclerView.Clickable {
        public AddRecipientHolder(ViewGroup parent) {
            super(R.layout.gift_send_add, parent);
            ((TextView) itemView).setCompoundDrawablesWithIntrinsicBounds(new TintedDrawable(getDrawable(R.drawable.ic_add), -11435592), null, null, null);
        }

        @Override
        public void bind(Object item) {
            // The row hides itself when showAddButton is false.
            itemView.setVisibility(showAddButton ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick() {
            // The picker gets select mode, the add-recipient title, global search off, the current
            // user's uid and the spinner disabled.
            Bundle b = new Bundle();
            b.putBoolean("select", true);
            b.putString("title", GiftSendDialog.this.getString(R.string.gifts_add_recipient));
            b.putBoolean("global_search", false);
            b.putInt("uid", AuthManager.getCurrent().getUid());
            b.putBoolean("disable_spinner", true);
            // product_id is passed only for sticker-linked gifts, and only then is
            // RecipientsFragment used; request code 42 brings the pick back to onActivityResult.
            if (gift.gift.stickersProductId != null) {
                b.putInt("product_id", gift.gift.stickersProductId.intValue());
            }
            new NavigationBuilder(gift.gift.stickersProductId != null ? RecipientsFragment.class : SingleLoadFragment.class, b).launchFragmentForResult(GiftSendDialog.this, 42);
        }
    }

    class MessageHolder extends BaseViewHolder implements TextWatcher {
        public MessageHolder(ViewGroup parent) {
            super(R.layout.gift_send_message, parent);
            ((TextView) itemView).addTextChangedListener(this);
            ((TextView) itemView).setImeOptions(EditorInfo.IME_ACTION_DONE);
            parent.setFocusableInTouchMode(true);
            parent.setDescendantFocusability(131072);
        }

        @Override
        public void bind(Object item) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the field's Editable itself, then rechecks whether a touch outside may close
            // the dialog.
            message = s;
            updateFinishOnTouch();
        }
    }

    class CheckboxHolder extends BaseViewHolder implements CompoundButton.OnCheckedChangeListener {
        public CheckboxHolder(ViewGroup parent) {
            super(R.layout.gift_send_checkbox, parent);
            ((Switch) itemView).setOnCheckedChangeListener(this);
        }

        @Override
        public void bind(Object item) {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked switch means the gift is not anonymous.
            anonymous = !isChecked;
        }
    }

    class SendButtonHolder extends BaseViewHolder implements View.OnClickListener {
        public SendButtonHolder(ViewGroup parent) {
            super(R.layout.gift_send_button, parent);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(Object item) {
            // The enabled state and label come from updateItemDecoration; sendGift still checks
            // canSend on click.
            itemView.setEnabled(sendEnabled);
            ((TextView) itemView).setText(sendLabel);
        }

        @Override
        public void onClick(View v) {
            sendGift();
        }
    }

    /**
     * Handles balance changes and keeps the old balance when the extra is missing. A
     * payment_required flag triggers sendGift at once while started, or at the next onResume
     * otherwise.
     */
    final BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            balance = intent.getIntExtra("balance", balance);
            paymentRequired = intent.getBooleanExtra("payment_required", false);
            if (paymentRequired && started) {
                paymentRequired = false;
                sendGift();
            }
            // After every broadcast the subtitle is recomputed and the list is rebound, if the
            // adapter exists.
            updateBalanceText();
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
        }
    };
}
