package me.brasavel.appkit.a;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.api.base.ApiErrors;
import com.vk.core.fragments.FragmentManagerWrapper;
import com.vk.core.util.Screen;
import com.vk.im.api.exceptions.VKApiExecutionException;

import io.reactivex.disposables.Disposable;

/**
 * The app kit's loading screen: a toolbar over the content, a progress view while the data loads, and an error
 * view with a retry button when the load fails. A subclass makes the content view (onCreateContentView) and loads its data (doLoadData); it
 * reports the data loaded with onDataLoaded(), which shows the content.
 */
public abstract class LoaderFragment extends AppKitFragment implements SwipeRefreshLayout.OnRefreshListener {

    @LayoutRes
    private int layout = com.renrero.next.R.layout.loader_fragment;
    private Toolbar toolbar;
    private View progress;
    private View error;
    private TextView errorText;
    private CharSequence title;
    @DrawableRes
    private int navigationIcon;

    /** The view that holds the content. */
    protected View contentView;
    /** The load that runs. */
    protected Disposable currentRequest;
    /** Whether the data is loaded. */
    public boolean loaded;
    /** Whether the screen is a tablet's. */
    protected boolean isTablet;
    /** The screen's width in dp. */
    protected int screenWidth;

    /** The content view, made when the screen's view is. */
    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Loads the data. */
    protected abstract void doLoadData();

    /** Uses another layout for the screen, with the same ids. */
    protected final void setLayout(@LayoutRes int layout) {
        this.layout = layout;
    }

    /** Starts the load, showing the progress. */
    public final void loadData() {
        show(progress);
        doLoadData();
    }

    /** The data came: the content shows. */
    public void onDataLoaded() {
        loaded = true;
        showContent();
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    /** Shows the progress: the data is loading. */
    public final void showProgress() {
        show(progress);
    }

    /** Whether the toolbar shows a back button, which calls onToolbarNavigationClick(). */
    protected boolean showsBackButton() {
        return false;
    }

    /** Shows the content. */
    public final void showContent() {
        show(contentView);
    }

    /** The toolbar's navigation button closes the screen. */
    public void onToolbarNavigationClick() {
        finish();
    }

    /** Reads the screen's width and whether it is a tablet's. */
    public final void updateConfiguration() {
        screenWidth = getResources().getConfiguration().screenWidthDp;
        isTablet = Screen.isTablet(getActivity());
    }

    /** The fragments of the screen's own pages, to change in a transaction. */
    public final FragmentManagerWrapper A() {
        return fragmentManagerWrapper();
    }

    /** The same, for a pager of pages. */
    public final FragmentManagerWrapper B() {
        return fragmentManagerWrapper();
    }

    public final Toolbar getToolbar() {
        return toolbar;
    }

    public final void setTitle(@StringRes int title) {
        this.title = getString(title);
        if (toolbar != null)
            toolbar.setTitle(this.title);
    }

    /** Shows a navigation button with this icon. */
    public final void setNavigationIcon(@DrawableRes int icon) {
        navigationIcon = icon;
        if (toolbar != null) {
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationOnClickListener(view -> onToolbarNavigationClick());
        }
    }

    /** Closes the screen with this result. */
    public final void setResultAndFinish(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /** The load failed: its error shows, with the retry button. */
    public void onError(VKApiExecutionException e) {
        if (errorText != null)
            errorText.setText(ApiErrors.getErrorMessage(getActivity(), e));
        show(error);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        updateConfiguration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        toolbar = view.findViewById(com.renrero.next.R.id.toolbar);
        progress = view.findViewById(com.renrero.next.R.id.progress);
        error = view.findViewById(com.renrero.next.R.id.error);
        errorText = view.findViewById(com.renrero.next.R.id.error_text);
        contentView = view.findViewById(com.renrero.next.R.id.loader_content);
        if (contentView == null) {
            // A list screen's layout (window_content_layout): the content goes into its content
            // frame, under the progress and the error.
            contentView = new FrameLayout(view.getContext());
            ((ViewGroup) view.findViewById(com.renrero.next.R.id.content)).addView(contentView, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ((ViewGroup) contentView).addView(onCreateContentView(inflater, (ViewGroup) contentView, savedInstanceState));
        view.findViewById(com.renrero.next.R.id.error_retry).setOnClickListener(retry -> loadData());
        if (title != null)
            toolbar.setTitle(title);
        if (navigationIcon != 0)
            setNavigationIcon(navigationIcon);
        else if (showsBackButton())
            setNavigationIcon(com.renrero.next.R.drawable.ic_back_24);
        show(loaded ? contentView : progress);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = progress = error = null;
        toolbar = null;
        errorText = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentRequest != null)
            currentRequest.dispose();
    }

    private void show(View shown) {
        for (View view : new View[]{contentView, progress, error})
            if (view != null)
                view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
    }
}
