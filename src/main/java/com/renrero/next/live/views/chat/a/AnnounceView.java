/*
 * Shows one announcement row in the chat: bind fills the avatar and text from an event and decides
 * whether the row's tap menu is enabled. A tap on an enabled row opens a tooltip menu whose only
 * entry, the profile item, passes the event's userId to presenter.setMode. The presenter is held
 * through a WeakReference set by setPresenter, and dismiss closes any open menu.
 */
package com.renrero.next.live.views.chat.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKCircleImageView;
import com.renrero.next.R;
import com.renrero.next.TooltipDialog;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.ui.LinkedTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class AnnounceView extends FrameLayout implements Dismissible {
    private final VKCircleImageView avatar;

    private final LinkedTextView announceText;

    private boolean pinned;

    /**
     * The menu currently open for this row, if any. It is replaced on each tap and cleared by
     * dismiss.
     */
    private AlertDialog menuDialog;

    LiveEventModel event;

    /**
     * Set only by bind, and only for events that are not type 8 and carry a user.
     */
    private boolean menuEnabled;

    /**
     * Weak, so the row does not keep the presenter alive. setPresenter must be called before an
     * enabled row is tapped, since the click handler reads this reference.
     */
    private WeakReference<LiveChatContract.LiveChatPresenter> presenterRef;

    public AnnounceView(Context context) {
        this(context, null);
    }

    private AnnounceView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, 0);
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_chat_announce, this, true);
        announceText = (LinkedTextView)findViewById(R.id.liveAnnounceText);
        avatar = (VKCircleImageView)findViewById(R.id.liveAnnounceUserPic);
        setLayoutParams(new android.support.v7.widget.RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setPadding(Screen.dp(12F), Screen.dp(6F), Screen.dp(12F), Screen.dp(6F));
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_live_comment_ripple));
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!menuEnabled) {
                    return;
                }

                // labels and actions are parallel lists: the dialog's item index i selects
                // actions.get(i).
                ArrayList labels = new ArrayList();
                ArrayList actions = new ArrayList();
                final LiveChatContract.LiveChatPresenter presenter = presenterRef.get();

                labels.add(getContext().getString(R.string.live_announce_menu_goto_profile));
                actions.add("profile");

                // Closing the earlier menu first keeps at most one menu open per row.
                if (menuDialog != null) {
                    menuDialog.dismiss();
                    menuDialog = null;
                }

                menuDialog = new TooltipDialog.TooltipBuilder(getContext()).setItems((CharSequence[]) labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialoginterface, int i) {
                        // presenter was read from the weak reference at tap time, and if it had
                        // already been collected the choice is ignored.
                        if (presenter == null) {
                            return;
                        }
                        String s = (String) actions.get(i);
                        int j = -1;
                        switch (s.hashCode()) {
                            case -309425751: {
                                // The equals check confirms the string, so only "profile" sets j
                                // to 0.
                                if ("profile".equals(s)) {
                                    j = 0;
                                }
                                break;
                            }
                        }
                        switch (j) {
                            case 0: {
                                // event is read when the item is chosen, so userId comes from the
                                // event bound at that moment.
                                presenter.setMode(event.userId);
                                break;
                            }
                        }

                    }
                }).show();
            }
        });
    }

    public final void bind(LiveEventModel liveeventmodel, boolean flag) {
        event = liveeventmodel;
        pinned = flag;
        // Reset on every bind so that a reused row does not keep the menu enabled from an earlier
        // user event.
        menuEnabled = false;
        // Type 8 takes image and text from the announce fields, each only when non-null, and
        // leaves menuEnabled false. For other types, the user photo wins over the group photo.
        if (liveeventmodel.type == 8) {
            if (liveeventmodel.announceImage != null) {
                avatar.load(liveeventmodel.announceImage);
            }
            if (liveeventmodel.announceText != null) {
                announceText.setText(liveeventmodel.announceText);
            }
            return;
        }
        // A user event enables the menu and shows the user photo. An event with only a group shows
        // the group photo and keeps the menu off, so taps on it do nothing.
        if (liveeventmodel.user != null) {
            menuEnabled = true;
            avatar.load(liveeventmodel.user.photo);
        } else if (liveeventmodel.group != null) {
            avatar.load(liveeventmodel.group.photo);
        }
        announceText.setText(liveeventmodel.text);
    }

    @Override
    public final void dismiss() {
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
    }

    public final void setPresenter(LiveChatContract.LiveChatPresenter livechatpresenter) {
        presenterRef = new WeakReference(livechatpresenter);
    }

    private AnnounceView(Context context, AttributeSet attributeset) {
        this(context, null, 0);
    }
}
