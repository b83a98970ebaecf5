/*
 * Activity that hosts the story camera. onCreate reads the launch options from intent extras, maps
 * the selected_state extra to a CameraUI state, builds a CameraUIView one of three ways according
 * to the mode extra, and makes that view the content. Pause, resume, destroy, key, back,
 * activity-result and permission callbacks go to that view, so onCreate must set it before any of
 * them run. onClose finishes with an optional slide-out.
 */
package com.vk.stories;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.vk.auth.AuthConfig;
import com.vk.cameraui.CameraUI;
import com.vk.cameraui.CameraUIView;
import com.vk.cameraui.StoriesCameraPresenter;
import com.vk.dto.stories.entities.StorySharingInfo;
import com.vk.dto.stories.model.StoryEntryExtended;
import com.vk.mvp.BasePresenter;
import com.vk.mvp.BaseView;
import com.vk.navigation.DefaultNavigationDelegate;
import com.vk.navigation.NavigationDelegate;
import com.vk.navigation.NavigationSurface;
import com.vk.navigation.NavigationHost;
import com.renrero.next.R;
import com.renrero.next.VKActivity;
import com.renrero.next.auth.AuthManager;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class CreateStoryActivity extends VKActivity implements NavigationHost, StoryCameraController.Callback, EasyPermissions.PermissionCallbacks {

    /**
     * Static counter shared across instances; onStop resets it to 0.
     */
    public static int openCount = 0;

    private CameraUIView cameraView;
    private NavigationDelegate<CreateStoryActivity> navigationDelegate;



    @Override
    public final void onPermissionsGranted(int i, List<String> list) {
        cameraView.onPermissionsGranted(i, list);
    }

    @Override
    public NavigationDelegate<?> getNavigationDelegate() {
        // Created lazily on first request and reused afterwards; the false argument is passed
        // through to DefaultNavigationDelegate as given.
        if (navigationDelegate == null) {
            navigationDelegate = new DefaultNavigationDelegate<>(this, false);
        }
        return navigationDelegate;
    }

    /**
     * Intentionally empty: activity results go straight to the camera view in onActivityResult,
     * not to registered surfaces.
     */
    @Override
    public final void addActivityResultListener(NavigationSurface surface) {

    }



    @Override
    public void onCreate(Bundle bundle) {
        String openFrom;
        super.onCreate(bundle);
        // Zero resources for both animations turn off the default enter transition.
        overridePendingTransition(0, 0);
        CameraUI.Config config;
        Intent intent = getIntent();
        String openMask = intent.getStringExtra("open_mask");
        String prependMask = intent.getStringExtra("prepend_mask");
        StoryEntryExtended storyEntryExtended = (StoryEntryExtended) intent.getParcelableExtra("parent_story");
        openFrom = intent.getStringExtra("open_from");
        int publishFromId = intent.getIntExtra("publish_from_id", 0);
        String publishFromName = intent.getStringExtra("publish_from_name");
        // The story target defaults to -1 when the extra is absent, while publish_from_id defaults
        // to 0.
        int storyTarget = intent.getIntExtra("story_target", -1);
        String storyTargetName = intent.getStringExtra("story_target_name");
        boolean forceFrontCamera = intent.getBooleanExtra("force_front_camera", false);
        StorySharingInfo storySharingInfo = (StorySharingInfo) intent.getParcelableExtra("story_share_info");
        int mode = intent.getIntExtra("mode", 0);
        int recipient = intent.getIntExtra("recipient_name", 0);
        int selectedState = intent.getIntExtra("selected_state", 0);
        com.vk.cameraui.CameraUI.States cameraUIState = com.vk.cameraui.CameraUI.States.STORY;
        // Maps 1 to LIVE, 2 to STORY and 3 to LOOP; any other value, including the default 0,
        // keeps STORY. Example: selected_state 3 opens in LOOP.
        switch (selectedState) {
            case 1:
                cameraUIState = CameraUI.States.LIVE;
                break;
            case 2:
                cameraUIState = CameraUI.States.STORY;
                break;
            case 3:
                cameraUIState = CameraUI.States.LOOP;
                break;
        }
        // Modes 0 and 1 share the full createCamera path, mode 2 builds a camera bound to the
        // publishing owner, and mode 3 assembles the view and presenter here.
        switch (mode) {
            case 0:
            case 1:
                cameraView = CameraUI.Companion.createCamera(this, false, publishFromId, publishFromName, openMask, prependMask, forceFrontCamera, this, cameraUIState, storySharingInfo);
                break;
            case 2:
                cameraView = CameraUI.Companion.createWithOwner(this, publishFromId, publishFromName, this);
                break;
            case 3:
                CameraUIView storyCameraView = new CameraUIView(this, false, this);
                AuthConfig authConfig = AuthManager.getCurrent();
                // STORY is always offered, and LOOP is added only when the current auth config
                // allows loops, so the list holds one or two states.
                List arrayList = new ArrayList();
                arrayList.add(CameraUI.States.STORY);
                if (authConfig.canCreateLoops()) {
                    arrayList.add(CameraUI.States.LOOP);
                }
                config = new CameraUI.Config(arrayList, CameraUI.States.STORY, openMask, storyEntryExtended, openFrom, prependMask, 0L, forceFrontCamera, publishFromId, null, storyTarget, storyTargetName, storySharingInfo, recipient);
                StoriesCameraPresenter presenter = new StoriesCameraPresenter(storyCameraView, config);
                storyCameraView.setPresenter(presenter);
                // The presenter is started before the view becomes the content view; onStart later
                // calls its onStart again through the view.
                presenter.start();
                cameraView = storyCameraView;
                break;
        }
        // Applies open_from to whichever presenter the chosen mode created.
        cameraView.getPresenter().setOpenFrom(openFrom);
        this.setContentView(cameraView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        cameraView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast relies on CameraUIView being a BaseView; a presenter not yet set is skipped.
        BasePresenter presenter = ((BaseView) cameraView).getPresenter();
        if (presenter != null)
            presenter.onStart();
    }

    @Override
    public final void onPermissionsDenied(int i, List<String> list) {
        cameraView.onPermissionsDenied(i, list);
    }


    @Override
    public final void removeActivityResultListener(NavigationSurface surface) {

    }


    @Override
    public void onBackPressed() {

        // The default back action (finishing) runs only while capture is not allowed; otherwise
        // the press is swallowed here.
        if (!cameraView.isCaptureAllowed()) super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        cameraView.clearViews();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((BaseView) cameraView).getPresenter();
        openCount = 0;
    }

    @Override
    public void onPause() {
        // The camera is paused before the activity's own pause handling.
        cameraView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fullscreen, sticky immersive layout
        if (Build.VERSION.SDK_INT >= 21 && getWindow().getDecorView().getSystemUiVisibility() != 5380) {
            getWindow().getDecorView().setSystemUiVisibility(5380);
        }
        cameraView.onResumed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The camera view gets first chance at each key event, and the activity handles it only
        // when the camera returns false.
        return cameraView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public final void onClose(boolean animated) {
        finish();
        // Called after finish() so the exit animation applies; animated picks the slide-out, otherwise
        // none.
        overridePendingTransition(0, animated ? R.anim.stories_slide_out : 0);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the base class first, then to the camera view.
        cameraView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
