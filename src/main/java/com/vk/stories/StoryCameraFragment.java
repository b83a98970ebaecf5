/*
 * Runs the story camera screen. A tap takes a photo, and a long press or double tap records video;
 * a tap in loop mode records a one-second clip. The same screen also offers face masks.
 * CameraGestureListener turns touches on the shutter into takePicture or startVideoCapture. The
 * camera then calls onDone, which builds a PhotoStoryEditorView and animates the camera controls
 * away, and onPictureTaken, which hands the bitmap to that editor. The editor calls back into
 * startPhotoUpload or startVideoUpload, and closeEditor brings the controls back. A null editor
 * marks camera mode, busyState throttles captures, and messageHandler times the mask progress and
 * hint views. Every subscription made through track lands in one CompositeDisposable.
 */
package com.vk.stories;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.camera.CameraObject;
import com.vk.camera.focus.CameraPreview;
import com.vk.core.network.RxFileDownloader;
import com.vk.core.storage.AppStorage;
import com.vk.core.util.AnimUtils;
import com.vk.core.util.ContextUtils;
import com.vk.core.util.Throttler;
import com.vk.core.util.ToastUtils;
import com.vk.core.widget.VisibilityAnimator;
import com.vk.dto.masks.Mask;
import com.vk.dto.masks.MaskCatalogEntry;
import com.vk.dto.stories.entities.StorySharingInfo;
import com.vk.dto.stories.entities.stat.StoryStatContainer;
import com.vk.dto.stories.model.StoryEntryExtended;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.extensions.ViewExtKt;
import com.vk.imageloader.ImageSize;
import com.vk.imageloader.view.VKImageView;
import com.vk.lists.PaginationHelper;
import com.vk.location.LocationHelper;
import com.vk.masks.MaskSessionTracker;
import com.vk.masks.MasksRepository;
import com.vk.media.camera.CameraHolder;
import com.vk.media.camera.CameraUtils;
import com.vk.media.recorder.RecorderBase;
import com.vk.mediastore.AlbumEntry;
import com.vk.mediastore.MediaStoreEntry;
import com.vk.mediastore.MediaStoreUtils;
import com.vk.permission.PermissionHelper;
import com.vk.permission.PermissionRequestController;
import com.vk.stories.editor.BaseStoryEditorView;
import com.vk.stories.editor.PhotoStoryEditorView;
import com.vk.stories.masks.MaskClickListener;
import com.vk.stories.masks.MasksView;
import com.vk.stories.prefetch.StoryPrefetcher;
import com.vk.stories.util.StoriesVideoEncoder;
import com.vk.stories.util.StoryUtils;
import com.vk.stories.view.ShutterButton;
import com.renrero.next.R;
import com.renrero.next.api.masks.HasNewMasksRequest;
import com.renrero.next.attachments.PendingStoryAttachment;
import com.renrero.next.data.Analytics;
import com.renrero.next.fragments.WebPages;
import com.renrero.next.ui.CircularProgressView;
import com.renrero.next.utils.L;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

public class StoryCameraFragment extends BaseStoryCameraView implements CameraUtils.DoneCallback, CameraUtils.PictureCallback,
        BaseStoryEditorView.EditorCallbacks, MaskClickListener.Callback, EasyPermissions.PermissionCallbacks
{
    private static final String TAG = "b";

    /**
     * Records which camera features were used and whether the screen statistics event has already
     * been sent. reportCameraAction reads it, and closeEditor clears the pending flag so the next
     * camera session can report again.
     */
    private final class CameraActionState
    {
        /**
         * These three flags are read only by reportCameraAction, where each true flag adds one
         * entry to action_facts.
         */
        private boolean   usesSettings;
        private boolean   usesGallery;
        private boolean   usesMasks;
        private boolean   actionPending;
        
        final boolean isSettingsUsed()
        {
            return usesSettings;
        }
        
        final boolean isGalleryUsed()
        {
            return usesGallery;
        }
        
        final boolean isMasksUsed()
        {
            return usesMasks;
        }
        
        /**
         * Once set, reportCameraAction ignores further calls until clearActionPending runs in
         * closeEditor.
         */
        final void markActionPending()
        {
            this.actionPending = true;
        }
        
        final void clearActionPending()
        {
            this.actionPending = false;
        }
        
        final boolean isActionPending()
        {
            return actionPending;
        }
    }

    /**
     * Codes for messages posted to messageHandler. requestMaskReload posts RELOAD,
     * scheduleDelayedMessage posts HIDE_PROGRESS, and showMaskHint posts SHOW and HIDE of the mask
     * name.
     */
    private static final int MESSAGE_RELOAD_MASKS    = 0;
    private static final int MESSAGE_HIDE_PROGRESS   = 1;
    private static final int MESSAGE_SHOW_MASK_NAME  = 2;
    private static final int MESSAGE_HIDE_MASK_NAME  = 3;
    /**
     * The hint appears this long after any remaining progress delay, and it hides
     * MASK_NAME_HIDE_DELAY after it was scheduled to appear.
     */
    private static final long MASK_NAME_SHOW_DELAY = 600;
    private static final long MASK_NAME_HIDE_DELAY = 3 * 1000;
    /**
     * The shortest time the download progress stays up for a mask that needed downloading. If a
     * download finishes in 500 ms, the hide message is posted with a 1500 ms delay.
     */
    private static final long MASK_PROGRESS_DISMISS_DELAY = 2000;
    /**
     * Non-null only while the editor is open. onDone assigns it and the end of the closeEditor
     * animation sets it back to null; isEditorHidden and isEditorOpen test exactly this.
     */
    private BaseStoryEditorView editor;
    private View maskInfoView;
    /**
     * True while the shutter's editor-state animation runs. Together with captureInProgress it
     * decides when cancelPendingAction pauses the preview.
     */
    boolean waitingForAnimation;
    CameraPreview cameraController;

    /**
     * Set once takePicture asks the controller for a picture, and cleared at the start of
     * onPictureTaken.
     */
    boolean  captureInProgress;
    @Nullable
    TextView sharingLabel;
    private ShutterButton                  shutterButton;
    ImageView galleryButton;
    private VKImageView lastGalleryPreview;
    private View                           lastGalleryContainer;
    ImageView flashButton;
    ImageView       flipCameraButton;
    /**
     * Computed in updateFlipCameraButton and read when closeEditor restores the flip button.
     */
    private boolean isCameraSwitchAvailable;
    ImageView frontCameraButton;
    /**
     * Holds the first argument of the latest setControlsEnabled call.
     */
    private boolean                 controlsEnabled;
    FrameLayout controlsContainer;
    private StoryParentView parentView;
    View     effectsPanel;
    private FrameLayout            editorContainer;
    private MasksView              masksView;
    private MaskClickListener      maskAdapter;
    private ImageView masksButtonIcon;
    private TextView  maskNameText;
    private VisibilityAnimator maskNameIndicator;
    private VKImageView maskAuthorImage;
    private TextView    maskAuthorText;
    private VisibilityAnimator maskInfoIndicator;
    private VisibilityAnimator maskLoadingIndicator;
    private CircularProgressView   maskProgressView;
    private VisibilityAnimator masksPanelIndicator;
    TextView newMasksBadge;
    private PermissionRequestController permissionManager;
    /**
     * Receives the shutter touches; setCameraButtonEnabled switches whether it acts on them.
     */
    private CameraGestureListener          gestureDetector;
    /**
     * Reset to -1 in closeEditor.
     */
    private int                            selectedIndex;
    private PaginationHelper   maskListController;
    /**
     * The mask download in flight, or null. applyMask disposes it before starting another, and
     * each end path of a download sets it back to null.
     */
    private Disposable downloadSubscription;
    /**
     * Used for the one-second touch-delay runnable and for removing pendingAction.
     */
    private Handler     mainHandler;
    /**
     * Carries the timed mask UI messages named by the MESSAGE_ constants.
     */
    private Handler     messageHandler;
    /**
     * Cover of the first filtered album, as picked by updateGalleryPreview.
     */
    private MediaStoreEntry selectedMedia;
    @Nullable
    private StorySharingInfo sharingInfo;
    /**
     * A value of 0 enables editor prefetching in onDone; the value is also passed to the share
     * activity.
     */
    private int                     publishFromId;
    private MaskSessionTracker     maskController;
    /**
     * Captured when a capture starts, so that closeEditor can reopen the masks panel the user had
     * open.
     */
    private boolean                        masksWereVisible;
    private FinishListener                 finishListener;

    /**
     * -1 means no index (see hasCameraIndex). When an index is set, sharing always passes
     * instant=true.
     */
    private int                            cameraIndex;
    /**
     * While isPending is true, both takePicture and startVideoCapture do nothing, so a second
     * capture cannot start on top of the first.
     */
    private Throttler              busyState;
    private String                         sourceTag;
    /**
     * Cleared on every shutter press and set again by a runnable one second later, or when
     * closeEditor finishes.
     */
    private boolean                        touchDelayPassed;
    private CameraActionState              cameraOptionsState;
    private Runnable                       pendingAction;
    /**
     * Reset to -1 in closeEditor.
     */
    private long                           lastActionTime;
    /**
     * Holds every subscription passed through track.
     */
    private CompositeDisposable disposables;
    private StoryEntryExtended             storyEntry;
    /**
     * Volatile because it may be written from another thread; buildUploadParams reads it once into
     * a local so the null check and the use see the same value.
     */
    private volatile Location              lastLocation;

    /**
     * Returns the same Disposable it was given, so a caller can keep its own handle as well;
     * applyMask does this for downloadSubscription.
     */
    private Disposable track(Disposable disposable)
    {
        disposables.add(disposable);
        return disposable;
    }

    /**
     * Acts only in camera mode. The cached list is shown first without clearing the selection. The
     * asynchronous load then runs with clearSelection true, so only an empty fresh result clears
     * selectedMedia.
     */
    private void reloadGalleryPreview()
    {
        if (isEditorHidden())
        {
            updateGalleryPreview(MediaStoreUtils.getAll(), false);
            MediaStoreUtils.loadAll(111, "", new MediaStoreUtils.AlbumCallback()
            {
                @Override
                public void onAlbums(ArrayList<AlbumEntry> albums)
                {
                    updateGalleryPreview(albums, true);
                }
            });
        }
    }

    /**
     * Starts only when no capture is pending and the editor is closed. It remembers whether the
     * masks panel was open and hides the mask overlays. It then dims the parent to 0.48 and fades
     * every camera control to 0 over 195 ms. Recording itself waits for the shutter's
     * recording-state animation to end.
     */
    private void startVideoCapture()
    {
        if (!busyState.isPending() && isEditorHidden())
        {
            busyState.schedule();
            masksWereVisible = isMasksPanelVisible();
            masksPanelIndicator.hide(true);
            maskInfoIndicator.hide(true);
            maskNameIndicator.hide(true);

            // Wraps stageOne in a sequential set that has a single stage.
            AnimatorSet first = new AnimatorSet();
            shutterButton.setRedProgress(0f);
            AnimatorSet stageOne = new AnimatorSet();
            stageOne.playTogether(
                    ObjectAnimator.ofFloat(parentView, View.ALPHA, 0.48f).setDuration(195),

                    ObjectAnimator.ofFloat(galleryButton, View.ALPHA, 0.00f).setDuration(195),

                    ObjectAnimator.ofFloat(flipCameraButton, View.ALPHA, 0.00f).setDuration(195),

                    ObjectAnimator.ofFloat(flashButton, View.ALPHA, 0.00f).setDuration(195),

                    ObjectAnimator.ofFloat(effectsPanel, View.ALPHA, 0.00f).setDuration(195),

                    ObjectAnimator.ofFloat(frontCameraButton, View.ALPHA, 0.00f).setDuration(195),

                    ObjectAnimator.ofFloat(controlsContainer, View.ALPHA, 0.00f).setDuration(195)
                    );

            // The optional sharing label joins the same fade stage.
            if (sharingLabel != null)
            {
                stageOne.play(ObjectAnimator.ofFloat(sharingLabel, View.ALPHA, 0.00f).setDuration(195));
            }

            first.playSequentially(stageOne);

            first.start();

            if (sharingLabel != null)
            {
                sharingLabel.setVisibility(View.GONE);
            }
            // Recording begins only when this set ends, and only if a controller still exists at
            // that moment.
            AnimatorSet full = shutterButton.showRecordingState(true);

            full.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(android.animation.Animator a)
                {
                    if (cameraController != null)
                    {
                        cameraController.startRecording();
                    }
                }
            });
        }
    }

    /**
     * Goes through every adapter item and unlocks each geo mask that is still locked and whose
     * area contains the location. Entries without a mask are skipped. This lets one fresh location
     * fix unlock every geo mask valid at that spot.
     */
    private void unlockGeoMasksAt(Location location)
    {
        MasksRepository repository = MasksRepository.getInstance();
        for (MaskCatalogEntry item : maskAdapter.getItems())
        {
            Mask mask = item.getMask();
            if (mask != null && mask.isGeoMask() && !repository.isGeoUnlocked(mask) && mask.getGeoArea().contains(location))
            {
                repository.unlockGeo(mask);
            }
        }
    }

    /**
     * Sets the text at once, then drops any queued show and hide so that quick mask switches
     * cannot leave old timings behind. With delay 600 the name shows at 600 ms and hides at 3600
     * ms.
     */
    private void showMaskHint(Mask mask, long delay)
    {
        maskNameText.setText(mask.getHint());
        messageHandler.removeMessages(MESSAGE_SHOW_MASK_NAME);
        messageHandler.removeMessages(MESSAGE_HIDE_MASK_NAME);
        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, MESSAGE_SHOW_MASK_NAME), delay);
        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, MESSAGE_HIDE_MASK_NAME), delay + MASK_NAME_HIDE_DELAY);
    }

    // Sends the camera screen statistics once per camera session
    private void reportCameraAction(String action)
    {
        // Only the first action of a session is reported. For example, a double tap after a photo
        // tap within the same session sends nothing more, until closeEditor clears the flag.
        if (!cameraOptionsState.isActionPending())
        {
            cameraOptionsState.markActionPending();
            Analytics.Event event = Analytics.create("stories_camera_screen");
            event.put("action", action);
            // Stays an empty array when no feature flag is set.
            JSONArray facts = new JSONArray();
            if (cameraOptionsState.isGalleryUsed())
            {
                facts.put("use_gallery");
            }
            if (cameraOptionsState.isSettingsUsed())
            {
                facts.put("use_settings");
            }
            if (cameraOptionsState.isMasksUsed())
            {
                facts.put("use_masks");
            }
            event.put("action_facts", facts);
            event.send();
        }
    }

    /**
     * Shows the server's new-mask count on the badge. Errors are swallowed, so the badge keeps its
     * last state.
     */
    private void checkNewMasks()
    {
        track(new HasNewMasksRequest().toObservable().subscribe(new Consumer<Integer>()
        {
            @Override
            public void accept(Integer count) throws Exception
            {
                setNewMasksBadge(count);
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable) throws Exception
            {
            }
        }));
    }

    /**
     * Does nothing unless a recording is running on an existing controller.
     */
    private void stopVideoRecording()
    {
        if (isRecording() && cameraController != null)
        {
            cameraController.stopRecording();
        }
    }

    /**
     * Uses the same guard as video. captureInProgress is set only when a controller exists; the
     * resulting bitmap arrives through onPictureTaken.
     */
    private void takePicture()
    {
        if (!busyState.isPending() && isEditorHidden())
        {
            busyState.schedule();
            if (cameraController != null)
            {
                cameraController.takePicture();
                captureInProgress = true;
            }
        }
    }

    /**
     * Builds fresh params from the current state on every call: the last location, the selected
     * mask's full and section ids, the story entry, and the camera type. The BACK mode maps to
     * BACK and any other mode to FRONT. Text sticker stats are added when an editor exists, and
     * the sharing info is added even when null. onDone calls this before creating its editor, so
     * those params carry no sticker stats.
     */
    private StoryUploadParams buildUploadParams()
    {
        // Read once into a local because the field is volatile.
        Location location = lastLocation;
        StoryUploadParams uploadParams = new StoryUploadParams();
        if (location != null) {
            uploadParams.setLocation(location);
        }

        if (maskAdapter.getSelectedMask() != null) {
            uploadParams.setMaskId(maskAdapter.getSelectedMask().getFullId());
            uploadParams.setMaskSectionId(maskAdapter.getSelectedMask().getSectionId());
        }

        if (storyEntry != null) {
            uploadParams.setStoryEntry(storyEntry);
        }

        if (cameraController != null) {
            if (cameraController.getCurrentMode() == CameraObject.CameraMode.BACK) {
                uploadParams.setCameraType(StoryUploadParams.CameraType.BACK);
            }
            else {
                uploadParams.setCameraType(StoryUploadParams.CameraType.FRONT);
            }
        }

        if (editor != null) {
            uploadParams.setStatContainer(new StoryStatContainer(editor.getTextStickerStats()));
        }

        uploadParams.setSharingInfo(sharingInfo);
        return uploadParams;
    }

    /**
     * Queues at most one reload message; repeated calls before it is handled add nothing.
     */
    private void requestMaskReload()
    {
        if (!messageHandler.hasMessages(MESSAGE_RELOAD_MASKS))
        {
            messageHandler.sendMessage(Message.obtain(messageHandler, MESSAGE_RELOAD_MASKS));
        }
    }

    private boolean isMasksPanelVisible()
    {
        return masksView != null && masksView.getVisibility() == View.VISIBLE;
    }

    /**
     * Removes the pendingAction callback and pauses the camera preview. onDone and onPictureTaken
     * call it once both the shutter animation and the picture are finished.
     */
    final void cancelPendingAction()
    {
        Runnable pending = pendingAction;
        mainHandler.removeCallbacks(pending);
        if (cameraController != null)
        {
            cameraController.pausePreview();
        }
    }

    /**
     * True when the hosting activity was started for a result. In that case the finished story is
     * returned to the caller instead of being uploaded or shared.
     */
    private boolean isCalledForResult()
    {
        return getActivity().getCallingActivity() != null;
    }

    /**
     * When disabled, the listener's onTouch consumes every event without acting on it.
     */
    private void setCameraButtonEnabled(boolean enabled)
    {
        if (gestureDetector != null)
        {
            gestureDetector.setTouchEnabled(enabled);
        }
    }

    /**
     * A count of zero or less hides the badge; larger counts are formatted through
     * StoryUtils.formatCounter.
     */
    final void setNewMasksBadge(int count)
    {
        if (count > 0)
        {
            newMasksBadge.setText(StoryUtils.formatCounter(count));
            newMasksBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            newMasksBadge.setVisibility(View.GONE);
        }
    }

    private void setSelectedMask(Mask mask)
    {
        maskAdapter.setSelectedMask(mask);
    }

    private Activity getActivity()
    {
        return ContextUtils.toActivity(getContext());
    }

    /**
     * True when replying to a story that allows replies; uploads then go straight to that story's
     * author.
     */
    private boolean isStoryEntryPublishable()
    {
        return storyEntry != null && storyEntry.getStory().canReply;
    }

    private boolean hasCameraIndex()
    {
        return cameraIndex != -1;
    }

    /**
     * A null encoder result simply leaves out the extra; shareImage below does the same for a null
     * file.
     */
    private void shareVideo(StoriesVideoEncoder.Parameters videoOut, boolean closeCamera)
    {
        Intent intent = new Intent(getContext(), ShareStoryActivity.class);

        if (videoOut != null)
        {
            intent.putExtra("story_encoder_params", videoOut);
        }
        startShareActivity(intent, closeCamera);
    }

    private void shareImage(File imageOut, boolean closeCamera)
    {
        Intent intent = new Intent(getContext(), ShareStoryActivity.class);

        if (imageOut != null)
        {
            intent.putExtra("image_file", imageOut);
        }
        startShareActivity(intent, closeCamera);
    }

    /**
     * Adds the upload params, publisher id and the instant flag, then starts the share screen with
     * request code 2.
     */
    private void startShareActivity(Intent intent, boolean closeCamera)
    {
        intent.putExtra("story_upload_param", buildUploadParams());
        intent.putExtra("publish_from_id", publishFromId);
        intent.putExtra("instant", closeCamera);
        ((Activity)getContext()).startActivityForResult(intent, 2);
    }

    /**
     * Resets the session state right away: the stats flag, disabled controls, a mask panel reload,
     * index and time set to -1, permission state and the mask tracker. It then plays the editor
     * hide animation, followed by a 195 ms fade-in of the camera controls. The editor is removed,
     * nulled and the controls re-enabled only after the whole sequence, so taps during the
     * animation are ignored.
     */
    private void closeEditor(final Runnable after)
    {
        // Lets the first action of the next session be reported.
        cameraOptionsState.clearActionPending();
        editor.setEditorTouch(false);
        setControlsEnabled(false, false, false);
        refreshMaskPanel();
        selectedIndex = -1;
        lastActionTime = -1;
        // Clears the permission controller's state before the next session.
        permissionManager.reset();
        maskController.onEditorClosed();
        AnimatorSet hideEditorAnimator = editor.createHideAnimator();

        hideEditorAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(android.animation.Animator animation)
            {
                // When the editor hide ends, each control's visibility is set again from what is
                // available now: the front camera, camera switching, masks and sharing info.
                AnimUtils.showViews(galleryButton, flashButton);
                if (CameraHolder.getInstance().isFrontCameraAvailable())
                {
                    AnimUtils.showViews(frontCameraButton);
                }
                else
                {
                    AnimUtils.hideViews(frontCameraButton);
                }

                if (isCameraSwitchAvailable)
                {
                    AnimUtils.showViews(flipCameraButton);
                }
                else
                {
                    AnimUtils.hideViews(flipCameraButton);
                }

                if (areMasksAvailable())
                {
                    AnimUtils.showViews(controlsContainer);
                }
                else
                {
                    AnimUtils.hideViews(controlsContainer);
                }

                if (sharingInfo != null)
                {
                    AnimUtils.showViews(sharingLabel);
                }
                else
                {
                    AnimUtils.hideViews(sharingLabel);
                }

                AnimUtils.showViews(effectsPanel);

                // Reopens the masks panel only if it was open at capture time and masks can still
                // be used. The flag is then cleared, so a later close does not reopen it again.
                if (masksWereVisible)
                {
                    if (MasksRepository.getInstance().canUseMasks())
                    {
                        masksButtonIcon.setImageResource(R.drawable.ic_mask_on_48);
                        masksPanelIndicator.show();
                    }
                }
                masksWereVisible = false;
            }
        });

        AnimatorSet showViewsAnimator = new AnimatorSet();
        showViewsAnimator.playTogether(
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(galleryButton, View.ALPHA, 1.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(flipCameraButton, View.ALPHA, 1.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(flashButton, View.ALPHA, 1.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(frontCameraButton, View.ALPHA, 1.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(effectsPanel, View.ALPHA, 1.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(controlsContainer, View.ALPHA, 1.f).setDuration(195))
        );
        if (sharingLabel != null)
        {
            showViewsAnimator.play(AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(sharingLabel, View.ALPHA, 1.f).setDuration(195)));
        }

        AnimatorSet animator = new AnimatorSet();
        animator.playSequentially(hideEditorAnimator, showViewsAnimator);
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(android.animation.Animator a)
            {
                // If the editor is already null, nothing below runs, including the after callback.
                if (editor == null)
                {
                    return;
                }

                editor.setAnimationInProcess(false);
                // after runs before the editor views are removed and the field is nulled, so it
                // can still reach the editor.
                if (after != null)
                {
                    after.run();
                }

                editorContainer.removeAllViews();
                editorContainer.setVisibility(View.VISIBLE);
                editor.onEditorHidden();
                editor = null;

                // Camera controls come back only here, after the editor is gone.
                setControlsEnabled(true, false, false);
                reloadGalleryPreview();
                enableTouchHandling();
            }

            @Override
            public void onAnimationStart(android.animation.Animator a)
            {
                if (editor != null)
                {
                    editor.setAnimationInProcess(true);
                }
            }
        });
        animator.start();
        // The shutter is switched back to its capture look while the animation runs.
        shutterButton.showCaptureState(true);

        // Fullscreen is cleared only when the context is an Activity other than
        // CreateStoryActivity.
        Context context = getContext();
        if (context instanceof Activity)
        {
            if (!(context instanceof CreateStoryActivity))
            {
                Window window = ((Activity)getContext()).getWindow();
                if (window != null)
                {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    /**
     * Takes the cover of the first filtered album as the selected media and loads a very small
     * thumbnail. When there is no usable cover, the preview turns INVISIBLE, which keeps its
     * layout space. The selection is cleared only when clearSelection is true.
     */
    private void updateGalleryPreview(ArrayList<AlbumEntry> entries, boolean clearSelection)
    {
        ArrayList<AlbumEntry> filteredMedia = StoryUtils.filterAlbums(entries);
        if (filteredMedia.size() > 0 && filteredMedia.get(0) != null && filteredMedia.get(0).getCover() != null)
        {
            selectedMedia = filteredMedia.get(0).getCover();
            lastGalleryPreview.load(selectedMedia.path, ImageSize.VERY_SMALL);
            lastGalleryPreview.setVisibility(View.VISIBLE);
            lastGalleryContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            lastGalleryPreview.setVisibility(View.INVISIBLE);
            lastGalleryContainer.setVisibility(View.INVISIBLE);

            if (clearSelection)
            {
                selectedMedia = null;
            }
        }
    }

    /**
     * Cancels both queued name messages and any running animation. fast=true animates the hide.
     * fast=false drops the text to GONE with alpha 0 right away, so a later show starts from
     * transparent.
     */
    private void hideMaskName(boolean fast)
    {
        messageHandler.removeMessages(MESSAGE_SHOW_MASK_NAME);
        messageHandler.removeMessages(MESSAGE_HIDE_MASK_NAME);

        maskNameIndicator.cancel();
        if (fast)
        {
            maskNameIndicator.hide(true);
        }
        else
        {
            maskNameText.setVisibility(View.GONE);
            maskNameText.setAlpha(0f);
        }
    }

    /**
     * The first argument drives every camera-mode button and is stored in controlsEnabled. The
     * shutter and gallery are also enabled when the second argument is true. The second and third
     * arguments reach the editor only while it is open. With (false, true, false), as in onDone,
     * the shutter and gallery work but flash and flip do not.
     */
    private void setControlsEnabled(boolean stub, boolean controlsEnabled, boolean camera)
    {
        this.controlsEnabled = stub;
        shutterButton.setEnabled(stub || controlsEnabled);
        galleryButton.setEnabled(stub || controlsEnabled);
        flashButton.setEnabled(stub);
        flipCameraButton.setEnabled(stub);
        flipCameraButton.setClickable(stub);
        frontCameraButton.setEnabled(stub);
        frontCameraButton.setClickable(stub);
        lastGalleryPreview.setEnabled(stub);
        lastGalleryPreview.setClickable(stub);


        if (isEditorOpen())
        {
            editor.setControlsEnabled(controlsEnabled, camera);
        }
        // Touch handling is switched on whatever the arguments are.
        setCameraButtonEnabled(true);
    }

    /**
     * Replaces any queued HIDE_PROGRESS with one at the new delay; a delay of 0 runs on the next
     * handler turn.
     */
    private void scheduleDelayedMessage(long delay)
    {
        messageHandler.removeMessages(MESSAGE_HIDE_PROGRESS);
        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, MESSAGE_HIDE_PROGRESS), delay);
    }

    /**
     * Применение маски
     */
    private void applyMask(final int position, final Mask mask)
    {
        // Ends the tracker session for the previous mask. A running download is then cancelled and
        // reported against the mask that is still selected, which is the old one, because
        // setSelectedMask only runs further down.
        maskController.endSession();
        if (downloadSubscription != null)
        {
            maskController.onDownloadCancelled(maskAdapter.getSelectedMask());
            downloadSubscription.dispose();
            downloadSubscription = null;
        }
        
        // A default hide after 500 ms. Progress updates from a real download remove it, so it
        // fires only if no progress arrives.
        scheduleDelayedMessage(500);

        hideMaskName(true);

        // The mask is marked as selected before its download finishes; the failure path sets the
        // selection back to null.
        setSelectedMask(mask);
        if (mask != null)
        {
            // Starts the ring at a small non-zero value so it shows from the first frame.
            maskProgressView.setProgressNoAnim(.01f);
            // True when the mask still has to be downloaded. Only then are the loading indicator
            // and author info shown, and the progress held for at least
            // MASK_PROGRESS_DISMISS_DELAY.
            final boolean selectable = MasksRepository.getInstance().isDownloadRequired(mask);
            if (selectable)
            {
                hideMaskName(false);
                // Drops any queued reload so the list is not reloaded while the download starts.
                messageHandler.removeMessages(MESSAGE_RELOAD_MASKS);
                maskLoadingIndicator.show();

                if (mask != null && mask.hasAuthor())
                {
                    maskAuthorImage.load(mask.getAuthorPhoto());
                    maskAuthorText.setText(getContext().getString(R.string.masks_author, mask.getAuthorName()));
                    maskInfoView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            new WebPages.WebPageBuilder(mask.getAuthorLink()).start(getContext());
                        }
                    });
                    hideMaskName(false);
                    messageHandler.removeMessages(MESSAGE_HIDE_PROGRESS);
                    maskInfoIndicator.show();
                }
                else
                {
                    // Clears the author views so that a previous mask's author is not left
                    // showing.
                    maskAuthorImage.setController(null);
                    maskAuthorText.setText("");
                    maskInfoView.setOnClickListener(null);
                }
            }

            // Used below to work out how long the progress has been visible.
            final long startTime = SystemClock.elapsedRealtime();
            
            // The stream emits progress items; the item marked done carries the downloaded file.
            downloadSubscription = track(MasksRepository.getInstance().downloadMask(mask)
                    .doOnComplete(new Action()
                    {
                        @Override
                        public void run() throws Exception
                        {
                            downloadSubscription = null;
                            requestMaskReload();
                            scheduleDelayedMessage(0);
                        }
                    })
                    .subscribe(new Consumer<RxFileDownloader.Progress>()
                    {
                        @Override
                        public void accept(RxFileDownloader.Progress result) throws Exception
                        {
                            if (result.isDone())
                            {
                                maskController.onDownloadCompleted(mask);

                                // A freshly downloaded mask reloads the panel. An already-present
                                // mask is checked for a newer version instead.
                                if (selectable)
                                {
                                    refreshMaskPanel();
                                }
                                else
                                {
                                    observeMaskChanges(mask);
                                }

                                long finishTime = SystemClock.elapsedRealtime();

                                refreshMaskList();
                                requestMaskReload();
                                long delay = 0;
                                // For masks that needed downloading, the progress stays up for at
                                // least two seconds. An elapsed time of 500 ms gives a delay of
                                // 1500 ms, and 2500 ms gives 0. Other masks keep a delay of 0 and
                                // post nothing here.
                                if (selectable)
                                {
                                    long elapsed = finishTime - startTime;
                                    if (elapsed < MASK_PROGRESS_DISMISS_DELAY)
                                    {
                                        delay = MASK_PROGRESS_DISMISS_DELAY - elapsed;
                                    }
                                    scheduleDelayedMessage(delay);
                                }

                                // The hint follows the progress. With a delay of 1500 it shows at
                                // 2100 ms and hides at 5100 ms.
                                if (mask.hasHint())
                                {
                                    showMaskHint(mask, delay + MASK_NAME_SHOW_DELAY);
                                }

                                // The mask file goes to the camera by file name, and the tracker
                                // records the position, only when a controller exists.
                                if (cameraController != null)
                                {
                                    maskController.onMaskApplied(position, mask.getId());
                                    cameraController.applyMask(result.file.getName());
                                }
                                downloadSubscription = null;
                            }
                            else
                            {
                                // Each progress update cancels the pending hide so the ring stays
                                // during the download.
                                maskProgressView.setProgress(result.value);
                                messageHandler.removeMessages(MESSAGE_HIDE_PROGRESS);
                            }
                        }
                    },  new Consumer<Throwable>()
                    {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            // On failure the selection is reset, the camera's mask is cleared, the
                            // progress is hidden and the list is reloaded and redrawn. The toast
                            // shows the out-of-space message when AppStorage.hasFreeSpace(32768L)
                            // is false, and the generic mask error otherwise.
                            maskController.onDownloadFailed(mask);
                            downloadSubscription = null;
                            setSelectedMask(null);
                            if (cameraController != null)
                            {
                                cameraController.applyMask(null);
                            }
                            scheduleDelayedMessage(0);
                            requestMaskReload();
                            maskAdapter.notifyDataSetChanged();

                            ToastUtils.show(!AppStorage.hasFreeSpace(32768L) ? R.string.music_player_download_error_out_of_space : R.string.masks_mask_error);
                        }
                    }));
        }
        else
        {
            // Choosing no mask hides the progress at once and removes the mask from the camera.
            scheduleDelayedMessage(0);
            if (cameraController != null)
            {
                cameraController.applyMask(null);
            }
        }
    }

    /**
     * Switches the icon to off. With animation, the panel reloads once the hide ends; without it,
     * the view goes GONE and reloads at once.
     */
    private void closeMasksPanel(boolean animate)
    {
        masksButtonIcon.setImageResource(R.drawable.ic_mask_off_48);
        if (animate)
        {
            masksPanelIndicator.hide(true, new Runnable()
            {
                @Override
                public void run()
                {
                    refreshMaskPanel();
                }
            });
        }
        else
        {
            masksView.setVisibility(View.GONE);
            refreshMaskPanel();
        }
    }

    @Override
    public void onExit()
    {
        // Closes the editor with no follow-up action.
        closeEditor(null);
    }

    /**
     * Fades the shutter, gallery and parent to full alpha over 195 ms. The two buttons are enabled
     * only when the fade ends, so they cannot be tapped halfway through.
     */
    @Override
    public AnimatorSet getShowAnimation()
    {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator oa1 = ObjectAnimator.ofFloat(shutterButton, View.ALPHA, 1);
        Animator oa2 = ObjectAnimator.ofFloat(galleryButton, View.ALPHA, 1);
        Animator oa3 = ObjectAnimator.ofFloat(parentView, View.ALPHA, 1);
        animatorSet.playTogether(oa1, oa2, oa3);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(android.animation.Animator animation)
            {
                shutterButton.setEnabled(true);
                galleryButton.setEnabled(true);
            }
        });
        animatorSet.setInterpolator(AnimUtils.decelerateInterpolator);
        animatorSet.setDuration(195);
        return animatorSet;
    }

    /**
     * The reverse of getShowAnimation: fades to 0 and disables the buttons at the end.
     */
    @Override
    public AnimatorSet getHideAnimation()
    {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator oa1 = ObjectAnimator.ofFloat(shutterButton, View.ALPHA, 0);
        Animator oa2 = ObjectAnimator.ofFloat(galleryButton, View.ALPHA, 0);
        Animator oa3 = ObjectAnimator.ofFloat(parentView, View.ALPHA, 0);
        animatorSet.playTogether(oa1, oa2, oa3);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(android.animation.Animator animation)
            {
                shutterButton.setEnabled(false);
                galleryButton.setEnabled(false);
            }
        });
        animatorSet.setInterpolator(AnimUtils.decelerateInterpolator);
        animatorSet.setDuration(195);
        return animatorSet;
    }

    /**
     * Makes the shutter visible first, then moves it up by offset from its current translation
     * while fading the gallery and parent in over 112 ms. The buttons are enabled only at the end.
     */
    @Override
    public AnimatorSet createSlideInAnimation(float offset, long duration, TimeInterpolator interpolator)
    {
        shutterButton.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        Animator oa1 = ObjectAnimator.ofFloat(shutterButton, View.TRANSLATION_Y, shutterButton.getTranslationY() - offset);
        Animator oa2 = ObjectAnimator.ofFloat(galleryButton, View.ALPHA, 1);
        Animator oa3 = ObjectAnimator.ofFloat(parentView, View.ALPHA, 1);
        animatorSet.playTogether(oa1, oa2, oa3);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(android.animation.Animator animation)
            {
                shutterButton.setEnabled(true);
                galleryButton.setEnabled(true);
            }
        });
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(112);
        return animatorSet;
    }

    @Override
    public void onDone()
    {
        // The field is assigned before any animation because createShowAnimator and isEditorOpen
        // depend on it.
        PhotoStoryEditorView photoEditor = new PhotoStoryEditorView(getContext(), this, buildUploadParams(), cameraIndex);
        editor = photoEditor;
        editor.setCameraSource(cameraIndex, sourceTag);
        editorContainer.setVisibility(View.VISIBLE);
        editorContainer.addView(photoEditor);
        maskController.onEditorOpened();
        // Editor prefetching runs only when publishFromId is 0 and StoriesController allows
        // prefetching.
        if (publishFromId == 0 && StoriesController.isPrefetchEnabled())
        {
            StoryPrefetcher.Editor.prefetch();
        }
        // Controls stay disabled until the shutter's editor-state animation ends.
        setControlsEnabled(false, false, false);
        closeMasksPanel(true);
        maskInfoIndicator.hide(true);
        maskNameIndicator.hide(true);

        // The parent is restored to full alpha while the camera controls fade out. The editor's
        // show animation plays after that, and the controls are then hidden outright.
        AnimatorSet hideViewsAnimator = new AnimatorSet();
        hideViewsAnimator.playTogether(
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(parentView, View.ALPHA, 1.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(galleryButton, View.ALPHA, 0.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(flipCameraButton, View.ALPHA, 0.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(flashButton, View.ALPHA, 0.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(frontCameraButton, View.ALPHA, 0.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(effectsPanel, View.ALPHA, 0.f).setDuration(195)),
                AnimUtils.withFastOutSlowIn(ObjectAnimator.ofFloat(controlsContainer, View.ALPHA, 0.f).setDuration(195))
        );
        if (sharingLabel != null)
        {
            hideViewsAnimator.play(ObjectAnimator.ofFloat(sharingLabel, View.ALPHA, 0.f).setDuration(195));
        }
        hideViewsAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(android.animation.Animator animation)
            {
                AnimUtils.hideViews(galleryButton, flipCameraButton, flashButton, frontCameraButton, effectsPanel,
                        controlsContainer, sharingLabel);
            }
        });

        AnimatorSet showEditorAnimator = new AnimatorSet();
        showEditorAnimator.playTogether(editor.createShowAnimator(hideViewsAnimator));

        AnimatorSet animator = new AnimatorSet();
        animator.playSequentially(hideViewsAnimator, showEditorAnimator);
        animator.start();

        // The first argument tells the shutter whether a camera index is set.
        AnimatorSet shutterAnimator = shutterButton.showEditorState(cameraIndex != -1, true);
        if (shutterAnimator != null)
        {
            shutterAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(android.animation.Animator animation)
                {
                    // Cleared before the check, so the check depends only on captureInProgress:
                    // the preview pauses here only if onPictureTaken already ran, and otherwise
                    // onPictureTaken pauses it.
                    waitingForAnimation = false;
                    setControlsEnabled(false, true, false);
                    if (!waitingForAnimation && !captureInProgress)
                    {
                        cancelPendingAction();
                    }
                }
            });
            // Stays true until the shutter animation's end listener clears it.
            waitingForAnimation = true;
        }
        else
        {
            // Without a shutter animation there is nothing to wait for, so the preview pauses and
            // the editor controls are enabled immediately.
            cancelPendingAction();
            setControlsEnabled(false, true, false);
        }

        // The editor runs fullscreen; closeEditor and finish clear the flag again.
        if (getContext() instanceof Activity)
        {
            Window window = ((Activity)getContext()).getWindow();
            if (window != null)
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onMaskClick(final int position, Mask mask)
    {
        // Taps are ignored entirely while masks cannot be used.
        if (!MasksRepository.getInstance().canUseMasks())
        {
            return;
        }

        final MasksRepository repository = MasksRepository.getInstance();
        Mask selectedMask;
        // A tap on the selected mask, by reference or equals, ends the session and deselects. With
        // A selected: tapping A gives null, tapping B gives B, and tapping null gives null, though
        // without the endSession call here.
        if (mask != maskAdapter.getSelectedMask() && (mask == null || !mask.equals(maskAdapter.getSelectedMask())))
        {
            selectedMask = mask;
        }
        else
        {
            maskController.endSession();
            selectedMask = null;
        }

        // The new-mark is cleared in the background, then the badge count and the panel are
        // refreshed; errors are ignored.
        if (selectedMask != null && selectedMask.isNew())
        {
            MasksRepository.getInstance().clearNewFlag(selectedMask).subscribe(new Consumer<Object>()
            {
                @Override
                public void accept(Object result) throws Exception
                {
                    checkNewMasks();
                    refreshMaskPanel();
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                }
            });
        }

        // A mask with a disclaimer only shows the dialog and returns, so this tap does not apply
        // the mask. With a link there are more-info and cancel buttons; without one there is a
        // single OK button.
        if (selectedMask != null && selectedMask.hasDisclaimer())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            if (selectedMask.getDisclaimer().hasTitle())
            {
                builder.setTitle(selectedMask.getDisclaimer().getTitle());
            }
            builder.setMessage(selectedMask.getDisclaimer().getMessage());
            if (selectedMask.getDisclaimer().hasLink())
            {
                final String link = selectedMask.getDisclaimer().getLink();
                builder.setPositiveButton(getContext().getString(R.string.masks_more_info).toUpperCase(),
                        new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new WebPages.WebPageBuilder(link).start(getContext());
                    }
                });
                builder.setNegativeButton(getContext().getString(R.string.cancel).toUpperCase(),
                        new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
            }
            else
            {
                builder.setPositiveButton(getContext().getString(R.string.ok).toUpperCase(),
                        new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
            }
            builder.show();
            return;
        }

        // Applying a locked geo mask needs location permission, location services turned on, and a
        // fresh fix inside the mask's area.
        if (selectedMask != null && selectedMask.isGeoMask() && !repository.isGeoUnlocked(selectedMask))
        {
            // When this returns false, the tap ends here without applying anything.
            if (!PermissionHelper.INSTANCE.requestPermissionsWithCallbacks((Activity)getContext(),
                    PermissionHelper.INSTANCE.getLocationPermissions(), R.string.permissions_location,
                    R.string.permissions_location, null, null))
            {
                return;
            }
            if (!LocationHelper.INSTANCE.isLocationEnabled(getContext()))
            {
                LocationHelper.INSTANCE.showLocationDisabledDialog(getContext());
                return;
            }

            // The dialog is indeterminate and can be cancelled by the user.
            final ProgressDialog progressDialog = ProgressDialog.show(getContext(),
                    getContext().getString(R.string.mask_need_geo_location_info_title), null, true, true);
            final Mask geoMask = selectedMask;
            // The filter drops a fix that arrives after the dialog is gone, such as after the user
            // cancels it, so a late fix cannot apply the mask.
            track(LocationHelper.INSTANCE.getLocationFresh(getContext()).filter(new Predicate<Location>()
            {
                @Override
                public boolean test(Location location) throws Exception
                {
                    return progressDialog != null && progressDialog.isShowing();
                }
            }).subscribe(new Consumer<Location>()
            {
                @Override
                public void accept(Location location) throws Exception
                {
                    // Inside the area, the tapped mask is unlocked, along with every other geo
                    // mask valid at this spot, and then applied. Outside it, or with no area or
                    // location, a wrong-location dialog is shown. Either way the progress dialog
                    // is dismissed.
                    if (location != null && geoMask.getGeoArea() != null && geoMask.getGeoArea().contains(location))
                    {
                        repository.unlockGeo(geoMask);
                        unlockGeoMasksAt(location);
                        applyMask(position, geoMask);
                    }
                    else
                    {
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.mask_wrong_location)
                                .setPositiveButton(getContext().getString(R.string.ok).toUpperCase(), null)
                                .show();
                    }
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable throwable) throws Exception
                {
                    ToastUtils.show(R.string.error);
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                }
            }));
            return;
        }

        applyMask(position, selectedMask);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions)
    {
        // All three permission callbacks are forwarded unchanged to permissionManager.
        permissionManager.onPermissionsDenied(requestCode, permissions);
    }

    @Override
    public void onPictureTaken(final Bitmap imageBitmap, byte[] originalBytes)
    {
        // Cleared first, so the check below depends only on waitingForAnimation.
        captureInProgress = false;
        if (imageBitmap != null)
        {
            // Captured again here, so closeEditor reopens the masks panel only if it is open at
            // this point.
            masksWereVisible = isMasksPanelVisible();
            if (editor instanceof PhotoStoryEditorView)
            {
                ((PhotoStoryEditorView)editor).setBitmap(imageBitmap);
            }
            // Pauses the preview only if the shutter animation from onDone has already ended;
            // otherwise that animation's listener does it.
            if (!waitingForAnimation && !captureInProgress)
            {
                cancelPendingAction();
            }
        }
        else
        {
            // A null bitmap closes the editor that onDone already opened and shows
            // an error.
            L.e("Camera returned null imageBitmap");
            closeEditor(null);
            ToastUtils.show(R.string.error);
        }
    }

    /**
     * Fetches the repository's copy of the mask and reloads the panel only when its version is
     * higher. Local version 3 and fetched version 4 reload; equal versions do nothing. A null
     * observable or an error changes nothing.
     */
    public final void observeMaskChanges(final Mask mask)
    {
        Observable<Mask> update = MasksRepository.getInstance().fetchMask(mask);
        if (update != null)
        {
            track(update.subscribe(new Consumer<Mask>()
            {
                @Override
                public void accept(Mask result) throws Exception
                {
                    if (result.getVersion() > mask.getVersion())
                    {
                        refreshMaskPanel();
                    }
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(Throwable t) throws Exception
                {
                }
            }));
        }
    }

    @Override
    public void startVideoUpload(StoriesVideoEncoder.Parameters videoOut, StoryUploadParams params, boolean shouldCloseCamera)
    {
        // There are three outcomes. A caller waiting for a result gets a PendingStoryAttachment
        // with RESULT_OK. A publishable story reply is uploaded with its author as the only
        // receiver. Anything else opens the share screen. The upload params are rebuilt here by
        // buildUploadParams.
        if (isCalledForResult())
        {
            Activity activity = getActivity();
            StoryUploadParams uploadParams = buildUploadParams();
            Intent result = new Intent();
            result.putExtra("story", new PendingStoryAttachment(videoOut, uploadParams));
            activity.setResult(Activity.RESULT_OK, result);
            finish(true);
        }
        else
        {
            if (isStoryEntryPublishable())
            {
                StoryUploadParams uploadParams = buildUploadParams();
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(storyEntry.getAuthor().getId());
                uploadParams.setReceiverIds(ids);

                StoriesController.uploadVideoStory(videoOut, uploadParams);
                finish(true);
            }
            else
            {
                // When a camera index is set, the share screen always gets instant=true; otherwise
                // the editor's choice is used.
                if (hasCameraIndex())
                {
                    shareVideo(videoOut, true);
                }
                else
                {
                    shareVideo(videoOut, shouldCloseCamera);
                }
            }
        }
    }

    @Override
    public void startPhotoUpload(File file, StoryUploadParams params, boolean shouldCloseCamera)
    {
        // Follows startVideoUpload step by step, with an image file instead of encoder parameters.
        if (isCalledForResult())
        {
            Activity activity = getActivity();
            StoryUploadParams uploadParams = buildUploadParams();
            Intent result = new Intent();
            result.putExtra("story", new PendingStoryAttachment(file, uploadParams));
            activity.setResult(Activity.RESULT_OK, result);
            finish(true);
        }
        else
        {
            if (isStoryEntryPublishable())
            {
                StoryUploadParams uploadParams = buildUploadParams();
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(storyEntry.getAuthor().getId());
                uploadParams.setReceiverIds(ids);

                StoriesController.uploadPhotoStory(file, uploadParams);
                finish(true);
            }
            else
            {
                if (hasCameraIndex())
                {
                    shareImage(file, true);
                }
                else
                {
                    shareImage(file, shouldCloseCamera);
                }
            }
        }
    }

    @Override
    public AnimatorSet createSlideOutAnimation(float offset, long duration, TimeInterpolator interpolator)
    {
        // The reverse of the slide-in: moves the shutter down by offset and fades the gallery and
        // parent out over 112 ms. At the end it hides the shutter as INVISIBLE and disables both
        // buttons.
        AnimatorSet animatorSet = new AnimatorSet();
        Animator oa1 = ObjectAnimator.ofFloat(shutterButton, View.TRANSLATION_Y, offset + shutterButton.getTranslationY());
        Animator oa2 = ObjectAnimator.ofFloat(galleryButton, View.ALPHA, 0);
        Animator oa3 = ObjectAnimator.ofFloat(parentView, View.ALPHA, 0);
        animatorSet.playTogether(oa1, oa2, oa3);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(android.animation.Animator animation)
            {
                shutterButton.setVisibility(View.INVISIBLE);
                shutterButton.setEnabled(false);
                galleryButton.setEnabled(false);
            }
        });
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(112);
        return animatorSet;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions)
    {
        permissionManager.onPermissionsGranted(requestCode, permissions);
    }

    public final boolean isEditorHidden()
    {
        return editor == null;
    }

    @Override
    public void updateFlipCameraButton()
    {
        // Switching is offered only when the hardware supports it, the adapter exists and no mask
        // is selected. With a mask applied, the button is GONE.
        isCameraSwitchAvailable =
            CameraHolder.getInstance().isCameraSwitchSupported() &&
            maskAdapter != null &&
            maskAdapter.getSelectedMask() == null;
        if (isCameraSwitchAvailable)
        {
            flipCameraButton.setVisibility(View.VISIBLE);
        }
        else
        {
            flipCameraButton.setVisibility(View.GONE);
        }
    }

    public final boolean isEditorOpen()
    {
        return editor != null;
    }

    public final void enableTouchHandling()
    {
        // Called by the one-second runnable after a shutter press and when closeEditor finishes.
        touchDelayPassed = true;
    }

    public void finish(boolean success)
    {
        // The listener is told first; the fullscreen flag is cleared afterwards, and only when the
        // context is an Activity.
        if (finishListener != null)
        {
            finishListener.onFinish(success);
        }
        
        Context context = getContext();
        if (context instanceof Activity)
        {
            Window window = ((Activity)getContext()).getWindow();
            if (window != null)
            {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Redraws the current adapter items without loading new data.
     */
    public final void refreshMaskList()
    {
        maskAdapter.notifyDataSetChanged();
    }

    public final void refreshMaskPanel()
    {
        // Reloads the mask data through the pagination helper.
        maskListController.reload();
    }

    public final boolean isRecording()
    {
        // False when there is no controller.
        return cameraController != null && cameraController.isRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setPublishFromId(int publishFromId)
    {
        this.publishFromId = publishFromId;
    }

    public interface FinishListener
    {
        void onFinish(boolean success);
    }

    /**
     * Turns touches on the shutter into camera actions. A tap takes a photo, stops a running
     * recording, starts a one-second loop clip, or saves the editor. A long press or double tap
     * starts video. Dragging upward while recording zooms. onTouch filters and tracks raw events,
     * while the other callbacks are GestureDetector's.
     */
    private final class CameraGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener
    {
        /**
         * Set by onLongPress and cleared on up or cancel; releasing after a long press stops the
         * recording.
         */
        boolean                                longPressed;
        StoryCameraFragment                    owner;

        /**
         * zoomScale divides finger travel into zoom units; zoomDeadzone is the upward travel
         * needed before zoom starts.
         */
        private float                          zoomScale;
        private float                          zoomDeadzone;
        private boolean                        touchEnabled;
        /**
         * pressStartY is the y of the down event; lastTouchY is the y of the previous event.
         */
        private float                          pressStartY;
        private float                          lastTouchY;

        public final void setTouchEnabled(boolean enabled)
        {
            this.touchEnabled = enabled;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // Starts video only in camera mode when nothing is recording yet, and reports it as
            // camera_video.
            if (owner.isEditorHidden() && !owner.isRecording())
            {
                owner.startVideoCapture();
                owner.reportCameraAction("camera_video");
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            // Set even when the editor is open, so the next up or cancel still clears it.
            longPressed = true;
            if (owner.isEditorHidden())
            {
                owner.startVideoCapture();
                owner.reportCameraAction("camera_video");
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // In camera mode, a tap first stops a running recording. In loop recording mode it
            // caps the length at 1000 ms and starts video, which is not reported. Otherwise it
            // takes a photo. With the editor open and clicks not locked, the tap saves the editor
            // instead.
            if (owner.isEditorHidden() && owner.cameraController != null)
            {
                if (owner.cameraController.isRecording())
                {
                    owner.stopVideoRecording();
                    return true;
                }
                if (owner.cameraController.isRecordingType(RecorderBase.RecordingType.LOOP))
                {
                    owner.cameraController.setMaxRecordingLengthMs(1000);
                    owner.startVideoCapture();
                }
                else
                {
                    owner.takePicture();
                    owner.reportCameraAction("camera_photo");
                }
            }
            else if (owner.isEditorOpen() && !ViewExtKt.isClickLocked())
            {
                owner.editor.save(false);
            }
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // While disabled, every event is consumed and nothing else happens.
            if (!touchEnabled)
            {
                return true;
            }

            // ACTION_MASK strips the pointer index bits so that the comparisons below use the bare
            // action.
            int action = event.getAction() & MotionEvent.ACTION_MASK;

            if (action == MotionEvent.ACTION_DOWN)
            {
                // A press that starts outside the shutter returns false, so this view does not
                // take the gesture. Only the down event is checked; later events of an accepted
                // gesture are handled wherever the finger goes.
                if (!owner.shutterButton.isTouchInside(event))
                {
                    return false;
                }
            }

            if (action == MotionEvent.ACTION_DOWN)
            {
                pressStartY = event.getY();
                owner.shutterButton.setPressed(true);
                // Cleared on each press and set again one second later through mainHandler.
                owner.touchDelayPassed = false;
                owner.mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        owner.enableTouchHandling();
                    }
                }, 1000);
            }
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {
                owner.shutterButton.setPressed(false);
            }

            // Releasing after a long press ends the recording. Recordings started by a tap or
            // double tap keep running until the next tap.
            if (longPressed && (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
                    && owner.cameraController != null && owner.cameraController.isRecording())
            {
                owner.stopVideoRecording();
            }

            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
            {
                longPressed = false;
            }

            // Zooms only while recording and once the finger is at least zoomDeadzone above where
            // it pressed. The delta is -(y - lastY) / zoomScale, so moving up zooms in. With
            // zoomScale 200, a 40 px move up adds 0.2.
            if (owner.cameraController != null && owner.cameraController.isRecording()
                    && pressStartY - event.getY() >= zoomDeadzone)
            {
                float delta = -(event.getY() - lastTouchY) / zoomScale;
                owner.cameraController.setZoomLevel(owner.cameraController.getZoomLevel() + delta);
            }
            // Updated on every event, including those inside the deadzone, so zoom starts from the
            // first event past it without a jump.
            lastTouchY = event.getY();
            return true;
        }
    }
}
