/*
 * Builds and runs the dialogs list screen. onCreateView inflates the layout, wires the
 * RecyclerView to an adapter whose row events come back through DialogsListDelegate, and registers
 * a time-change receiver that onDestroy unregisters. Data arrives through applyState, which copies
 * a DialogsListModel into the one DialogsListState, picks one of four display modes and lets
 * updateState switch the progress and empty views or hand the state to the adapter. Scrolling near
 * the end of the list, or a posted check after new data, asks the listener to load more.
 * Long-click menus, confirmation popups and progress dialogs report the user's choices to the
 * listener, and each show method first dismisses the previous dialog of its kind.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.vk.extensions.ViewExtKt;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.dialogs.ChatSettings;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.typing.MemberComposing;
import com.renrero.next.R;
import com.vk.im.ui.components.ViewController;
import com.vk.im.ui.components.common.DialogAction;
import com.vk.im.ui.components.dialogs_list.ChangeFilterSource;
import com.vk.im.ui.components.dialogs_list.vc_models.DialogsListModel;
import com.vk.im.ui.components.dialogs_list.vc_models.ScrollParams;
import com.vk.im.ui.components.viewcontrollers.popup.DialogFactory;
import com.vk.im.ui.components.viewcontrollers.popup.PopupManager;
import com.vk.im.ui.formatters.DialogTitleFormatter;
import com.vk.im.ui.reporters.DialogActionReporter;
import com.vk.im.ui.reporters.DialogsFilterReporter;
import com.vk.im.ui.utils.DialogUtils;
import com.vk.im.ui.utils.IntentFilters;
import com.vk.im.ui.utils.recycler.DialogMembersRecycledPool;
import com.vk.im.ui.utils.recycler.ScrollEdgeListener;
import com.vk.im.ui.utils.recycler.ScrollListenerBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogsListViewController extends ViewController {
    private Context context;
    /**
     * One instance for the controller's lifetime. resetState and applyState refill it in place,
     * and updateState passes this same reference to the adapter only in mode 4.
     */
    private DialogsListState state;
    /**
     * Typing state keyed by dialog id. setComposings replaces its entries and hands it to the
     * adapter again.
     */
    private StateComposing composings;
    private ScrollStateListener scrollStateListener;
    private ScrollPositionListener scrollPositionListener;
    private DialogTitleFormatter formatter;

    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private DialogsListAdapter adapter;
    private View progressView;
    private View emptyAllView;
    private View emptyUnreadView;
    private View emptySwitchToAllView;

    /**
     * Registered in onCreateView and unregistered in onDestroy, so the two calls must stay paired.
     */
    private TimeChangeReceiver timeChangeReceiver;
    /**
     * Runs the deferred load-more check from updateState. onDestroy removes anything still queued.
     */
    private Handler handler;

    /**
     * At most one progress dialog is tracked; every show*Progress method calls dismissProgress
     * before replacing it.
     */
    private ProgressDialog progressDialog;
    private AlertDialog actionsDialog;
    private PopupManager popupManager;

    /**
     * May be null. Every callback checks it, so events before setListener is called are dropped.
     */
    DialogsListListener listener = null;

    @NonNull
    @Override
    protected final View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        // These helpers must exist before the views are set up, because the button handler,
        // resetState and the confirmations use them.
        context = root.getContext();
        formatter = new DialogTitleFormatter();
        timeChangeReceiver = new TimeChangeReceiver();
        handler = new Handler();
        popupManager = new PopupManager(context);

        // Setup view
        View rootView = inflater.inflate(R.layout.vkim_dialogs_list, root, false);
        progressView = rootView.findViewById(R.id.progress_view);
        emptyAllView = rootView.findViewById(R.id.dialogs_empty_all);
        emptyUnreadView = rootView.findViewById(R.id.dialogs_empty_unread);
        emptySwitchToAllView = rootView.findViewById(R.id.dialogs_empty_switch_to_all);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.dialogs_list);

        // Setup 'Switch to all dialogs' button
        ViewExtKt.setClickListenerSafe(emptySwitchToAllView, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onFilterChanged(DialogsFilter.ALL, ChangeFilterSource.LIST_UNREAD_EMPTY);
            }
        });

        // Setup RecyclerView
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        adapter = new DialogsListAdapter();
        // The adapter starts with no list state and no typing state until updateState and
        // setComposings supply them.
        adapter.setState((DialogsListState) null);
        adapter.setComposingState((StateComposing) null);
        adapter.setEvents(new DialogsListDelegate(this));
        scrollPositionListener = new ScrollPositionListener();
        // The platform's scaled touch slop is handed to the scroll-direction listener.
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollStateListener = new ScrollStateListener(touchSlop);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRecycledViewPool(new DialogMembersRecycledPool());
        recyclerView.addItemDecoration(new DialogsListItemDecoration(root.getContext()));
        // With no item animator, adapter updates are applied without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // Setup state
        state = new DialogsListState();
        composings = new StateComposing();
        resetState();
        // Gives the adapter a non-null, empty typing state from the start.
        setComposings(Collections.<Integer, List<MemberComposing>>emptyMap());

        // Other
        context.registerReceiver(timeChangeReceiver, IntentFilters.timeChange());

        return rootView;
    }

    /**
     * Replaces any open progress dialog. Cancelling this one reports onClearCancel to the
     * listener.
     */
    public final void showClearHistoryProgress(final Dialog dialog) {
        dismissProgress();

        progressDialog = DialogFactory.createProgressDialog(
                getContext(),
                0,
                getDialogTitle(dialog),
                R.string.vkim_dialogs_list_clear_progress_desc,
                "",
                new Function0<Unit>() {
                    @Override
                    public final Unit invoke() {
                        if (listener != null) {
                            listener.onClearCancel();
                        }
                        return Unit.INSTANCE;
                    }
                },
                null);

        progressDialog.show();
    }

    /**
     * The fixed list sets the menu order, and retainAll keeps only the entries also present in
     * options. For example, options [LEAVE, CREATE_SHORTCUT] yield a menu of CREATE_SHORTCUT then
     * LEAVE, and options not in the fixed list never appear.
     */
    public final void showActionsMenu(final Dialog dialog, List<DialogAction> options) {
        dismissActionsMenu();

        // Список вариантов
        final List<DialogAction> actions = new ArrayList<>();
        actions.add(DialogAction.CREATE_SHORTCUT);
        actions.add(DialogAction.NOTIFICATIONS_ON);
        actions.add(DialogAction.NOTIFICATIONS_OFF);
        actions.add(DialogAction.MSGS_RECEIVE_ENABLED_ON);
        actions.add(DialogAction.MSGS_RECEIVE_ENABLED_OFF);
        actions.add(DialogAction.RETURN);
        actions.add(DialogAction.RETURN_TO_CHANNEL);
        actions.add(DialogAction.CLEAR_HISTORY);
        actions.add(DialogAction.LEAVE_CHANNEL);
        actions.add(DialogAction.LEAVE);
        actions.add(DialogAction.CLEAR_HISTORY_AND_LEAVE);

        // Фильтруем варианты
        actions.retainAll(options);

        // labels is built in the same order as actions, so the index the click handler receives
        // maps straight back to an action.
        final List<String> labels = new ArrayList<>();
        for (DialogAction action : actions) {
            String label;
            switch (action) {
                case CLEAR_HISTORY:
                    label = context.getString(R.string.vkim_dialogs_list_option_clear);
                    break;
                case CLEAR_HISTORY_AND_LEAVE:
                    label = context.getString(R.string.vkim_dialogs_list_option_clear_and_leave);
                    break;
                case LEAVE_CHANNEL:
                    label = context.getString(R.string.vkim_msg_header_menu_leave_channel);
                    break;
                case LEAVE:
                    label = context.getString(R.string.vkim_msg_header_menu_leave_chat);
                    break;
                case RETURN:
                    label = context.getString(R.string.vkim_dialogs_list_option_return);
                    break;
                case RETURN_TO_CHANNEL:
                    label = context.getString(R.string.vkim_msg_header_menu_return_to_channel);
                    break;
                case NOTIFICATIONS_ON:
                    label = context.getString(R.string.vkim_dialogs_list_option_notifications_on);
                    break;
                case NOTIFICATIONS_OFF:
                    label = context.getString(R.string.vkim_dialogs_list_option_notifications_off);
                    break;
                case MSGS_RECEIVE_ENABLED_ON:
                    label = context.getString(R.string.vkim_dialogs_list_option_msg_receive_enable);
                    break;
                case MSGS_RECEIVE_ENABLED_OFF:
                    label = context.getString(R.string.vkim_dialogs_list_option_msg_receive_disable);
                    break;
                case CREATE_SHORTCUT:
                    label = context.getString(R.string.vkim_dialogs_list_option_create_shortcut);
                    break;
                // Each entry of the fixed list has a case above, so this is reached only if an
                // entry is added there without a label.
                default:
                    throw new UnsupportedOperationException("Unknown option: " + action);
            }
            labels.add(label);
        }

        // Статистика
        DialogActionReporter.reportMenuShown();

        // Диалог
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.vkim_alert_item_simple, labels);
        actionsDialog = new AlertDialog.Builder(context, R.style.VkIm_Dialog_Submit)
                .setTitle(getDialogTitle(dialog))
                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // which is the tapped row's index, valid for actions because the labels
                        // share its order.
                        final DialogAction action = actions.get(which);

                        // Статистика
                        DialogActionReporter.reportAction(action, true);

                        // Клик
                        switch (action) {
                            // Clear history, leave and leave channel each ask for confirmation;
                            // leaving passes withClear false. Only clear-and-leave passes true.
                            case CLEAR_HISTORY:
                                popupManager.getConfirmations().show(
                                        R.string.vkim_msg_header_clear_submit_desc,
                                        new Function0<Unit>() {
                                            @Override
                                            public final Unit invoke() {
                                                if (listener != null) {
                                                    listener.onClearConfirm(dialog);
                                                }
                                                return Unit.INSTANCE;
                                            }
                                        });
                                break;
                            case CLEAR_HISTORY_AND_LEAVE:
                                confirmClearAndLeave(dialog);
                                break;
                            case LEAVE_CHANNEL:
                                popupManager.getConfirmations().show(
                                        R.string.vkim_msg_header_leave_channel_submit_desc,
                                        new Function0<Unit>() {
                                            @Override
                                            public final Unit invoke() {
                                                if (listener != null) {
                                                    listener.onActionConfirmed(dialog, false);
                                                }
                                                return Unit.INSTANCE;
                                            }
                                        });
                                break;
                            case LEAVE:
                                popupManager.getConfirmations().show(
                                        R.string.vkim_msg_header_leave_chat_submit_desc,
                                        new Function0<Unit>() {
                                            @Override
                                            public final Unit invoke() {
                                                if (listener != null) {
                                                    listener.onActionConfirmed(dialog, false);
                                                }
                                                return Unit.INSTANCE;
                                            }
                                        });
                                break;
                            // Returning to a chat and returning to a channel both end in the same
                            // listener call; the dialog itself tells them apart.
                            case RETURN:
                            case RETURN_TO_CHANNEL:
                                if (listener != null) {
                                    listener.onReturn(dialog);
                                }
                                break;
                            case NOTIFICATIONS_ON: {
                                if (listener != null) {
                                    listener.onNotificationsChange(dialog, true);
                                }
                                break;
                            }
                            case NOTIFICATIONS_OFF:
                                if (listener != null) {
                                    listener.onNotificationsChange(dialog, false);
                                }
                                break;

                            case MSGS_RECEIVE_ENABLED_ON:
                                if (listener != null) {
                                    listener.onMsgsReceiveChange(dialog, true);
                                }
                            break;

                            case MSGS_RECEIVE_ENABLED_OFF:
                                if (listener != null) {
                                    listener.onMsgsReceiveChange(dialog, false);
                                }
                            break;

                            case CREATE_SHORTCUT:
                                if (listener != null) {
                                    listener.onCreateShortcut(dialog);
                                }
                            break;
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        DialogActionReporter.reportMenuDismissed();
                    }
                })
                .setCancelable(true)
                .create();
        // Touching outside cancels the menu, which also triggers the dismiss listener and its
        // report.
        actionsDialog.setCanceledOnTouchOutside(true);
        actionsDialog.show();
        DialogUtils.setup(actionsDialog);
    }

    /**
     * The channel check wins over withClear. A channel left with withClear true still gets the
     * leave-channel text, and a plain chat gets the clear-and-leave text only when withClear is
     * true.
     */
    public final void showLeaveProgress(Dialog dialog, boolean withClear) {
        dismissProgress();

        final ChatSettings settings = dialog.getChatSettings();
        final int descResId;
        if (settings != null && settings.isChannel()) {
            descResId = R.string.vkim_msg_header_leave_channel_progress_desc;
        } else if (withClear) {
            descResId = R.string.vkim_dialogs_list_clear_and_leave_progress_desc;
        } else {
            descResId = R.string.vkim_msg_header_leave_chat_progress_desc;
        }

        // The cancel callback is shared with showReturnProgress: both report
        // onLeaveOrReturnCancel.
        progressDialog = DialogFactory.createProgressDialog(
                getContext(),
                0,
                getDialogTitle(dialog),
                descResId,
                "",
                new Function0<Unit>() {
                    @Override
                    public final Unit invoke() {
                        if (listener != null) {
                            listener.onLeaveOrReturnCancel();
                        }
                        return Unit.INSTANCE;
                    }
                },
                null);

        progressDialog.show();
    }

    /**
     * The filter and source only go to the reporter, and the listener is called without them.
     * Nothing happens at all when no listener is set.
     */
    final void onFilterChanged(DialogsFilter filter, ChangeFilterSource source) {
        if (listener != null) {
            listener.onFilterChange();
            DialogsFilterReporter.INSTANCE.reportChange(filter, source);
        }
    }

    public final void setListener(DialogsListListener listener) {
        this.listener = listener;
    }

    /**
     * Skipped when the adapter is empty or the saved position is outside the layout manager's item
     * count.
     */
    public final void restoreScroll(ScrollParams scroll) {
        int position = scroll.position;
        int offsetY = scroll.offsetY;
        if (adapter.getItemCount() > 0 && position >= 0 && position < layoutManager.getItemCount()) {
            // getScrollParams stores the child's getTop, measured from the RecyclerView's edge,
            // while this offset counts from inside the top padding. Subtracting the padding puts
            // the row back where it was: with padding 16 and a saved top of 10, the offset is -6
            // and the row lands at 16 - 6 = 10.
            layoutManager.scrollToPositionWithOffset(position, offsetY - recyclerView.getPaddingTop());
        }
    }

    final void onDialogClick(Long dialogId) {
        // Ids that findDialog does not resolve in the current state are ignored, as is any click
        // with no listener.
        Dialog dialog = state.findDialog(dialogId);
        if (dialog != null && listener != null) {
            listener.onDialogClick(dialog, state.profiles);
        }
    }

    /**
     * An empty list gives mode 2 under the ALL filter and mode 3 under any other filter; a
     * non-empty list gives mode 4. The model's collections are assigned by reference, not copied.
     * reason is passed through updateState to a possible load-more request.
     */
    public final void applyState(@Nullable Object reason, DialogsListModel listModel) {
        if (listModel.dialogs.isEmpty()) {
            state.mode = listModel.filter == DialogsFilter.ALL ? 2 : 3;
        } else {
            state.mode = 4;
        }

        state.filter = listModel.filter;
        state.member = listModel.member;
        state.dialogs = listModel.dialogs;
        state.hasMore = listModel.hasHistoryBefore;
        state.profiles = listModel.members;
        state.metaInfo = listModel.latestMsgs;
        state.extraInfo = listModel.drafts;

        updateState(reason);
    }

    /**
     * putAll copies the mappings into the controller's own map, so later changes to the caller's
     * map do not show here. The lists inside are the caller's own objects.
     */
    public final void setComposings(Map<Integer, List<MemberComposing>> composings) {
        StateComposing composingState = this.composings;
        composingState.composings.clear();
        composingState.composings.putAll(composings);
        adapter.setComposingState(this.composings);
    }

    /**
     * The actions menu is closed first, so the confirmation popup is the only dialog shown. Only
     * this path confirms with withClear true.
     */
    public final void confirmClearAndLeave(final Dialog dialog) {
        dismissActionsMenu();

        // Диалог
        popupManager.getConfirmations().show(
                R.string.vkim_dialogs_list_clear_and_leave_submit_desc,
                new Function0<Unit>() {
                    @Override
                    public final Unit invoke() {
                        if (listener != null) {
                            listener.onActionConfirmed(dialog, true);
                        }
                        return Unit.INSTANCE;
                    }
                });
    }

    final void onDialogLongClick(Long dialogId) {
        Dialog dialog = state.findDialog(dialogId);
        if (dialog != null && listener != null) {
            listener.onDialogLongClick(dialog);
        }
    }

    public final void showReturnProgress(Dialog dialog) {
        dismissProgress();

        // Channels get their own return text; any other dialog, including one with no chat
        // settings, gets the general one.
        final ChatSettings settings = dialog.getChatSettings();
        final int descResId;
        if (settings != null && settings.isChannel()) {
            descResId = R.string.vkim_msg_header_return_to_channel_progress_desc;
        } else {
            descResId = R.string.vkim_dialogs_list_return_progress_desc;
        }

        progressDialog = DialogFactory.createProgressDialog(
                getContext(),
                0,
                getDialogTitle(dialog),
                descResId,
                "",
                new Function0<Unit>() {
                    @Override
                    public final Unit invoke() {
                        if (listener != null) {
                            listener.onLeaveOrReturnCancel();
                        }
                        return Unit.INSTANCE;
                    }
                },
                null);

        progressDialog.show();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Listeners are added here and removed in onStop, so scroll callbacks only arrive between
        // start and stop.
        recyclerView.addOnScrollListener(scrollStateListener);
        recyclerView.addOnScrollListener(scrollPositionListener);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        recyclerView.setItemAnimator(null);
        recyclerView.removeOnScrollListener(scrollPositionListener);
        recyclerView.removeOnScrollListener(scrollStateListener);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Drops any load-more check still queued from updateState, so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        dismissAll();

        context.unregisterReceiver(timeChangeReceiver);
    }

    public final void resetState() {
        // The collections are cleared in place because the adapter and other holders may keep the
        // same references. Filter and member go back to defaults.
        state.mode = 1;
        state.filter = DialogsFilter.ALL;
        state.member = new Member();
        state.dialogs.clear();
        state.hasMore = false;
        state.profiles.clear();
        state.metaInfo.clear();
        state.extraInfo.clear();

        state.mode = 1;
        updateState("Show progress");
    }

    /**
     * Safe to call repeatedly: the reference is cleared after dismissal, so a second call does
     * nothing.
     */
    public final void dismissActionsMenu() {
        if (actionsDialog != null) {
            actionsDialog.dismiss();
            actionsDialog = null;
        }
    }

    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void dismissAll() {
        // Closes confirmation popups as well as the menu and progress dialog, as onDestroy
        // requires.
        popupManager.hideAll();
        dismissActionsMenu();
        dismissProgress();
    }

    // Modes: 1 - progress, 2 - empty (all), 3 - empty (unread), 4 - dialogs
    private void updateState(@Nullable Object reason) {
        // Only modes 1 to 3 toggle these three views. emptySwitchToAllView is never changed here.
        if (state.mode == 1) {
            progressView.setVisibility(View.VISIBLE);
            emptyAllView.setVisibility(View.GONE);
            emptyUnreadView.setVisibility(View.GONE);
            // The adapter gets a null state in every mode but 4, so no rows are shown behind the
            // progress or empty views.
            adapter.setState((DialogsListState) null);

        } else if (state.mode == 2) {
            progressView.setVisibility(View.GONE);
            emptyAllView.setVisibility(View.VISIBLE);
            emptyUnreadView.setVisibility(View.GONE);
            adapter.setState((DialogsListState) null);

        } else if (state.mode == 3) {
            progressView.setVisibility(View.GONE);
            emptyAllView.setVisibility(View.GONE);
            emptyUnreadView.setVisibility(View.VISIBLE);
            adapter.setState((DialogsListState) null);

        } else if (state.mode == 4) {
            progressView.setVisibility(View.GONE);
            emptyAllView.setVisibility(View.GONE);
            emptyUnreadView.setVisibility(View.GONE);
            adapter.setState(state);

            // Проталкиваем еще данных, если видимая часть близка к концу списка
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                            int totalCount = layoutManager.getItemCount();
                            // -1 means no row is visible yet, for example before layout, and then
                            // no load is requested.
                            if (firstVisibleItem != -1 && lastVisibleItem != -1) {
                                notifyLoadMoreIfNeeded(reason, lastVisibleItem, totalCount);
                            }
                        }
                    });

        } else {
            throw new IllegalStateException("Unknown StateList state: " + state.mode);
        }
    }

    /**
     * A load is requested when 15 or fewer positions separate the last visible row from the item
     * count. With 100 items, a last visible index of 85 leaves 15 and triggers it, while 84 leaves
     * 16 and does not. An empty list never triggers it.
     */
    final void notifyLoadMoreIfNeeded(@Nullable Object reason, int lastVisibleItemPosition, int totalItemCount) {
        boolean hasItems = totalItemCount > 0;
        boolean reachedEdge = (totalItemCount - lastVisibleItemPosition) <= 15;
        if (hasItems && reachedEdge && listener != null) {
            listener.onLoadMore(reason);
        }
    }

    /**
     * Uses the profiles from the current state, so titles reflect the latest applyState.
     */
    private CharSequence getDialogTitle(Dialog dialog) {
        return formatter.format(dialog, state.profiles);
    }

    /**
     * With no laid-out children or an empty adapter, the new ScrollParams is returned with its
     * default values.
     */
    public final ScrollParams getScrollParams() {
        ScrollParams params = new ScrollParams();
        if (recyclerView.getChildCount() > 0 && adapter.getItemCount() > 0) {
            params.position = layoutManager.findFirstVisibleItemPosition();
            View view = recyclerView.getChildAt(0);
            params.offsetY = view.getTop();
        }
        return params;
    }

    public final void scrollToTop() {
        int count = layoutManager.getItemCount();
        if (count > 0) {
            // An ongoing fling is stopped first so it does not continue after the jump.
            recyclerView.stopScroll();
            int topVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int smoothScrollThreshold = 50;
            // Rows close to the top, below index 50, are scrolled to smoothly. Farther down, for
            // example at index 120, the list jumps straight to position 0.
            if (topVisiblePosition < smoothScrollThreshold) {
                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            } else {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    private final class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Runs on each time-change broadcast and re-applies the current mode. In mode 4 this
            // also queues another load-more check.
            updateState("Time changed");
        }
    }

    private final class ScrollPositionListener extends ScrollListenerBase {
        @Override
        public final void onVisibleRangeChanged(int firstVisibleItemPosition, int lastVisibleItemPosition, int totalCountItems) {
            // Each change of the visible range is checked against the same load-more threshold,
            // with the reason "Scroll".
            notifyLoadMoreIfNeeded("Scroll", lastVisibleItemPosition, totalCountItems);
        }
    }

    private final class ScrollStateListener extends ScrollEdgeListener {
        ScrollStateListener(int touchSlop) {
            super(touchSlop);
        }

        @Override
        public final void onScrollUp(boolean byDrag) {
            // Only direction changes caused by a drag are forwarded; other movement is ignored.
            if (byDrag && listener != null) {
                listener.onScrollUp();
            }
        }

        @Override
        public final void onScrollDown(boolean byDrag) {
            if (byDrag && listener != null) {
                listener.onScrollDown();
            }
        }
    }

}
