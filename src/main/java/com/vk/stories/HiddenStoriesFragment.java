/*
 * Shows a white-themed list of the profiles returned by the hidden-from-stories request, under a
 * toolbar with a tinted back icon and a title. Tapping a profile passes its uid to
 * StoriesController.loadStories, and on success removes that profile from the list.
 * HiddenStoriesRoute opens the screen through the navigation builder.
 */
package com.vk.stories;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.navigation.NavigationBuilder;
import com.vk.navigation.host.NavigationHost;
import com.vk.navigation.contracts.NavigationScreen;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.users.ProfilesListRequest;
import com.renrero.next.fragments.UserProfileListFragment2;

public class HiddenStoriesFragment extends UserProfileListFragment2 implements NavigationScreen, NavigationHost {

    @NonNull
    @Override
    protected final ProfilesListRequest createLoadRequest() {
        return ProfilesListRequest.hiddenFromStories();
    }

    @Override
    protected final void onProfileClicked(@NonNull final UserProfile profile) {
        // Only onSuccess acts. onError is empty, so a failed load leaves the profile in the list
        // and shows nothing to the user.
        StoriesController.loadStories(profile.uid, getActivity(), new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                removeProfile(profile);
            }

            @Override
            public void onError(VKApiExecutionException exc) {

            }
        });
    }

    @Override
    protected final int getGroupsMessageRes() {
        // Both message-resource getters return 0 rather than a resource id.
        return 0;
    }

    @Override
    protected final int getPeopleMessageRes() {
        return 0;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is rebuilt over a ContextThemeWrapper so the superclass layout inflates
        // with R.style.WhiteTheme, whatever theme the host context carries.
        return super.onCreateView(LayoutInflater.from(new ContextThemeWrapper(inflater.getContext(), R.style.WhiteTheme)), container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root and, when the layout has one, the shadow view take system-window insets. The
        // shadow lookup is null-checked because findViewById may find nothing.
        view.setFitsSystemWindows(true);
        View shadow = view.findViewById(R.id.shadow);
        if (shadow != null) {
            shadow.setFitsSystemWindows(true);
        }
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // Decoding into a new BitmapDrawable gives this toolbar an icon of its own, so the
            // MULTIPLY color filter on the next line tints only this icon. getNavigationIcon() is
            // non-null there because the icon has just been set.
            toolbar.setNavigationIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back_24)));
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(toolbar.getContext(), R.color.picker_dark_icon), PorterDuff.Mode.MULTIPLY);
            toolbar.setTitle(R.string.hidden_from_stories);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public static final class HiddenStoriesRoute extends NavigationBuilder {

        /**
         * The route is bound to this fragment class, and open() simply starts it with the given
         * context.
         */
        public HiddenStoriesRoute() {
            super(HiddenStoriesFragment.class);
        }

        public void open(Context context) {
            start(context);
        }
    }
}
