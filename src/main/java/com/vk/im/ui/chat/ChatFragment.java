/*
 * Runs one conversation screen. It reads the peer, message, referral and entry-point arguments,
 * then builds the message list, header, pinned-message view, dialog bar, mentions sheet, write bar
 * and attach composer, and links them through inner callback classes. Dialog data comes from the
 * engine through requestDialog, always from cache and also from network when the last load is
 * unknown or at least ten minutes old. It returns through onDialogLoaded to applyDialog, which
 * passes it to the composer and the header. Lifecycle calls are forwarded to every component, and
 * onDestroy nulls most component fields, so callbacks that fire late must check them. Opening and
 * closing are announced to the engine with DialogOpenEvent and DialogCloseEvent.
 */
package com.vk.im.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.fragments.BaseFragment2;
import com.vk.core.network.ServerTimeDiff;
import com.vk.core.ui.VkBottomSheetBehavior;
import com.vk.core.util.ContextUtils;
import com.vk.core.util.InputUtils;
import com.vk.core.util.RxErrors;
import com.vk.core.util.Screen;
import com.vk.core.keyboard.KeyboardHeightProvider;
import com.vk.extensions.ViewExtKt;
import com.vk.im.engine.ImEngine;
import com.renrero.next.im.ImEngineHolder;
import com.vk.im.engine.commands.dialogs.DialogGetCmd;
import com.vk.im.engine.commands.dialogs.DialogGetCmdWrapper;
import com.vk.im.engine.commands.dialogs.DialogMembersCmd;
import com.vk.im.engine.commands.dialogs.DialogNotificationsCmd;
import com.vk.im.engine.commands.dialogs.SetAttachCheckedCmd;
import com.vk.im.engine.commands.messages.SendComposingCmd;
import com.vk.im.engine.events.DialogCloseEvent;
import com.vk.im.engine.events.DialogOpenEvent;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.MentionsData;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.WritePermission;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachCall;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachMarket;
import com.vk.im.engine.models.attaches.AttachSticker;
import com.vk.im.engine.models.conversations.BotKeyboard;
import com.vk.im.engine.models.dialogs.ChatSettings;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.dialogs.DialogsExt;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MessageAttaches;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.messages.MsgSendSource;
import com.vk.im.engine.models.dialogs.ConversationBar;
import com.vk.im.engine.models.messages.PinnedMsg;
import com.vk.im.engine.models.typing.ComposingType;
import com.vk.im.engine.utils.AttachUtils;
import com.vk.im.engine.models.PeerType;
import com.vk.im.engine.utils.PeerUtils;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.engine.utils.collection.IntSet;
import com.renrero.next.R;
import com.vk.im.ui.components.common.DialogAction;
import com.vk.im.ui.components.dialog_bar.DialogBarListener;
import com.vk.im.ui.components.dialog_bar.DialogBarPresenter;
import com.vk.im.ui.components.dialog_header.DialogHeader2;
import com.vk.im.ui.components.dialog_header.DialogHeaderController;
import com.vk.im.ui.components.dialog_header.HeaderCallback;
import com.vk.im.ui.components.dialog_header.actions.DialogActionsComponent;
import com.vk.im.ui.components.dialog_header.edit.DialogEditComponent;
import com.vk.im.ui.components.dialog_header.info.DialogInfoComponent;
import com.vk.im.ui.components.dialog_mention.MentionsCallback;
import com.vk.im.ui.components.dialog_mention.MentionsController;
import com.vk.im.ui.components.msg_list.MsgListComponent;
import com.vk.im.ui.components.msg_list.MsgListConfig;
import com.vk.im.ui.components.msg_list.MsgListListener;
import com.vk.im.ui.components.viewcontrollers.attaches.AttachesComposer;
import com.vk.im.ui.components.viewcontrollers.attaches.AttachesController;
import com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.animators.InlineDialogActionsDelegate;
import com.vk.im.ui.components.viewcontrollers.pinned.msg.PinnedMsgCallback;
import com.vk.im.ui.components.viewcontrollers.pinned.msg.PinnedMsgController;
import com.vk.im.ui.forward.ImageViewer;
import com.vk.im.ui.forward.UiProvider;
import com.vk.im.ui.forward.UiProviders;
import com.vk.im.ui.formatters.MentionFormatter;
import com.vk.im.ui.media.audio.AudioPlayer;
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer;
import com.vk.im.ui.reporters.ChatReporter;
import com.vk.im.ui.themes.ImThemes;
import com.vk.im.ui.utils.ViewUtils;
import com.vk.im.ui.utils.writebar.WriteBar;
import com.vk.im.ui.utils.writebar.WriteBarListener;
import com.vk.im.ui.views.RichEditText;
import com.vk.navigation.IntentConsumer;
import com.vk.navigation.Navigator;
import com.vk.navigation.NavigatorFactory;
import com.vk.navigation.host.NavigationHost;
import com.renrero.next.backgroundpicker.BackgroundPickerActivity;
import com.vk.attachpicker.AttachActivity;
import com.renrero.next.mods.SOVA;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ChatFragment extends BaseFragment2 implements NavigationHost, IntentConsumer {

    /**
     * Points at the chat screen that is currently resumed. onResume sets it and onPause clears it;
     * volatile makes the latest value visible to other threads.
     */
    public static volatile ChatFragment instance;
    /**
     * Peer id of the resumed chat, or 0 while no chat screen is resumed; it follows the same
     * onResume/onPause cycle as instance.
     */
    public static volatile int visiblePeerId;

    private static final String TAG = "a";

    //  environment (args, context, imEngine, components)

    private final UiProvider uiComponents = UiProviders.get();
    private final ImEngine imEngine = ImEngineHolder.getEngine();
    private final Navigator navigator = NavigatorFactory.create(this);
    /**
     * Not final, because observeDialog swaps in a new CompositeDisposable. In RxJava, a disposed
     * composite immediately disposes anything added to it later, so a fresh one is needed before
     * new subscriptions can live.
     */
    @NonNull private CompositeDisposable disposables = new CompositeDisposable();
    private final AudioPlayer audioPlayer = uiComponents.audioPlayer();
    private final AudioMsgPlayer audioMsgPlayer = uiComponents.audioMsgPlayer();

    /**
     * 0 when the arguments carry no "peer_id"; canSendMessage treats 0 as having no usable dialog.
     */
    private int peerId;
    /**
     * -1 when the arguments carry no "msgVkId"; onCreateView opens at a specific message only when
     * this is greater than 0.
     */
    private int msgId;
    private String ref;
    private String refSource;
    /**
     * Read from "entry_point" and sent with both the open and the close events, so a close reports
     * the same entry point as its open.
     */
    @NonNull private String entryPoint = "unknown";
    /**
     * Comes either from the "dialog_ext" parcelable or from a bare Dialog built by readDialogExt,
     * so it is never null. onDialogLoaded replaces it with engine data.
     */
    @NonNull private DialogExt dialogExt;
    /**
     * Read from the themed context in onCreate. When it is false, starting an edit also resets the
     * header mode.
     */
    private boolean newTheme;
    /**
     * Built in onCreate from the current IM theme. It is used to inflate the screen and to create
     * the edit, bar and notification helpers.
     */
    private Context themedContext;

    // ui

    @Nullable private AttachesComposer composer;
    @Nullable private MsgListComponent msgList;
    private ViewGroup msgListContainer;
    @Nullable private DialogHeaderController headerController;
    @Nullable private DialogHeader2 header;
    @Nullable private PinnedMsgController pinnedMsgController;
    @Nullable private DialogBarPresenter dialogBar;
    @Nullable private DialogActionsDelegate dialogActions;
    @Nullable private MentionsController mentionsController;
    private CoordinatorLayout mentionsLayout;
    private VkBottomSheetBehavior<RecyclerView> mentionsBehavior;
    @Nullable private WriteBar writeBar;
    /**
     * The requested state of the mentions sheet. updateMentionsVisibility combines it with screen
     * shape to decide what is actually shown.
     */
    private boolean mentionsVisible;

    /**
     * Always returns a value. When "dialog_ext" is absent, it wraps a Dialog holding only the peer
     * id with an empty MembersInfo. For example, arguments with peer_id 5 and no parcel give
     * Dialog(5) and empty members.
     */
    private static DialogExt readDialogExt(@NonNull Bundle args) {
        DialogExt dialogExt = args.getParcelable("dialog_ext");
        if (dialogExt == null) {
            Dialog dialog = new Dialog(args.getInt("peer_id"));
            dialogExt = new DialogExt(dialog, new MembersInfo());
        }
        return dialogExt;
    }

    /**
     * Logs whether a tapped pinned message could be shown inside the loaded history (true) or had
     * to be opened separately (false).
     */
    private static void trackPinnedOpened(boolean isPinnedInHistory) {
        Event event = new Event.Builder()
                .setName("im_pinned_messages")
                .addParam("is_in_history", Boolean.valueOf(isPinnedInHistory))
                .build();
        VkTracker.INSTANCE.logEvent(event);
    }

    public static ChatBuilder builder() {
        return new ChatBuilder();
    }

    /**
     * Guard run before every composer send. Both failure cases log an exception and call
     * composer.onSendFailed, so the composer must already exist, which onCreateView ensures. A
     * destroyed list, or a peer id of 0 on either the fragment or the list, blocks the send.
     */
    private boolean canSendMessage() {
        if (msgList == null) {
            VkTracker.INSTANCE.logException(new Exception("Failed to send msg because component is null"));

            composer.onSendFailed();
            return false;
        }

        // The logged message gathers credentials, fragment lifecycle flags and the list's load
        // state, so a zero peer id can be traced to the state that produced it.
        if (peerId == 0 || msgList.getPeerId() == 0) {
            VkTracker.INSTANCE.logException(new Exception(String.format(Locale.US,
                    "Failed to send msg because of incorrect dialogId. hasCredentials = %s, " +
                            "argsPeerId = %s, isAdded = %s, isResumed = %s, isHidden = %s, isDetached = %s, " +
                            "componentPeerId = %s, componentIsObserving: %s, componentVcNull = %s, " +
                            "componentIsLoadInit = %s, componentIsLoadMore = %s, componentIsLoadUpdate = %s, ",
                    imEngine.isCredentialsValid() + "", peerId + "", isAdded() + "", isResumed() + "", isHidden() + "",
                    isDetached() + "", msgList.getPeerId() + "", msgList.isObserving() + "",
                    (msgList.getViewController() == null) + "",
                    msgList.getLoadState().isLoadInit() + "", msgList.getLoadState().isLoadMore() + "",
                    msgList.getLoadState().isLoadUpdate() + "")));

            composer.onSendFailed();
            return false;
        }

        return true;
    }

    /**
     * Collapses any open composer panel when the user navigates away from this screen.
     */
    @Override
    public final void onLeave() {
        super.onLeave();
        composer.collapse();
    }

    /**
     * A positive server id means the message can be found in the list, so it is scrolled to and
     * highlighted in place. Otherwise, or after the list is destroyed, the message is opened by
     * local id through dialog navigation. For example, vkId 0 leads to openMsg(activity,
     * msgLocalId) and logs false.
     */
    public final void showPinnedMsg(int msgLocalId, @NonNull PinnedMsg pinPart) {
        int pinnedMsgVkId = pinPart.getVkId();
        if (pinnedMsgVkId > 0 && msgList != null) {
            msgList.scrollToMsg(pinnedMsgVkId, true);
            msgList.highlightMsg(pinnedMsgVkId);
            trackPinnedOpened(true);
        } else {
            uiComponents.dialogNavigation().openMsg(getActivity(), msgLocalId);
            trackPinnedOpened(false);
        }
    }

    /**
     * Back is consumed in a fixed order: a shown actions panel, then the header, then a composer
     * collapse, then closing the screen. Each step returns true when it handled the press, and ||
     * stops at the first one that does.
     */
    @Override
    public final boolean onBackPressed() {
        if (dialogActions.isShown()) {
            dialogActions.hide(true);
            return true;
        }
        return headerController.onBackPressed() || composer.collapse() || tryClose();
    }

    /**
     * Reuses this fragment for another dialog. Arguments are read with the same keys and defaults
     * as onCreate, and each component is repointed at the new peer. The old peer and entry point
     * are saved before being overwritten, so the close event names the dialog actually left.
     */
    @Override
    public final void onNewIntent(@NonNull Intent intent) {
        Bundle args = intent.getBundleExtra("args");
        if (args == null) {
            return;
        }
        setArguments(args);
        int oldPeerId = peerId;
        String oldEntryPoint = entryPoint;
        peerId = args.getInt("peer_id", 0);
        msgId = args.getInt("msgVkId", -1);
        ref = args.getString("ref", "");
        refSource = args.getString("ref_source", "");
        entryPoint = args.getString("entry_point", "unknown");
        dialogExt = readDialogExt(args);

        msgList.setPeerAndMsg(peerId, msgId);
        msgList.setRef(ref, refSource, entryPoint);

        headerController.setPeerId(peerId);
        pinnedMsgController.setPeerId(peerId);
        dialogBar.setPeerId(peerId);

        // The composer gets the new peer, its arguments and the fallback dialog, then collapses so
        // no panel from the previous dialog stays open.
        composer.setPeer(peerId, args);
        composer.setDialog(dialogExt.getDialog());
        composer.collapse();

        // observeDialog must run before loadDialog. Disposing the old composite cancels requests
        // still pending for the previous peer; if the order were reversed, the new requests would
        // be cancelled too.
        observeDialog();
        loadDialog();

        // Stamps the load time after loadDialog has already read the age. A later resume within
        // ten minutes therefore reads only from cache.
        DialogTimes.INSTANCE.markLoaded(peerId);

        imEngine.dispatch(new DialogCloseEvent(oldPeerId, oldEntryPoint));
        imEngine.dispatch(new DialogOpenEvent(peerId, entryPoint));

        ChatReporter reporter = ChatReporter.INSTANCE;
        reporter.trackOpen(peerId, entryPoint);
    }

    /**
     * Runs a DialogGetCmd for the current peer from the given source and delivers the result on
     * the main thread to onDialogLoaded; errors are logged under the list's request tag. The
     * subscription joins disposables, so observeDialog, onPause and onDestroy cancel it.
     */
    public final void requestDialog(Source source) {
        String msgSource = msgList.getRequestTag();
        DialogGetCmd cmd = new DialogGetCmd(IntArrayList.of(peerId), source, true, msgSource);
        Disposable disposable = imEngine.executeAsync(this, new DialogGetCmdWrapper(cmd))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DialogsExt>() {
                    @Override
                    public final void accept(DialogsExt dialogsExt) throws Exception {
                        // peerId is read when the result arrives, not when it was requested. This
                        // relies on observeDialog cancelling requests made before a peer change.
                        final DialogExt dialogExt = dialogsExt.getDialogExt(peerId);
                        onDialogLoaded(dialogExt);
                    }
                }, RxErrors.errorLogger(msgSource.toString()));
        disposables.add(disposable);
    }

    /**
     * Pushes a loaded dialog to the composer and enables the header menu unless the dialog is
     * muted. mute is true only when chat settings exist and the dialog is muted at the current
     * time from ServerTimeDiff. For example, a dialog with null settings counts as unmuted and
     * keeps the menu enabled.
     */
    @MainThread
    public final void applyDialog(Dialog dialog) {
        dialogExt.setDialog(dialog);
        ChatSettings settings = dialog.getChatSettings();
        boolean mute = settings != null && dialog.isMuted(ServerTimeDiff.INSTANCE.getServerTime());

        composer.setDialog(dialog);
        headerController.setMenuEnabled(!mute);
    }

    @MainThread
    public final void onDialogLoaded(DialogExt dialogExt) {
        this.dialogExt = dialogExt;
        applyDialog(this.dialogExt.getDialog());
    }

    /**
     * Returns true only when dialog navigation redirected the activity because this task was the
     * root, and the fragment then finishes. On false nothing changes, and callers such as onBack
     * fall back to navigating up.
     */
    public final boolean tryClose() {
        boolean closed = uiComponents.dialogNavigation().redirectIfTaskRoot(getActivity());
        if (closed) {
            finish();
        }
        return closed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        composer.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The layout is recomputed because updateLayout places the actions panel according to tablet
     * and landscape state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        headerController.onConfigurationChanged(newConfig);
        msgList.onConfigurationChanged(newConfig);
        updateLayout();
    }

    /**
     * Runs once per fragment creation. It reads the arguments, refreshes stickers and dispatches
     * the open event whose matching close is sent in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Created first because the new-theme attribute is read from it and the view is later
        // inflated with it.
        themedContext = new ContextThemeWrapper(getActivity(), ImThemes.current());

        peerId = getArguments().getInt("peer_id", 0);
        msgId = getArguments().getInt("msgVkId", -1);
        ref = getArguments().getString("ref", "");
        refSource = getArguments().getString("ref_source", "");
        entryPoint = getArguments().getString("entry_point", "unknown");
        dialogExt = readDialogExt(getArguments());
        newTheme = ContextUtils.hasThemeAttr(themedContext, R.attr.im_new_theme);

        uiComponents.stickerNavigation().refreshStickers();

        imEngine.dispatch(new DialogOpenEvent(peerId, entryPoint));

        ChatReporter reporter = ChatReporter.INSTANCE;
        reporter.trackOpen(peerId, entryPoint);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View
        View v = LayoutInflater.from(themedContext).inflate(R.layout.vkim_chat_fragment, container, false);
        BackgroundPickerActivity.attachBg(v, this);
        boolean canCall = uiComponents.featureFlags().isVideoCallsAvailable();
        boolean canVideoCall = uiComponents.featureFlags().isVideoCallsEnabled();
        boolean callRecordAvailable = uiComponents.featureFlags().isCallRecordAvailable();
        // The composer receives this::getActivity rather than an activity, so it resolves the
        // activity whenever it needs one.
        composer = uiComponents.msgSendVcFactory().create(imEngine, uiComponents, this::getActivity, peerId);
        composer.bindView(new ComposerCallback(), v, getArguments());
        msgListContainer = (ViewGroup) v.findViewById(R.id.messages_list_container);

        // The write bar wraps the edit field; its callback opens and closes the mentions sheet as
        // the user types a mention query.
        writeBar = new WriteBar((RichEditText) v.findViewById(R.id.writebar_edit), new WriteBarCallback());

        ViewGroup mentionsContainer = (ViewGroup) v.findViewById(R.id.mentions_container);
        mentionsController = new MentionsController(imEngine);
        mentionsController.setCallback(new MentionsCallback() {
            @Override
            public void onMentionsLoaded(@NonNull MentionsData mentionsData) {
                // An empty search result hides the sheet, and any item shows it.
                if (mentionsData.getResult().getItems().isEmpty()) {
                    mentionsVisible = false;
                    updateMentionsVisibility();
                } else {
                    mentionsVisible = true;
                    updateMentionsVisibility();
                }
            }

            @Override
            public void onMentionSelected(@NonNull Member mention, @NonNull MembersInfo membersInfo) {
                String mentionString = MentionFormatter.INSTANCE.format(mention, membersInfo);
                // The chosen member is inserted as text formatted by MentionFormatter from the
                // member and the dialog's members info.
                writeBar.insertMention(mention, mentionString);
            }
        });
        mentionsContainer.addView(mentionsController.createView(mentionsContainer, savedInstanceState));

        mentionsLayout = (CoordinatorLayout) v.findViewById(R.id.mentions_cl);
        // The cast expects the layout to declare a VkBottomSheetBehavior on the mentions
        // container's CoordinatorLayout params.
        mentionsBehavior = (VkBottomSheetBehavior<RecyclerView>) ((CoordinatorLayout.LayoutParams) mentionsContainer.getLayoutParams()).getBehavior();
        mentionsBehavior.setCallback(new VkBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int state) {
                // When the user swipes the sheet away, the flag is cleared so the whole mentions
                // layout is hidden too.
                if (state == VkBottomSheetBehavior.STATE_HIDDEN) {
                    mentionsVisible = false;
                    updateMentionsVisibility();
                }
            }
        });
        // Hideable so it can be swiped away. It starts collapsed, showing a 160dp peek.
        mentionsBehavior.setHideable(true);
        mentionsBehavior.setState(VkBottomSheetBehavior.STATE_COLLAPSED);
        mentionsBehavior.setPeekHeight(Screen.dp(160));

        // Media player
        audioPlayer.acquire();
        audioMsgPlayer.attach(getActivity());

        // Msg List
        MsgListConfig.Builder builder = new MsgListConfig.Builder()
                .setRouter(navigator)
                .setImEngine(imEngine)
                .setAdapter(uiComponents)
                .setAudioPlayer(audioPlayer)
                .setAudioMsgPlayer(audioMsgPlayer)
                .setDialog(dialogExt.getDialog())
                .setHighlight(getArguments().getBoolean("highlight"))
                .setTexts(ref, refSource, entryPoint)
                .setMsgLimit(50)
                .setSelectionEnabled(true)
                .setSwipeEnabled(true);
        // The list is configured with a message limit of 50, selection and swipe turned on, and
        // highlighting taken from the "highlight" argument.
        MsgListConfig config = new MsgListConfig(builder);
        msgList = new MsgListComponent(config);
        // Sticker animation is also re-read in onResume, since the setting can change while this
        // screen is away.
        msgList.setStickerSettings(uiComponents.stickerNavigation().isAnimationEnabled());
        msgList.setBottomOffset(Screen.dp(60));
        msgList.setListener(new MsgListCallback());
        // Only a positive message id opens the list at that message; the default -1 or 0 opens the
        // peer normally.
        if (msgId > 0) {
            msgList.setPeerAndMsg(peerId, msgId);
        } else {
            msgList.setPeer(peerId);
        }
        // The list view is inflated in a context wrapped with a fixed default style, not in
        // themedContext.
        Context vkim_msg_list_host = uiComponents.launchHelper().wrapContext(msgListContainer.getContext(), R.style.VkIm_Theme_VkApp_Default);
        msgListContainer.addView(msgList.createView(vkim_msg_list_host, msgListContainer, savedInstanceState));

        // Header
        headerController = new DialogHeaderController(imEngine,
                uiComponents,
                navigator,
                peerId, dialogExt,
                canCall,
                canVideoCall,
                callRecordAvailable,
                new DialogHeaderCallback());
        headerController.setTablet(Screen.isTablet(getActivity()));
        // The header's info section binds headerController on its toolbar; the info shows first.
        header = new DialogHeader2(new DialogInfoComponent(headerController), new DialogActionsComponent(),
                new DialogEditComponent(themedContext, imEngine), v, savedInstanceState);
        header.showComponentViews(false);

        // Pinned view
        pinnedMsgController = new PinnedMsgController(getActivity(), imEngine, uiComponents);
        pinnedMsgController.setPeerId(peerId);
        pinnedMsgController.setCallback(new PinnedMsgListener());
        pinnedMsgController.bindView(v, savedInstanceState);

        // Dialog bar: its container shows while the dialog has a bar
        ViewGroup barContainer = (ViewGroup) v.findViewById(R.id.dialog_bar);
        dialogBar = new DialogBarPresenter(themedContext, imEngine);
        // DialogBarCallback shows the bar container only while the dialog has a bar.
        dialogBar.setListener(new DialogBarCallback(barContainer));
        barContainer.addView(dialogBar.createView(barContainer, savedInstanceState));
        dialogBar.setPeerId(peerId);

        // Actions delegate
        ViewGroup actionsContainer = (ViewGroup) v.findViewById(R.id.dialog_actions);
        // Starts hidden without animation; showActions later reveals it.
        dialogActions = new DialogActionsDelegate(actionsContainer);
        dialogActions.hide(false);

        // Must run after both dialogActions and headerController exist, since it uses them.
        updateLayout();

        View toolbar = v.findViewById(R.id.toolbar);
        // The navigation icon is wrapped in a tint only once. An icon that is already a
        // TintedDrawable is left alone.
        if (toolbar instanceof Toolbar) {
            Toolbar tb = (Toolbar) toolbar;
            Drawable d = tb.getNavigationIcon();
            if (d != null && !(d instanceof TintedDrawable)) {
                ViewUtils.setNavigationIconTinted(tb, d);
            }
        }
        return v;
    }

    /**
     * Tears down the components created in onCreateView. Each view-owning component loses its view
     * before being destroyed, and its field is nulled so later callbacks see null. The close event
     * uses the current peerId, which onNewIntent may have changed since onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Audio player
        audioPlayer.release();

        // Voice msg player
        audioMsgPlayer.stop();
        audioMsgPlayer.release();

        // Composer
        composer.collapse();
        composer.destroy();
        composer = null;

        // The list's views are removed from their container before the list destroys its own view.
        msgListContainer.removeAllViews();
        msgList.destroyView();
        msgList.destroy();
        msgList = null;

        header.destroy();
        header = null;
        headerController.destroyView();
        headerController.destroy();
        headerController = null;

        pinnedMsgController.destroyView();
        pinnedMsgController.destroy();
        pinnedMsgController = null;

        dialogBar.destroyView();
        dialogBar.destroy();
        dialogBar = null;

        dialogActions.destroy();
        dialogActions = null;

        mentionsController.destroyView();
        mentionsController.destroy();
        mentionsController = null;

        // Cancel rx-listener
        disposables.dispose();

        // Dialog close
        imEngine.dispatch(new DialogCloseEvent(peerId, entryPoint));
    }

    /**
     * Clears the static pointers. The SOVA pointer is cleared only while it still points at this
     * fragment, so a registration by another instance is kept.
     */
    @Override
    public void onPause() {
        super.onPause();
        instance = null;
        visiblePeerId = 0;
        if (SOVA.chatFragmentInstance == this) {
            SOVA.chatFragmentInstance = null;
        }

        // Stops event observation and any pending dialog requests while paused; onResume builds a
        // fresh composite through observeDialog.
        disposables.dispose();
        composer.onPause();
        msgList.onPause();
        mentionsController.onPause();
        headerController.onPause();
        header.stopComponent();
        pinnedMsgController.onPause();
    }

    /**
     * Mirrors onPause in reverse. It publishes this fragment, re-subscribes to events and reloads
     * the dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        visiblePeerId = peerId;

        msgList.setStickerSettings(uiComponents.stickerNavigation().isAnimationEnabled());
        composer.onResume();
        observeDialog();
        // The list is not resumed while the actions panel is shown. The panel paused it and
        // resumes it itself in hide.
        if (!dialogActions.isShown()) {
            msgList.onResume();
        }
        mentionsController.onResume();
        headerController.onResume();
        header.startComponent();
        pinnedMsgController.onResume();

        // The notification for this peer is cancelled because the conversation is now on screen.
        uiComponents.pushNavigation().cancelNotification(themedContext, peerId);

        // Dialog data
        loadDialog();

        DialogTimes.INSTANCE.markLoaded(peerId);

        SOVA.chatFragmentInstance = this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        composer.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores what the composer saved in onSaveInstanceState, after the views' own state has
        // been restored.
        composer.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Gives the composer the user id for user peers, or an empty member set for chat peers, then
     * always requests the cached dialog. A network request follows when the recorded age is
     * negative or at least 600000 ms. For example, an age of 120000 ms loads from cache only, and
     * 700000 ms loads from both.
     */
    private void loadDialog() {
        if (PeerUtils.getPeerType(peerId) == PeerType.USER) {
            composer.setUserId(peerId);
        }

        if (PeerUtils.getPeerType(peerId) == PeerType.CHAT) {
            composer.setMemberIds(new ArraySet<Integer>());
        }

        // Load Dialog from cache
        requestDialog(Source.CACHE);

        final long age = DialogTimes.INSTANCE.getElapsedSinceLoad(peerId);
        final int timeout = 10;
        if (age < 0 || age >= TimeUnit.MINUTES.toMillis(timeout)) {
            //  Load Dialog from network
            requestDialog(Source.NETWORK);
        }
    }

    /**
     * Replaces the composite, which also cancels every subscription held by the old one, including
     * pending dialog requests. It then delivers engine events on the main thread to a
     * DialogEventsConsumer built with the current peerId and this fragment.
     */
    private void observeDialog() {
        disposables.dispose();
        disposables = new CompositeDisposable();
        disposables.add(imEngine.observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DialogEventsConsumer(peerId, this)));
    }

    /**
     * The actions panel is hidden first so it never stays open across a layout switch. Then it is
     * handed to the header only on a tablet in landscape; otherwise the header gets null.
     */
    private void updateLayout() {
        dialogActions.hide(false);
        if (Screen.isTablet(getActivity()) && Screen.isLandscape(getActivity())) {
            headerController.setActionsView(dialogActions);
        } else {
            headerController.setActionsView((com.vk.im.ui.components.common.DialogActionsDelegate) null);
        }
    }

    /**
     * Applies mentionsVisible. Callbacks can arrive after detach, so it returns early when the
     * fragment is not added. The sheet shows only in landscape or on a phone, so a tablet in
     * portrait never shows it. When hidden, the sheet is snapped back to collapsed 300 ms later,
     * so the next opening starts at the peek height.
     */
    private void updateMentionsVisibility() {
        if (!isAdded()) {
            return;
        }

        boolean needShow = mentionsVisible && (Screen.isLandscape(getActivity()) || Screen.isPhone(getActivity()));
        mentionsLayout.setVisibility(needShow ? View.VISIBLE : View.GONE);

        if (!needShow) {
            mentionsLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mentionsBehavior.setStateImmediately(VkBottomSheetBehavior.STATE_COLLAPSED);
                }
            }, 300);
        }
    }

    /**
     * Turns message-list events into composer sends, header updates and viewer launches.
     */
    private final class MsgListCallback implements MsgListListener {

        /**
         * Sends the sticker directly when it is already available. Otherwise it opens its pack;
         * gift products go the same way, using their stickers product id.
         */
        private void handleStickerClick(int stickerId) {
            if (uiComponents.stickerNavigation().hasSticker(stickerId)) {
                composer.sendSticker(stickerId);
            } else {
                uiComponents.stickerNavigation().openStickerPack(getActivity(), stickerId);
            }
        }

        @Override
        public final void onAttachClick(Msg msg, MessageAttaches group, Attach part) {
            if (part instanceof AttachImage) {
                List<AttachImage> images = new ArrayList<>();
                // The viewer gets every image of the group and starts at the tapped one's index in
                // that list.
                group.collectAttaches(AttachImage.class, false, images);
                int indexOf = images.indexOf(part);

                uiComponents.imageViewer().showImages(indexOf, images, getActivity(), new AttachViewerCallback(images, msg));
            } else if (part instanceof AttachSticker) {
                handleStickerClick(((AttachSticker) part).getId());
            } else if (part instanceof AttachGiftStickersProduct) {
                handleStickerClick(((AttachGiftStickersProduct) part).getStickersProductId());
            } else if (part instanceof AttachDoc) {
                AttachDoc doc = ((AttachDoc) part);
                String ext = doc.getExtension();
                // A doc counts as an image when its MIME type contains "image". An image with the
                // gif extension is shown alone as an animation.
                boolean isImage = AttachUtils.getMimeType(doc).contains("image");
                boolean isAnim = isImage && ext.equalsIgnoreCase("gif");
                if (isAnim) {
                    uiComponents.imageViewer().showGif(doc, getActivity(), new AttachViewerCallback(Collections.singletonList(doc), msg));
                } else if (isImage && (doc.isPreviewable() || doc.isPhoto())) {
                    List<AttachDoc> docs = new ArrayList<>();
                    group.collectAttaches(AttachDoc.class, false, docs);

                    // Remove anim and non images
                    for (int i = docs.size() - 1; i >= 0; --i) {
                        AttachDoc aDoc = docs.get(i);
                        if (!aDoc.isPhoto() || "gif".equalsIgnoreCase(aDoc.getExtension())) {
                            docs.remove(i);
                        }
                    }

                    int indexOf = docs.indexOf(doc);
                    // The tapped doc is dropped by the filter when it is previewable but not a
                    // photo, so indexOf returns -1 and the gallery starts at 0.
                    if (indexOf < 0) {
                        indexOf = 0;
                    }

                    uiComponents.imageViewer().showDocs(indexOf, docs, getActivity(), new AttachViewerCallback(docs, msg));
                } else {
                    uiComponents.docOpener().openAttachDoc(getActivity(), ((AttachDoc) part));
                }
            } else if (part instanceof AttachCall) {
                AttachCall call = (AttachCall) part;
                Member member = imEngine.getOwnMember();
                // Calls the other party. If the own member started the call, the receiver is
                // called; otherwise the initiator is.
                Member from = call.getInitiator().matches(member) ? call.getReceiver() : call.getInitiator();
                uiComponents.launchHelper().startCall(getActivity(), from.getId(), "im_message", call.isVideo());
            } else {
                uiComponents.docOpener().openAttach(getActivity(), part);
            }
        }

        @Override
        public final void onForward(Collection<Msg> list) {
            composer.setForwardMsgs(list);
        }

        /**
         * Writing is allowed only when the header holds a dialog, its write permission is ENABLED,
         * and no selection is in progress.
         */
        @Override
        public final boolean canWrite() {
            final Dialog dialog = headerController.getDialog();
            final boolean notSelecting = !headerController.isSelectionMode();
            return dialog != null && dialog.getWritePermission() == WritePermission.ENABLED && notSelecting;
        }

        @Override
        public final void onSelectionChanged(List<Msg> msgList) {
            if (headerController != null) {
                headerController.setSelectedMsgs(msgList);
            }
        }

        @Override
        public final void onEdit(MsgFromUser msg) {
            // Under the older theme the header mode is reset before the edit starts. The list then
            // marks the message as being edited and the composer loads it.
            if (!newTheme) {
                headerController.resetMode();
            }
            msgList.setEditingMsg(msg);
            composer.editMsg(msg);
        }

        @Override
        public final void onScrolled(boolean background) {
            if (headerController != null) {
                headerController.setScrolled(background);
            }
        }
    }

    /**
     * Connects the write bar's mention typing to the mentions sheet.
     */
    private final class WriteBarCallback implements WriteBarListener {

        @Override
        public boolean onMentionQuery(String query) {
            // Returns false, leaving the query unhandled, while composer input is locked or after
            // the mentions controller has been destroyed.
            if (composer != null && composer.isInputLocked()) return false;
            if (mentionsController == null) return false;
            mentionsController.search(peerId, query);
            mentionsVisible = true;
            updateMentionsVisibility();
            return true;
        }

        @Override
        public void onMentionsClosed() {
            if (mentionsController != null) {
                // A peer of 0 and a null query clear the current search.
                mentionsController.search(0, null);
            }
            mentionsVisible = false;
            updateMentionsVisibility();
        }

        @Override
        public boolean isMentionsShown() {
            // Reports the layout's real visibility, not the flag, because screen shape can keep
            // the layout hidden while the flag is true.
            return mentionsLayout.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * The composer's channel into this fragment, covering sends, edits, typing signals, loading
     * state and notification toggling.
     */
    private final class ComposerCallback implements AttachesController {

        /**
         * After a send, a one-time bot keyboard is hidden; a persistent one stays.
         */
        private void updateBotKeyboard() {
            BotKeyboard keyboard = dialogExt.getDialog() != null ? dialogExt.getDialog().getBotKeyboard() : null;
            if (keyboard != null && keyboard.getOneTime()) {
                composer.hideBotKeyboard();
            }
        }

        @Override
        public final void clear() {
            if (headerController.isSelectionMode()) {
                headerController.exitSelectionMode();
            }

            if (msgList.hasSelection()) {
                msgList.clearSelection();
            }
        }

        @Override
        public final void setAttachChecked(int attachId, boolean checked) {
            imEngine.fireCommand(new SetAttachCheckedCmd(attachId, checked));
        }

        @Override
        public final void sendAttach(int accountId,
                                     @NonNull Attach attach,
                                     @NonNull Consumer<Object> onStart,
                                     @NonNull Action onEnd) {
            // Selection is cleared before the guard, so it is gone even when the send is then
            // refused.
            headerController.exitSelectionMode();
            msgList.clearSelection();

            if (!canSendMessage()) {
                return;
            }

            msgList.sendAttach(accountId, attach, MsgSendSource.USER_INPUT, onStart, onEnd);
            updateBotKeyboard();
        }

        @Override
        public final void sendAttaches(int accountId,
                                       @NonNull String body,
                                       @NonNull List<? extends Attach> attaches,
                                       @NonNull IntSet checkedIds,
                                       @NonNull Consumer<Object> onStart,
                                       @NonNull Action onEnd) {
            headerController.exitSelectionMode();
            msgList.clearSelection();

            if (!canSendMessage()) {
                return;
            }

            msgList.sendMsg(accountId, body, attaches, checkedIds, MsgSendSource.USER_INPUT, onStart, onEnd);
            updateBotKeyboard();
        }

        /**
         * Sends nothing. It only logs a "market_contact" write event for market attaches and
         * ignores anything else, null included. For example, owner -5 and id 12 give item_id
         * "-5_12".
         */
        @Override
        @SuppressLint("WrongConstant")
        public final void sendStandaloneAttach(@Nullable Attach attach) {
            if (!(attach instanceof AttachMarket)) {
                return;
            }

            AttachMarket market = ((AttachMarket) attach);

            Event event = new Event.Builder()
                    .setName("market_contact")
                    .addParam("item_id", market.getOwnerId() + "_" + market.getId())
                    .addParam("action", "write")
                    .addTags(Collections.singletonList("StatlogTracker"))
                    .build();
            VkTracker.INSTANCE.logEvent(event);
        }

        @Override
        public final void showMessage(@NonNull MsgFromUser msg) {
            if (!newTheme) {
                headerController.resetMode();
            }
            msgList.setEditingMsg(msg);
            composer.editMsg(msg);
        }

        @Override
        public final void onEditCancelled() {
            msgList.setEditingMsg(null);
        }

        /** The attach picker (the gallery and the documents page); what is picked comes to the write bar. */
        @Override
        public final void showAttachPicker() {
            startActivityForResult(AttachActivity.galleryIntent(getActivity()).putExtra("documents", true),
                    com.renrero.next.ui.WriteBar.REQUEST_ATTACH);
        }

        /** The message's delete, with its confirmation, is offered; then what was asked (leaving edit mode). */
        @Override
        public final void requestMsgDelete(@NonNull MsgFromUser msg, @NonNull Function0<Unit> then) {
            msgList.deleteMsgs(Collections.singletonList(msg));
            then.invoke();
        }

        @Override
        public final void showMessageThen(@Nullable MsgFromUser msg, Function0<Unit> then) {
            // A null message is skipped, and then is not invoked in that case.
            if (msg == null) return;
            msgList.revealMsg(msg, then);
        }

        /**
         * Sends the title as a bot-keyboard message for the given bot, then hides a one-time
         * keyboard; nothing happens after the list is destroyed.
         */
        @Override
        public final void setTitle(@NonNull String bot, @NonNull String title) {
            if (msgList != null) {
                msgList.sendText(bot, MsgSendSource.BOT_KEYBOARD, title);
                updateBotKeyboard();
            }
        }

        /**
         * While loading, header title, buttons, list scrolling and item clicks are all disabled;
         * false re-enables them. It is skipped once the composer has been destroyed.
         */
        @Override
        public final void setLoading(boolean loading) {
            if (composer == null) return;

            headerController.setTitleClickable(!loading);
            headerController.setButtonsEnabled(!loading);

            msgList.setScrollEnabled(!loading);
            msgList.setItemsClickable(!loading);
        }

        @Override
        public final void onTyping() {
            // Typing reports TEXT composing; onStart below reports AUDIO.
            SendComposingCmd.send(imEngine, peerId, ComposingType.TEXT);
        }

        @Override
        public final void onStart() {
            SendComposingCmd.send(imEngine, peerId, ComposingType.AUDIO);
        }

        @Override
        @NonNull
        public final Navigator getRouter() {
            return navigator;
        }

        @Override
        @Nullable
        public final Object getHost() {
            return ChatFragment.this;
        }

        /**
         * Toggles mute. date is -1 when the dialog is muted now and 0 otherwise, and setMuted
         * receives date >= 0. For example, a muted dialog gives -1, so it is sent as unmuted; the
         * current sound setting is kept.
         */
        @Override
        public final void onNotificationsClick() {
            final Dialog dialog = headerController.getDialog();
            if (dialog == null) {
                return;
            }

            long date = dialog.isMuted(ServerTimeDiff.INSTANCE.getServerTime())
                    ? -1
                    : 0;

            DialogNotificationsCmd cmd = new DialogNotificationsCmd.Builder()
                    .setMuted(date >= 0, -1L)
                    .setUseSound(dialog.notificationsIsUseSound)
                    .setPeerId(peerId)
                    .build();

            imEngine.fireCommand(cmd);
        }

        @Override
        public void onResume2() {
            // Asks the engine for this peer's members, passing the own member and true.
            imEngine.fireCommand(new DialogMembersCmd(peerId, imEngine.getOwnMember(), true, null));
        }
    }

    /**
     * Receives header actions: forwarding, scrolling, cancelling a selection and going back.
     */
    private final class DialogHeaderCallback implements HeaderCallback {

        @Override
        public final void onForward(@NonNull List<? extends Msg> msgList) {
            composer.setForwardMsgs(msgList);
        }

        @Override
        public final void onScrollToBottom() {
            if (msgList != null) {
                msgList.scrollToBottom();
            }
        }

        @Override
        public final void onCancel() {
            // Cancelling clears both the list selection and the composer state.
            msgList.clearSelection();
            composer.reset();
        }

        @Override
        public final void onBack() {
            // Navigates up when tryClose did not redirect and finish.
            if (!tryClose()) {
                getActivity().onNavigateUp();
            }
        }
    }

    /**
     * Holds the attaches in the same order given to the viewer, so the viewer's position indexes
     * straight into this list.
     */
    private final class AttachViewerCallback implements ImageViewer.ImageViewerCallback {

        private final List<? extends Attach> attaches;
        private final Msg msg;

        public AttachViewerCallback(List<? extends Attach> attaches, Msg msg) {
            this.attaches = attaches;
            this.msg = msg;
        }

        @Nullable
        @Override
        public final Rect getVisibleRect() {
            // Gives the viewer the on-screen rectangle of the list container.
            return ViewExtKt.getScreenRect(msgListContainer);
        }

        @Nullable
        @Override
        public final View getView(int position) {
            if (msgList == null) {
                return null;
            }

            // The list is paused while the viewer animates from an attach view. onViewerClosed() resumes
            // it.
            msgList.onPause();
            // The on-screen view is looked up by the attach's local id.
            Attach item = attaches.get(position);
            return msgList.findAttachView(item.getLocalId());
        }

        @Override
        public final void onViewerOpened() {
            // The composer is paused while the viewer is open and resumed in onViewerClosed, which
            // checks each field because the fragment may have been destroyed meanwhile.
            composer.onPause();
        }

        @Override
        public final void onViewerClosed() {
            if (msgList != null) {
                msgList.onResume();
            }
            if (composer != null) {
                composer.onResume();
            }
        }
    }

    /**
     * Static, so it holds only the container. The container is visible exactly while a bar exists,
     * and loading and title notifications are ignored.
     */
    private static final class DialogBarCallback implements DialogBarListener {
        private final View container;

        DialogBarCallback(View container) {
            this.container = container;
        }

        @Override
        public void notifyLoadingStarted() {
        }

        @Override
        public void notifyBarLoaded(@Nullable ConversationBar bar) {
            container.setVisibility(bar != null ? View.VISIBLE : View.GONE);
        }

        @Override
        public void notifyBarChanged(@Nullable ConversationBar bar) {
            // A changed bar follows the same visibility rule as a loaded one.
            notifyBarLoaded(bar);
        }

        @Override
        public void notifyTitleChanged(@Nullable String title) {
        }
    }

    private final class PinnedMsgListener implements PinnedMsgCallback {

        @Override
        public final void onMsgClick(int dialogId) {
            msgList.jumpToMsg(dialogId);
        }

        @Override
        public final void onPinnedMsgClick(int msgLocalId, @NonNull PinnedMsg pinnedMsg) {
            // Delegates to showPinnedMsg, which picks in-list scrolling or opening by local id.
            showPinnedMsg(msgLocalId, pinnedMsg);
        }
    }

    /**
     * Inline actions panel. Before showing, it hides the keyboard and pauses the list. hide
     * resumes the list only when the panel was shown and the fragment is resumed, which matches
     * onResume's check that keeps the list paused while the panel is up.
     */
    private final class DialogActionsDelegate extends InlineDialogActionsDelegate {

        private final Handler handler = new Handler();

        private DialogActionsDelegate(@NonNull ViewGroup container) {
            super(container);
        }

        @Override
        public final void showActions(final @NonNull List<? extends DialogAction> actions,
                                      final @Nullable Function1<? super DialogAction, Unit> onAction) {
            // Dropping every pending callback means a quick second call replaces the first instead
            // of showing twice.
            handler.removeCallbacksAndMessages(null); // Interrupt pending showActions
            InputUtils.hideKeyboard(ChatFragment.this.getActivity());

            if (msgList != null) {
                msgList.onPause();
            }

            // Wait for the keyboard to hide before showing the actions
            final long delay = KeyboardHeightProvider.DebugFlags.isSlowKeyboard()
                    ? 160L
                    : 0L;

            // composer.collapse() runs here for its effect as well as its result. If it collapsed
            // something, the wait becomes 220 ms whatever the flag. Example: collapse returns
            // true, so the delay is 220 ms; otherwise it is 0 or 160.
            final long modalDelay = composer != null && composer.collapse()
                    ? 220L
                    : delay;

            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The qualified super call runs the base showActions from inside the Runnable,
                    // bypassing this override's delay logic.
                    DialogActionsDelegate.super.showActions(actions, onAction);
                }
            }, modalDelay);
        }

        @Override
        public final void hide(boolean animated) {
            // A hide cancels any show still waiting, so a panel never appears after being hidden.
            handler.removeCallbacksAndMessages(null); // Interrupt pending showActions

            if (msgList != null && isShown() && ChatFragment.this.isResumed()) {
                msgList.onResume();
            }

            super.hide(animated);
        }
    }
}
