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
     * and finishing with a result.
     */
    public interface BaseView {
        <T> io.reactivex.Observable<T> applyLifecycle(io.reactivex.Observable<T> observable);

        void setResult(int i);

        void showApiError(VKApiExecutionException vKApiExecutionException);

        void addDisposable(io.reactivex.disposables.Disposable disposable);

        void showMessage(String str);

        void postDelayed(kotlin.jvm.functions.Function0<kotlin.Unit> action, long j);

        boolean isActive();

        void setResultAndFinish(int i, Intent intent);

        void onBackPressed();

        void showToast(@StringRes int i);

        void refreshView();

        void finish();

        Context getContext();

        void reset();

        final class Defaults {
            /**
             * Always finishes with -1 (Activity.RESULT_OK) and no data, whatever the arguments.
             */
            public static void setResultAndFinishDefault(BaseView baseView, int i, Intent intent, int i2, Object obj) {
                baseView.setResultAndFinish(-1, null);
            }
        }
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

        void setMode(int i);

        void onItemSelected(ListItem listItem);

        void setTarget(Target target);

        void setLinkAttachment(LinkAttachment linkAttachment);

        void addDisposable(io.reactivex.disposables.Disposable disposable);

        void onError(Throwable th);

        void setDate(Date date);

        void publish(boolean z);

        int getMode();

        /**
         * Paired with getAttachmentLimit, which reads back the value set here.
         */
        void setAttachmentLimit(int i);

        void setText(String str);

        void enableComments(boolean z);

        void setSignature(String str);

        void setAnonymous(boolean z);

        boolean isPublishing();

        int getAttachmentLimit();

        void setSigned(boolean z);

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
