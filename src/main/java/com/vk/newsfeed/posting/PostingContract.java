package com.vk.newsfeed.posting;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;

import com.vk.attachpicker.AttachResulter;
import com.vk.dto.common.Attachment;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.common.list.ListItem;
import com.vk.items.ListItemListener;
import com.vk.mvp.MvpContract;
import com.vk.newsfeed.posting.settings.SettingsListener;
import com.vk.sharing.target.Target;
import com.renrero.next.attachments.GeoAttachment;
import com.renrero.next.attachments.LinkAttachment;

import java.util.Date;
import java.util.List;

public interface PostingContract {
    /**
     * Shared access point to the single Holder instance.
     */
    public static final Holder holder = Holder.instance;

    /**
     * Screen-level services: lifecycle-bound observables, disposables, delayed actions, messages
     * and the screen's three confirmations (leave a new post, leave an edit, publish a suggested
     * post unchanged).
     */
    public interface BaseView {
        <T> io.reactivex.Observable<T> bindToLifecycle(io.reactivex.Observable<T> observable);

        void showApiError(VKApiExecutionException vKApiExecutionException);

        void addDisposable(io.reactivex.disposables.Disposable disposable);

        /** Tells that the post is scheduled for the given time. */
        void showMessage(String message);

        void postDelayedAction(kotlin.jvm.functions.Function0<kotlin.Unit> action, long delayBeforeActionMs);

        boolean isActive();

        /** Tells that no more than count attachments fit. */
        void showToast(int count);

        void showMessageRes(@StringRes int messageRes);

        /** Asks whether a new post is left and lost. */
        void refreshView();

        /** Asks whether an edited post is left unsaved. */
        void hideProgress();

        /** Asks whether a suggested post goes out unchanged. */
        void showProgress();

        void setPresenter(MvpContract.BasePresenter presenter);

        MvpContract.BasePresenter getPresenter();

        void finish();

        Context getContext();

        /** Opens a picker whose result comes back to the screen's onActivityResult. */
        void startActivityForResult(Intent intent, int requestCode);
    }

    /**
     * The post's text field.
     */
    public interface TextView extends PostingViewPart<TextPresenter> {
        android.widget.EditText getEditText();

        String getText();

        void setText(String text);

        void setTextSize(float textSize);

        void setTypeface(android.graphics.Typeface typeface);

        /** Inserts at the position, or at the cursor for -1. */
        void insertText(String text, int position);

        android.content.ClipData getClipData();

        void moveCursorToEnd();

        void requestFocus();

        void clearFocus();

        void showKeyboard();
    }

    /**
     * Hears the text field: its views coming and going, taps beside the text, edits and the
     * cursor.
     */
    public interface TextPresenter extends com.vk.common.view.SelectionChangeEditText.SelectionChangeListener {
        void onViewAttached();

        void onViewDetached();

        void onLayoutClick();

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(android.text.Editable s);
    }

    /**
     * Editor state of a post: text, target, attachments, schedule date, geo, signature, anonymity
     * and comments, plus opening the pickers.
     */
    public interface PostingView extends AttachResulter, ListItemListener, MvpContract.BasePresenter, SettingsListener {
        void clearAttachments();

        boolean isAnonymous();

        String getText();

        String getSignature();

        Target getTarget();

        List<Attachment> getAttachments();

        void closeScreen();

        void hideKeyboard();

        void setMode(int mode);

        void onItemSelected(ListItem listItem);

        void setTarget(Target target);

        void setLinkAttachment(LinkAttachment linkAttachment);

        void addDisposable(io.reactivex.disposables.Disposable disposable);

        void onError(Throwable error);

        void setDate(Date date);

        void publish(boolean confirmed);

        int getMode();

        /**
         * Paired with getAttachmentLimit, which reads back the value set here.
         */
        void setAttachmentLimit(int limit);

        void setText(String text);

        void enableComments(boolean enabled);

        void setSignature(String signature);

        void setAnonymous(boolean anonymous);

        boolean isPublishing();

        int getAttachmentLimit();

        void setSigned(boolean signed);

        Date getDate();

        GeoAttachment getGeo();

        boolean isScheduled();

        boolean isSigned();

        boolean isCommentsEnabled();

        boolean isEditing();

        void showKeyboard();

        void openPhotoPicker();

        void openVideoPicker();

        void openAudioPicker();

        void openDocumentPicker();

        void openPollEditor();

        void openLocationPicker();

        void openSettings();

        void openMentions();

        /** Saves the post as a draft to come back to. */
        void saveDraft();

        boolean isFavorite();

        void setFavorite(boolean favorite);

        Date getScheduledDate();

        void showAttachPicker();

        void showGeo();

        void setFriendsOnly(boolean friendsOnly);

        boolean isFriendsOnly();

        void setPinned(boolean pinned);

        boolean isPinned();

        void setCommentsEnabled(boolean enabled);

        void setScheduled(boolean scheduled);

        GeoAttachment getLocation();
    }

    /**
     * The private constructor means the static instance is the only Holder.
     */
    public static final class Holder {
        static final Holder instance = new Holder();

        private Holder() {
        }
    }

}
