/*
 * Lists favourite profiles and links page by page through FaveProfilesRequest. Tapping a row does
 * not open it; it asks for confirmation and then removes the entry. Whether the profile's extras
 * hold an "amp" key decides two things: openProfile shows the entry either as an article or as a
 * plain link, and removeProfile removes it either by url or by id. A successful removal drops the
 * item from the shared items list and tells the adapter which row went.
 */
package com.renrero.next.fragments.fave;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.vk.api.fave.FaveProfilesRequest;
import com.vk.api.fave.RemoveLink;
import com.vk.articles.ArticleNavigator;
import com.vk.common.links.LinkHandler;
import com.vk.core.extensions.RxExtensionsKt;
import com.vk.dto.articles.AMP;
import com.vk.dto.articles.Article;
import com.vk.dto.newsfeed.Owner;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.fragments.UserProfileListFragment;
import com.renrero.next.ui.holder.UserHolder;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public final class FaveProfilesFragment extends UserProfileListFragment {
    @Override
    protected final UserHolder<UserProfile> createHolder(ViewGroup viewGroup) {
        return new ProfileViewHolder(viewGroup);
    }

    @Override
    protected final void loadPage(int offset, int count) {
        // The running request is kept in currentRequest, and its result goes to a callback built
        // around this fragment.
        currentRequest = new FaveProfilesRequest(offset, count)
                .setCallback(new FragmentApiCallback(FaveProfilesFragment.this)).exec();
    }

    @Override
    public final void onProfileClick(final UserProfile profile) {
        // Only the positive button leads to removeProfile. The negative button has no listener, so
        // it just closes the dialog.
        new AlertDialog.Builder(this.getActivity())
                .setTitle(R.string.confirm)
                .setMessage(R.string.favorite_remove_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeProfile(profile);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }


    @Override
    public final void openProfile(final UserProfile profile) {
        // An AMP entry opens in the article viewer. Its Article is built from the profile's
        // fullName, url and the view URL of the AMP parcelable stored under "amp", with zero ids.
        // Any other entry is handed to LinkHandler with its url.
        if (isAmpProfile(profile)) {
            ArticleNavigator.Launcher launcher = ArticleNavigator.launcher;
            FragmentActivity activity = getActivity();
            AMP amp = (AMP) profile.extras.getParcelable("amp");

            launcher.open(activity, new Article(0, 0, null, 0L, profile.fullName,
                    null, new Owner(0, profile.fullName, null, null),
                    profile.url, amp.getViewUrl(), null, null,
                    0, true, true));
        } else {
            LinkHandler.open(getContext(), profile.url);
        }

    }


    final void removeProfile(final UserProfile profile) {
        Observable<Boolean> request;

        // An AMP entry is removed through a RemoveLink parsed from its url, and any other entry
        // through the "id" string in its extras. Both paths give an Observable of Boolean, so the
        // handling after this is shared.
        if (isAmpProfile(profile)) {
            RemoveLink.Factory factory = RemoveLink.FACTORY;
            RemoveLink link = factory.fromLink(profile.url);
            request = link.toObservable();
        } else {
            RemoveLink.Factory factory = RemoveLink.FACTORY;
            String id = profile.extras.getString("id");
            request = new RemoveLink(id, null).toObservable();
        }

        // Subscribing starts the request inside a loading dialog attached to the current activity.
        RxExtensionsKt.withLoadingDialog(request, this.getActivity(), 300L, R.string.loading, true, false)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public final void accept(Boolean aBoolean) {
                        // For an AMP entry, the url is marked false in Article's shared fave-state
                        // map.
                        if (isAmpProfile(profile)) {
                            Article.Companion articleBuilder = Article.Companion;
                            String link = profile.url;

                            Article.getFaveStates().put(link, false);
                        }

                        // The index is read before the removal so the adapter can be told which
                        // row disappeared. If the fragment is detached, the list is still updated,
                        // but the adapter notice and the toast are skipped.
                        int indexOf = items.indexOf(profile);
                        items.remove(profile);
                        if (getActivity() != null) {
                            getAdapter().notifyItemRemoved(indexOf);
                            Toast.makeText(getActivity(), R.string.favorites_remove_success, Toast.LENGTH_SHORT).show();
                        }


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        // Failures are ignored; the item stays in the list.
                    }
                });
    }

    /**
     * Only the presence of the "amp" key counts here, not its value.
     */
    private static boolean isAmpProfile(UserProfile profile) {
        return profile.extras.containsKey("amp");
    }

    @Override
    protected final int getSpanCount() {
        // Tablets lay the list out in two columns and other devices in one.
        if (isTablet) {
            return 2;
        }
        return 1;
    }

    /**
     * Uses the detailed user layout and, after the base bind, puts the profile's fullName into the
     * subtitle.
     */
    private final class ProfileViewHolder extends UserHolder<UserProfile> {
        @Override
        public void bind(UserProfile item) {
            super.bind(item);
            subtitle.setText(item.fullName);
        }

        protected ProfileViewHolder(ViewGroup root) {
            super(root, R.layout.user_item_detailed, true, false, true);
        }
    }
}
