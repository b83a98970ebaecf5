/*
 * Abstract profile page fragment shared by user pages (non-negative userId) and community pages
 * (negative userId). It keeps the rows above the wall in the items list, shown by a
 * ProfileInfoAdapter that showError merges in front of the parent's wall adapter. It routes
 * section taps, action buttons, menu entries and picker results to other screens or to API
 * requests. The profile field is read and mutated here but never assigned, and subclasses rebuild
 * rows through updateItems and refreshContent. A broadcast receiver (registered in onAttach,
 * removed in onDetach) and five story event-bus listeners (subscribed in onCreate, removed in
 * onDestroy) keep the shown data in step with changes made elsewhere.
 */
package com.vk.profile.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.AppIndexApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.vk.attachpicker.events.AttachListener;
import com.vk.core.preference.Preference;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.Screen;
import com.vk.core.view.FitSystemWindowsFrameLayout;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.dto.stories.model.StoryOwner;
import com.vk.emoji.EmojiManager;
import com.vk.im.ui.chat.ChatFragment;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.music.fragment.section.SectionDetailFragment;
import com.vk.music.podcasts.list.PodcastListFragment;
import com.vk.navigation.NavigationBuilder;
import com.vk.navigation.insets.InsetsListener;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.ProfileContract;
import com.vk.newsfeed.items.posting.item.PostingHeaderFactory;
import com.vk.newsfeed.posting.PostingHeader;
import com.vk.profile.adapter.BaseInfoItem;
import com.vk.profile.adapter.ProfileInfoAdapter;
import com.vk.profile.adapter.factory.BaseProfileFactory;
import com.vk.profile.adapter.items.ViewInfoItem;
import com.vk.profile.data.DetailsItem;
import com.vk.profile.presenter.BaseProfilePresenter;
import com.vk.profile.ui.community.CommunityFragment;
import com.vk.profile.ui.details.ProfileInfoBottomSheet;
import com.vk.profile.ui.header.CommunityInfoItem;
import com.vk.profile.ui.user.AdminProfilesFragment;
import com.vk.stories.StoriesController;
import com.vk.stories.StoryViewActivity;
import com.renrero.next.ImagePickerActivity;
import com.renrero.next.PostPhotoActivity;
import com.renrero.next.R;
import com.renrero.next.data.Analytics;
import com.renrero.next.TextFormatter;
import com.renrero.next.UserProfile;
import com.renrero.next.VkAlertDialog;
import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.groups.GroupsInvite;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.newsfeed.NewsfeedBan;
import com.renrero.next.api.newsfeed.NewsfeedShowRequest;
import com.renrero.next.api.podcasts.PodcastSubscription;
import com.renrero.next.api.stories.GetStories;
import com.renrero.next.api.video.LiveSubscription;
import com.renrero.next.api.wall.WallSubscribe;
import com.renrero.next.auth.AuthChecker;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.Groups;
import com.renrero.next.fragments.people.SearchableFriendsFragment;
import com.renrero.next.fragments.PhotosFragment;
import com.renrero.next.fragments.PostponedPostsFragment;
import com.renrero.next.fragments.ProfileFragment;
import com.renrero.next.fragments.SuggestedPostsFragment;
import com.vk.newsfeed.posting.PostingFragmentBuilder;
import com.renrero.next.fragments.board.TopicsFragment;
import com.renrero.next.fragments.documents.DocumentsFragmentBuilder;
import com.renrero.next.fragments.gifts.GiftsFragment2;
import com.renrero.next.fragments.groups.GroupsFragment;
import com.renrero.next.fragments.market.MarketFragment;
import com.renrero.next.fragments.people.UserMutualFriendsFragment;
import com.renrero.next.fragments.search.SingleLoadFragment;
import com.renrero.next.fragments.video.VideosFragment;
import com.renrero.next.im.DialogDisplayHelper;
import com.renrero.next.mods.DarkMod;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;
import com.renrero.next.upload.ProfilePhotoUploadTask;
import com.renrero.next.upload.UploadManager;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function0;

/**
 * Профиль пользователя
 *
 */
public abstract class ProfileActivities<Profile extends ExtendedUserProfile> extends EntriesListFragment implements FitSystemWindowsFrameLayout.OnWindowInsetsListener, InsetsListener, ProfileContract.ProfileListView<Profile> {
    /**
     * Static, so every profile page shares one value: 0, 1 or 2, written only by updateWidthTier
     * from the screen width in dp.
     */
    public static int widthTier = 0;
    /**
     * Taken from the "id" argument in onAttach; a negative value marks a community, and its
     * negation is the community id passed to GroupsInvite, TopicsBuilder and the members list.
     */
    public int userId;

    /**
     * Never assigned in this class; openSection, updatePostsItems, addPostsCount and the story
     * listeners dereference it without a null check, so they need the page loaded first.
     */
    protected Profile profile;

    /**
     * Created in showError over the items list, so any change to items must be followed by a
     * notify call on this adapter.
     */
    protected ProfileInfoAdapter adapter;
    private ViewGroup contentContainer;

    /**
     * Built in onCreateView around emptyText; showEmptyItem and hideEmptyItem add and remove it
     * from items.
     */
    protected ViewInfoItem emptyItem;
    /**
     * Both post buttons are inflated in onCreateView and placed or removed by updatePostsItems
     * according to the profile's counts.
     */
    protected ViewInfoItem postponedPostsItem;
    protected ViewInfoItem suggestedPostsItem;
    protected TextView emptyText;
    protected View wallSelectorView;
    protected CommunityInfoItem communityInfoItem;
    protected View statusBarBackground;
    /** The shadow under the toolbar, shown with the toolbar's background. */
    protected View toolbarShadow;
    /** Wide mode lays the page out by the width tier; a narrow page is one column. */
    private boolean wideMode = true;
    /**
     * Never created in this class; hideProgress removes it from items only when something else has
     * set it.
     */
    protected ViewInfoItem progressItem;
    /**
     * Set together with appIndexClient by initAppIndexing; onDestroy ends the indexed view only
     * when both are non-null.
     */
    private Uri appIndexViewUri;
    private Uri appIndexWebUri;
    private GoogleApiClient appIndexClient;
    /**
     * Makes the posting header's owner match the page: a user page passes userId and whether it is
     * the signed-in user's own page, a community page passes the loaded profile.
     */
    protected PostingHeaderFactory headerFactory = new PostingHeaderFactory(this) {
        @Override
        protected final PostingHeader createHeader() {
            final PostingHeader header = super.createHeader();
            if (isUserProfile()) {
                header.setOwner(userId, userId == AuthManager.getCurrent().getUid());
            } else {
                header.setOwner(userId, profile);
            }
            return header;
        }
    };
    /**
     * The rows shown above the wall; the recycler setup in onViewCreated reads it through a
     * callback, so it must stay the same list object rather than be replaced.
     */
    protected ArrayList<BaseInfoItem> items = new ArrayList<>();
    protected ArrayList<DetailsItem> detailsItems = new ArrayList<>();

    // Reloads the profile when its photo or group status changes elsewhere
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The presenter may be null here, and each action reloads only when the broadcast's
            // "id" extra equals this page's userId; a missing extra reads as 0.
            final ProfileContract.ProfileView<Profile> presenter = ProfileActivities.this.getPresenter();
            if ("com.vkontakte.android.USER_PHOTO_CHANGED".equals(intent.getAction())) {
                if (intent.getIntExtra("id", 0) == ProfileActivities.this.userId && presenter != null) {
                    presenter.reloadProfile();
                }
            } else if ("com.vkontakte.android.RELOAD_PROFILE".equals(intent.getAction())) {
                if (intent.getIntExtra("id", 0) == ProfileActivities.this.userId && presenter != null) {
                    presenter.reloadProfile();
                }
            } else if ("com.vkontakte.android.ACTION_GROUP_STATUS_CHANGED".equals(intent.getAction())
                    && intent.getIntExtra("id", 0) == ProfileActivities.this.userId && presenter != null) {
                presenter.reloadProfile();
            }
        }
    };

    protected final View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            // Each section view carries its section key as a String tag, for example "photos",
            // which openSection maps to a screen.
            final String tag = (String) view.getTag();
            ProfileActivities.this.openSection(tag);
        }
    };

    protected View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            // The tag is the action name ("message", "options" or "photo") that handleAction
            // dispatches on.
            ProfileActivities.this.handleAction(view, (String) view.getTag());
        }
    };

    /**
     * Tablets get the full name and phones only the first name, for example "Ann Lee" versus
     * "Ann".
     */
    private static String getDisplayName(final Context context, final ExtendedUserProfile profile) {
        return Screen.isTablet(context) ? profile.firstName + ' ' + profile.lastName : profile.firstName;
    }

    /**
     * Only wide mode on a tablet or in landscape can raise the tier: width 700 dp gives 2, 560 dp
     * gives 1, 400 dp gives 0, and a portrait phone gets 0 at any width.
     */
    private void updateWidthTier(final Configuration configuration) {
        if (this.wideMode && (Screen.isTablet(this.getActivity()) || configuration.screenWidthDp > configuration.screenHeightDp)) {
            if (configuration.screenWidthDp > 640) {
                ProfileActivities.widthTier = 2;
            } else if (configuration.screenWidthDp > 480) {
                ProfileActivities.widthTier = 1;
            } else {
                ProfileActivities.widthTier = 0;
            }
        } else {
            ProfileActivities.widthTier = 0;
        }
    }

    // Places the item right before the wall selector, or at the end if there is none
    private void insertPostsItem(final ViewInfoItem item) {
        final int size;
        // Scans from the end, so the last wall selector row is used; inserting at its index pushes
        // the selector down one place, and a list without a selector gets the item appended.
        if ((size = this.items.size()) > 0) {
            for (int i = size - 1; i >= 0; --i) {
                final BaseInfoItem value;
                if ((value = this.items.get(i)) instanceof ViewInfoItem && value.getLayoutType() == R.id.profile_wall_selector) {
                    this.items.add(i, item);
                    return;
                }
            }
        }
        this.items.add(item);
    }

    /**
     * Sent with a permission string, so only receivers that hold that permission get the updated
     * uid.
     */
    protected static void sendProfileUpdated(final int uid) {
        final Intent intent;
        (intent = new Intent("com.vkontakte.android.ACTION_PROFILE_UPDATED")).putExtra("uid", uid);
        AppContextHolder.context.sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA");
    }

    /**
     * Negative ids open the community fragment; a non-negative id opens AdminProfilesFragment when
     * the isOwnProfile map has that key, and ProfileFragment otherwise.
     */
    private static Class targetClassFor(final int id) {
        if (id < 0) return CommunityFragment.class;
        return AdminProfilesFragment.isOwnProfile().containsKey(id) ? AdminProfilesFragment.class : ProfileFragment.class;
    }

    @Override
    public final void hideProgress() {
        // The row leaves items at once, but the adapter is told on the list view's message queue,
        // after the current layout pass.
        if (this.progressItem != null) {
            this.items.remove(this.progressItem);
            this.getPaginatedView().post(new Runnable() {
                @Override
                public final void run() {
                    ProfileActivities.this.adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public final void hideEmptyItem() {
        // Unlike hideProgress, the notify is skipped when the paginated view is already gone,
        // though the row is still removed from items.
        if (this.emptyItem != null) {
            this.items.remove(this.emptyItem);
            final RecyclerPaginatedView listView;
            if ((listView = this.getPaginatedView()) != null) listView.post(new Runnable() {
                @Override
                public final void run() {
                    ProfileActivities.this.adapter.notifyDataSetChanged();
                }
            });
        }
    }

    protected final void showCreatePostDialog() {
        // A user page names the post owner by first name; a community page uses the generic group
        // string resource.
        new PostingFragmentBuilder().setOwnerId(this.userId).setOwnerName(this.isUserProfile() ? this.profile.firstName : this.getString(R.string.group_s)).start(this.getActivity());
    }

    protected final void toggleNewsSubscription() {
        // Chooses the request from the current newsHidden flag; the flag and toast change only in
        // onSuccess, so a failed request leaves the state as it was. The hide request also carries
        // the presenter's referrer.
        if (this.profile.newsHidden) new NewsfeedShowRequest(this.userId).setCallback(new CompletionCallback(this) {
            @Override
            public final void onSuccess() {
                Toast.makeText(ProfileActivities.this.getActivity(), ProfileActivities.this.getString(R.string.user_news_shown, new Object[]{ProfileActivities.this.isUserProfile() ? ProfileActivities.this.profile.firstName : ProfileActivities.this.getString(R.string.group_s)}), Toast.LENGTH_SHORT).show();
                ProfileActivities.this.profile.newsHidden = false;
            }
        }).wrapProgress(this.getActivity()).exec();
        else new NewsfeedBan(this.userId, getPresenter().getReferrer(), null).setCallback(new CompletionCallback(this) {
            @Override
            public final void onSuccess() {
                Toast.makeText(ProfileActivities.this.getActivity(), ProfileActivities.this.getString(R.string.user_news_hidden, new Object[]{ProfileActivities.this.isUserProfile() ? ProfileActivities.this.profile.firstName : ProfileActivities.this.getString(R.string.group_s)}), Toast.LENGTH_SHORT).show();
                ProfileActivities.this.profile.newsHidden = true;
            }
        }).wrapProgress(this.getActivity()).exec();
    }

    @Override
    public final Rect onApplyWindowInsets(@NonNull final Rect rect) {
        final Toolbar toolbar;
        // Each early return leaves the insets untouched when the toolbar, its layout params or the
        // root view is not ready yet.
        if ((toolbar = this.getToolbar()) == null) return rect;
        final ViewGroup.MarginLayoutParams marginLayoutParams;
        if ((marginLayoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()) == null) return rect;
        final View view;
        if ((view = this.getView()) == null) return rect;
        // The toolbar is pushed below the status bar by the inset's top, and the status bar
        // background is given that same height, for example 24 px each.
        marginLayoutParams.topMargin = rect.top;
        if (this.statusBarBackground != null) {
            this.statusBarBackground.getLayoutParams().height = rect.top;
        }
        view.requestLayout();
        return rect;
    }

    @Override
    protected View inflateView(final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_profile, viewGroup, false);
    }

    @Override
    public final void updatePostsItems() {
        // Both buttons are removed first, so repeated calls never duplicate them; postponed is
        // inserted before suggested, giving the order postponed, suggested, wall selector.
        this.items.remove(this.postponedPostsItem);
        this.items.remove(this.suggestedPostsItem);
        if (this.profile.postponedCount > 0) {
            ((TextView) this.postponedPostsItem.getView()).setText(TextFormatter.format(this.getResources().getQuantityString(R.plurals.postponed_posts, this.profile.postponedCount, this.profile.postponedCount)));
            this.insertPostsItem(this.postponedPostsItem);
        }
        if (this.profile.suggestedCount > 0) {
            ((TextView) this.suggestedPostsItem.getView()).setText(TextFormatter.format(this.getResources().getQuantityString(this.profile.isAdmin ? R.plurals.suggested_posts : R.plurals.suggested_posts_by_me, this.profile.suggestedCount, this.profile.suggestedCount)));
            this.insertPostsItem(this.suggestedPostsItem);
        }
        // The divider on the postponed button shows only when both buttons are present, and the
        // view types set on the two buttons differ between that case and the single-button case.
        if (this.profile.postponedCount > 0 && this.profile.suggestedCount > 0) {
            this.postponedPostsItem.setShowDivider(true);
            this.postponedPostsItem.setViewType(2);
            this.suggestedPostsItem.setViewType(4);
        } else {
            this.postponedPostsItem.setShowDivider(false);
            this.postponedPostsItem.setViewType(6);
            this.suggestedPostsItem.setViewType(6);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void setEmptyText(@StringRes final int text) {
        // Guards against calls before onCreateView has created emptyText.
        if (this.emptyText != null) {
            this.emptyText.setText(text);
        }
    }

    @Override
    public final void addPostsCount(final int postponed, final int suggested) {
        final ExtendedUserProfile profile = this.profile;
        // The deltas are added to the stored counts and may be negative; for example a postponed
        // count of 3 with postponed -1 becomes 2.
        profile.postponedCount += postponed;
        final ExtendedUserProfile profile2 = this.profile;
        profile2.suggestedCount += suggested;
        this.updatePostsItems();
        // Only the signed-in user's own page saves its postponed count to the default preferences,
        // with a synchronous commit.
        if (this.userId == AuthManager.getCurrent().getUid()) {
            Preference.getDefaultPrefs().edit().putInt("postponed_count", this.profile.postponedCount).commit();
        }
    }

    protected abstract void openOptions(final View view);

    protected void handleAction(final View view, final String action) {
        if ("message".equals(action)) {
            // The chat source is "profile_page" only for a positive userId; 0 and negative ids
            // report "community_page".
            ChatFragment.builder().peerId(this.userId).dialog(DialogDisplayHelper.createDialogExtFromExtended(this.userId, this.profile)).source(this.userId > 0 ? "profile_page" : "community_page").start(this.getActivity());
        } else if ("options".equals(action)) {
            this.openOptions(view);
        } else if ("photo".equals(action)) {
            Intent intent;
            (intent = new Intent(this.getActivity(), PostPhotoActivity.class)).putExtra("option", 0);
            this.startActivity(intent);
        }
    }

    @Override
    public final void setEmptyText(final CharSequence text) {
        if (this.emptyText != null) {
            this.emptyText.setText(text);
        }
    }

    @Override
    public final void setStatus(final String photo) {
        // No-op until the profile is loaded; the value is written to both the nested user object
        // and the profile itself, so both copies agree.
        if (this.profile == null) return;
        this.profile.user.photo = photo;
        this.profile.photo = photo;
    }

    @Override
    public final void showDetails(final List<? extends BaseInfoItem> list) {
        // Shows the given rows in a bottom sheet titled with the more-info string.
        final ProfileInfoBottomSheet bottomSheet = new ProfileInfoBottomSheet(this.getActivity(), list);
        bottomSheet.setTitle(R.string.profile_more_info);
        bottomSheet.show();
    }

    protected final void setToolbarTitle(final CharSequence charSequence) {
        final Toolbar toolbar;
        if ((toolbar = this.getToolbar()) != null) {
            // The toolbar's own title is blanked so that only the custom title view in the layout
            // shows text, with emoji replaced in it.
            toolbar.setTitle("");
        }
        if (this.getView() == null) return;
        final TextView textView;
        if ((textView = (TextView) this.getView().findViewById(R.id.custom_action_bar_title)) != null) {
            textView.setText(EmojiManager.getInstance().replaceEmoji(charSequence));
        }
    }

    @Override
    public final void openSection(final String section) {
        final FragmentActivity activity = this.getActivity();
        // Appending to a StringBuilder turns a null section into "null", which matches no case, so
        // the switch on a null string cannot throw.
        final String key = new StringBuilder().append(section).toString();
        boolean canViewUserPhotos = false;
        switch (key) {
            case "market":
                new MarketFragment.AlbumFragmentBuilder(this.userId).start(activity);
                break;
            case "videos":
                final Bundle arguments;
                (arguments = new Bundle()).putInt("uid", this.userId);
                arguments.putBoolean("can_upload_video", this.profile.canUploadVideo);
                // The instrumental-case name is passed only when the nested user's uid is
                // positive.
                if (this.profile.user.uid > 0) {
                    arguments.putCharSequence("username_ins", this.profile.nameIns);
                }
                Resources resources = this.getResources();
                int titleRes = R.string.videos_by_user;
                Object[] titleArgs;
                if (this.isUserProfile()) {
                    titleArgs = new Object[] { getDisplayName(activity, this.profile) };
                } else {
                    titleArgs = new Object[] { this.getResources().getString(R.string.group_s) };
                }
                arguments.putCharSequence("title", resources.getString(titleRes, titleArgs));
                if (!this.isUserProfile()) {
                    arguments.putString("groupName", this.profile.user.fullName);
                    arguments.putString("groupPhoto", this.profile.user.photo);
                }
                new NavigationBuilder(VideosFragment.class, arguments).start(activity);
                break;
            case "photos":
                final Bundle bundle;
                (bundle = new Bundle()).putInt("uid", this.userId);
                bundle.putBoolean("need_system", true);
                bundle.putString("user_name_ins", this.profile.nameIns);
                // User photos are offered only on user pages whose counters contain "user_photos"
                // with a value above 0; communities always pass false.
                if (this.isUserProfile() && this.profile.counters.containsKey("user_photos") && this.profile.getCounter("user_photos") > 0) {
                    canViewUserPhotos = true;
                }
                bundle.putBoolean("can_view_user_photos", canViewUserPhotos);
                new NavigationBuilder(PhotosFragment.class, bundle).start(activity);
                break;
            case "audios":
                // Music opens only when AuthChecker.check passes; otherwise the tap does nothing.
                if (AuthChecker.check(activity)) {
                    new SectionDetailFragment().setOwnerId(this.userId).setTitle(this.profile.user.fullName).start(activity);
                    break;
                }
                break;
            case "subscriptions":
                final Bundle arguments2;
                (arguments2 = new Bundle()).putInt("uid", this.userId);
                arguments2.putCharSequence("title", this.getResources().getString(R.string.profile_subscriptions));
                new NavigationBuilder(UserMutualFriendsFragment.class, arguments2).start(activity);
                break;
            case "topics":
                // The negation turns a community's negative userId into its positive id.
                new TopicsFragment.TopicsBuilder(-this.userId).launchFragment(this);
                break;
            case "stories":
                final Intent intent;
                (intent = new Intent(activity, StoryViewActivity.class)).putExtra("get_stories_response", this.profile.stories);
                intent.putExtra("source_type", StoriesController.SourceType.PROFILE);
                this.startActivity(intent);
                break;
            case "mutual_friends":
                new SingleLoadFragment.ListFragmentBuilder().setUserId(this.userId).setTitle(this.getResources().getString(R.string.friends_of_user, getDisplayName(activity, this.profile))).setMutual(true).start(activity);
                break;
            case "groups":
                final Bundle arguments3;
                (arguments3 = new Bundle()).putInt("uid", this.userId);
                arguments3.putCharSequence("title", this.getResources().getString(R.string.groups_of_user, getDisplayName(activity, this.profile)));
                new NavigationBuilder(GroupsFragment.class, arguments3).start(activity);
                break;
            case "members":
                final Bundle arguments4;
                (arguments4 = new Bundle()).putInt("gid", -this.userId);
                arguments4.putCharSequence("title", this.getResources().getString(R.string.group_members));
                arguments4.putInt("type", this.profile.groupType);
                new NavigationBuilder(SearchableFriendsFragment.class, arguments4).start(activity);
                break;
            case "gifts":
                final Bundle arguments5;
                (arguments5 = new Bundle()).putParcelable("user", this.profile.user);
                arguments5.putCharSequence("title", this.getResources().getString(R.string.gifts_of_placeholder, getDisplayName(activity, this.profile)));
                new NavigationBuilder(GiftsFragment2.class, arguments5).start(activity);
                break;
            case "docs":
                new DocumentsFragmentBuilder().setOwnerId(this.userId).start(activity);
                break;
            case "podcasts":
                new PodcastListFragment.PodcastListFragmentBuilder(this.userId).start(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public final void setWallSelectorState(final boolean selected) {
        final View allPosts;
        // Only enabled tabs change selection: selected true marks owner-only posts, false marks
        // all posts.
        if ((allPosts = this.wallSelectorView.findViewById(R.id.profile_wall_all_posts)).isEnabled()) {
            allPosts.setSelected(!selected);
        }
        final View ownerPosts;
        if ((ownerPosts = this.wallSelectorView.findViewById(R.id.profile_wall_owner_posts)).isEnabled()) {
            ownerPosts.setSelected(selected);
        }
        // The post button is made INVISIBLE, keeping its space, and the progress shows until
        // hideWallProgress swaps them back.
        this.wallSelectorView.findViewById(R.id.profile_wall_post_btn).setVisibility(View.INVISIBLE);
        this.wallSelectorView.findViewById(R.id.profile_wall_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public final void setRefreshEnabled(final boolean swipeRefreshEnabled) {
        final RecyclerPaginatedView listView;
        if ((listView = this.getPaginatedView()) != null) {
            listView.setSwipeRefreshEnabled(swipeRefreshEnabled);
        }
    }

    @Override
    public void showEmptyItem() {
        // The duplicate check keeps the empty row single; since it is appended, the inserted
        // position is the adapter's last index.
        if (!this.items.contains(this.emptyItem)) {
            this.items.add(this.emptyItem);
            this.adapter.notifyItemInserted(this.adapter.getItemCount() - 1);
        }
    }

    @Override
    public final void showPhotoOptions(final boolean hasPhoto) {
        // Both custom options, open and delete, are enabled only when a photo exists; the picker
        // returns with request 3901, and onActivityResult reads option 0 as open and 1 as delete,
        // in the order they are added here.
        ImagePickerActivity.builder().setSingleMode(true).setCropEnabled(true).addCustomOption(this.getString(R.string.open), hasPhoto).addCustomOption(this.getString(R.string.delete), hasPhoto).setLimit(1).startForResult(this, 3901);
    }

    @Override
    public RecyclerView.Adapter showError() {
        // Profile rows come first and the parent's adapter second, so the wall follows the header
        // rows; each call replaces the adapter field and hands the merged adapter to the
        // presenter.
        final me.brasavel.appkit.c.MergeRecyclerAdapter mergeAdapter = new MergeAdapter();
        this.adapter = new ProfileInfoAdapter(this.items);
        mergeAdapter.addAdapter(this.adapter);
        mergeAdapter.addAdapter(super.showError());
        this.getPresenter().attachAdapter(mergeAdapter);
        return mergeAdapter;
    }

    @Override
    public final void setUserId(final int id) {
        // Also writes the id into the arguments, so a later onAttach reads the new id instead of
        // the old one.
        this.userId = id;
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            arguments.putInt("id", id);
        }
    }

    @Override
    public final void hideWallProgress() {
        // Null-safe for calls before onCreateView has inflated the selector.
        if (this.wallSelectorView != null) {
            this.wallSelectorView.findViewById(R.id.profile_wall_post_btn).setVisibility(View.VISIBLE);
            this.wallSelectorView.findViewById(R.id.profile_wall_progress).setVisibility(View.GONE);
        }
    }

    @Override
    public final void setPostsCount(final int count) {
        // Negative counts are clamped to 0, which shows the no-posts string; 12 shows the plural
        // for 12 posts.
        int postsCount = 0;
        if (count >= 0) {
            postsCount = count;
        }
        final TextView textView = (TextView) this.wallSelectorView.findViewById(R.id.profile_wall_all_posts);
        // The label is rewritten only while the all-posts tab is disabled.
        if (!textView.isEnabled()) {
            if (postsCount > 0) {
                textView.setText(this.getResources().getQuantityString(R.plurals.posts, postsCount, postsCount));
            } else {
                textView.setText(R.string.no_posts);
            }
        }
    }

    @Override
    public final void invalidateContent() {
        this.refreshContent();
    }

    public abstract BaseProfilePresenter<Profile> getPresenter();

    /** Places the list under the toolbar as the width tier asks; the user page moves it. */
    protected void applyToolbarPadding() {
    }

    /** A deactivated or banned page on a phone is laid out narrow (one column). */
    protected final void setWideMode(final boolean wide) {
        // Returns early when nothing changes; otherwise the shared tier is recomputed from the
        // current configuration before the subclass re-pads the list.
        if (this.wideMode == wide) return;
        this.wideMode = wide;
        this.updateWidthTier(this.getResources().getConfiguration());
        this.applyToolbarPadding();
    }

    /** The rows were rebuilt: the list shows them. */
    protected final void updateList() {
        // Null before showError has created the adapter.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /** The page came: its progress row goes and its menu follows it. */
    protected final void updateViews() {
        this.hideProgress();
        this.refreshOptionsMenu();
    }

    /** Opened to change the page's photo: the photo options show at once. */
    protected final void showChangeAvatar(final String avatarUrl) {
        // A null or empty URL starts the picker with the open and delete options disabled.
        this.showPhotoOptions(!TextUtils.isEmpty(avatarUrl));
    }

    /** The page's owner changed: the posting row shows the new owner's photo. */
    protected final void updateAvatar(final int id) {
        this.headerFactory.init();
    }

    /** The sections count their items again. */
    protected final void reloadSections() {
        // Clears the presenter's counter manager.
        this.getPresenter().getCounterManager().clear();
    }

    /** Loads the page and its wall again. */
    public void refresh() {
        // Does nothing until the presenter has a pagination helper.
        if (this.getPresenter().getPaginationHelper() != null) {
            this.getPresenter().getPaginationHelper().reload(true);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // A missing crop edge defaults to 0.0.
        if (requestCode == 3901 && resultCode == Activity.RESULT_OK) {
            final float cropLeft = intent.getFloatExtra("cropLeft", 0.0f);
            final float cropTop = intent.getFloatExtra("cropTop", 0.0f);
            // The four crop floats are passed in the order left, top, right, bottom, with the
            // picked file path and this page's id.
            UploadManager.start(this.getActivity(), new ProfilePhotoUploadTask(this.getActivity(), intent.getStringExtra("file"), this.userId, true, cropLeft, cropTop, intent.getFloatExtra("cropRight", 0.0f), intent.getFloatExtra("cropBottom", 0.0f)));
        }
        if (requestCode == 3901 && resultCode == 1) {
            // A missing "option" extra reads as 0 and opens the photo.
            if (intent.getIntExtra("option", 0) == 0) {
                getPresenter().openPhoto(this.getActivity());
            }
            if (intent.getIntExtra("option", 0) == 1) {
                // Deletion runs only after the user confirms in the dialog.
                new VkAlertDialog.AlertDialogBuilder(this.getActivity()).setTitle(R.string.confirm).setMessage(R.string.delete_photo_confirm).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        ProfileActivities.this.getPresenter().deletePhoto();
                    }
                }).setNegativeButton(R.string.no, null).show();
            }
        }
        if (requestCode == 3902 && resultCode == Activity.RESULT_OK) {
            Toast.makeText(this.getActivity(), R.string.profile_saved, Toast.LENGTH_SHORT).show();
            getPresenter().reloadProfile();
        }
        if (requestCode == 3903 && resultCode == Activity.RESULT_OK) {
            // Invites the picked user's uid into the community whose positive id is the negation
            // of userId; the toast is skipped if the fragment has lost its activity by then.
            new GroupsInvite(-this.userId, ((UserProfile) intent.getParcelableExtra("user")).uid).setCallback(new CompletionCallback(this.getActivity()) {
                @Override
                public final void onSuccess() {
                    if (ProfileActivities.this.getActivity() != null) {
                        Toast.makeText(ProfileActivities.this.getActivity(), R.string.invitation_sent, Toast.LENGTH_SHORT).show();
                    }
                }
            }).wrapProgress(this.getActivity()).exec();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttach(@NonNull final Activity activity) {
        // No id and no access key means the signed-in user's own page; an id of 0 with an access
        // key stays 0 and skips the broadcast and tracking below.
        this.userId = this.getArguments().getInt("id", 0);
        final String string = this.getArguments().getString("access_key");
        if (this.userId == 0 && TextUtils.isEmpty(string)) {
            this.userId = AuthManager.getCurrent().getUid();
        }
        if (this.userId != 0) {
            sendProfileUpdated(this.userId);
            // The screen name is "id" or "club" followed by userId as it stands, so community -5
            // is tracked as "club-5".
            Analytics.trackScreen(activity, this.isUserProfile() ? new StringBuilder("id").append(this.userId).toString() : new StringBuilder("club").append(this.userId).toString());
        }
        // Must be set for onCreateOptionsMenu to be called.
        this.setHasOptionsMenu(true);
        super.onAttach(activity);
        final IntentFilter intentFilter;
        (intentFilter = new IntentFilter()).addAction("com.vkontakte.android.USER_PHOTO_CHANGED");
        intentFilter.addAction("com.vkontakte.android.RELOAD_PROFILE");
        intentFilter.addAction("com.vkontakte.android.ACTION_GROUP_STATUS_CHANGED");
        // Registered on the application context with a permission, so only broadcasts from holders
        // of that permission reach the receiver; onDetach unregisters it.
        AppContextHolder.context.registerReceiver(this.actionReceiver, intentFilter, "com.renrero.next.permission.ACCESS_DATA", null);
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        // The tier is updated first so that updateItems, refreshContent and the new layout manager
        // all see the new width.
        this.updateWidthTier(configuration);
        final RecyclerView recyclerView;
        final RecyclerPaginatedView paginatedView;
        int top = 0;
        int childAdapterPosition = 0;
        if ((paginatedView = this.getPaginatedView()) != null) {
            recyclerView = paginatedView.getRecyclerView();
        } else {
            recyclerView = null;
        }
        // Records the first visible child's adapter position and its top offset; for example
        // position 5 at top -40 is restored below with scrollToPositionWithOffset(5, -40).
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            final View child;
            childAdapterPosition = recyclerView.getChildAdapterPosition(child = recyclerView.getChildAt(0));
            top = child.getTop();
        }
        this.updateItems();
        this.refreshContent();
        if (recyclerView != null) {
            // A fresh layout manager replaces the old one, so the list is laid out again for the
            // new configuration.
            recyclerView.setLayoutManager(this.createLayoutManager());
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(childAdapterPosition, top);
        }
        super.onConfigurationChanged(configuration);
        // Called after super, so a refresh indicator left spinning by the rebuild is turned off.
        this.getPaginatedView().setRefreshing(false);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Each listener is tied to one event id here and removed in onDestroy; the listener fields
        // are initialised before any constructor runs, so they are non-null at this point.
        StoriesController.getEventBus().subscribe(100, this.storyUpdateListener);
        StoriesController.getEventBus().subscribe(108, this.storyRemovedListener);
        StoriesController.getEventBus().subscribe(107, this.storyAddedListener);
        StoriesController.getEventBus().subscribe(102, this.storyReloadListener);
        StoriesController.getEventBus().subscribe(109, this.storyDeletedListener);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // The menu is cleared on every call and stays empty until the profile is loaded.
        menu.clear();
        if (this.profile == null) return;
        menuInflater.inflate(R.menu.profile, menu);
        // The favourites entries never show on the signed-in user's own page or on a blocked
        // profile, and exactly one of add or remove shows, depending on isFavorite.
        menu.findItem(R.id.favorites_add).setVisible(AuthManager.getCurrent().getUid() != this.userId && !this.profile.isFavorite && !this.profile.isBlocked());
        menu.findItem(R.id.favorites_remove).setVisible(AuthManager.getCurrent().getUid() != this.userId && this.profile.isFavorite && !this.profile.isBlocked());
        // With banInfo set, the subscribe entry shows only while already subscribed, so the user
        // can still unsubscribe; the podcasts and live entries below also require hasPodcasts or
        // hasLive.
        menu.findItem(R.id.subscribe).setVisible(!this.profile.isBlocked() && this.userId != AuthManager.getCurrent().getUid() && (this.profile.banInfo == null || this.profile.postsSubscribed));
        menu.findItem(R.id.subscribe).setTitle(this.profile.postsSubscribed ? R.string.unsubscribe_from_posts : R.string.subscribe_to_posts);
        menu.findItem(R.id.subscribe_podcasts).setVisible(this.profile.hasPodcasts && !this.profile.isBlocked() && this.userId != AuthManager.getCurrent().getUid() && (this.profile.banInfo == null || this.profile.podcastsSubscribed));
        menu.findItem(R.id.subscribe_podcasts).setTitle(this.profile.podcastsSubscribed ? R.string.unsubscribe_from_podcasts : R.string.subscribe_to_podcasts);
        menu.findItem(R.id.subscribe_live).setVisible(this.profile.hasLive && !this.profile.isBlocked() && this.userId != AuthManager.getCurrent().getUid() && (this.profile.banInfo == null || this.profile.liveSubscribed));
        menu.findItem(R.id.subscribe_live).setTitle(this.profile.liveSubscribed ? R.string.group_video_live_notify_off : R.string.group_video_live_notify_on);
        // Stats shows only on the own page, when followers reach 100 (99 is not enough) or the
        // account has stats access.
        menu.findItem(R.id.stats).setVisible(AuthManager.getCurrent().getUid() == this.userId && (this.profile.getCounter("followers") >= 100 || AuthManager.getCurrent().hasStatsAccess()));
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // The tier is computed before the parent builds the view, so the first layout uses it.
        this.updateWidthTier(this.getResources().getConfiguration());
        if (Screen.isTablet(this.getActivity())) {
            this.contentContainer = (ViewGroup) viewGroup.getParent();
        }
        // The activity's content view is preferred; the container's parent is used only when the
        // activity has none.
        this.contentContainer = (ViewGroup) this.getActivity().findViewById(android.R.id.content);
        if (this.contentContainer == null) {
            this.contentContainer = (ViewGroup) viewGroup.getParent();
        }
        final View rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        (this.emptyText = new TextView(this.getActivity())).setText(R.string.wall_empty);
        this.emptyText.setGravity(Gravity.CENTER);
        this.emptyText.setPadding(Screen.dp(16.0f), Screen.dp(32.0f), Screen.dp(16.0f), Screen.dp(32.0f));
        this.emptyText.setTextSize(15.0f);
        this.emptyText.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.gray));
        this.emptyText.setId(R.id.empty_text);
        this.emptyItem = new ViewInfoItem(this.emptyText);
        (this.wallSelectorView = layoutInflater.inflate(R.layout.profile_wall_selector, viewGroup, false)).findViewById(R.id.profile_wall_all_posts).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                ProfileActivities.this.getPresenter().setOwnerPostsOnly(false);
            }
        });
        this.wallSelectorView.findViewById(R.id.profile_wall_owner_posts).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                ProfileActivities.this.getPresenter().setOwnerPostsOnly(true);
            }
        });
        this.wallSelectorView.findViewById(R.id.profile_wall_post_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                ProfileActivities.this.showCreatePostDialog();
            }
        });
        this.wallSelectorView.findViewById(R.id.profile_wall_all_posts).setSelected(true);
        RecyclerView recyclerView = null;
        final RecyclerPaginatedView recyclerPaginatedView;
        if ((recyclerPaginatedView = this.getPaginatedView()) != null) {
            recyclerView = recyclerPaginatedView.getRecyclerView();
        }
        // The recycler view is given only as the parent for layout params; the buttons are not
        // attached until updatePostsItems inserts them.
        this.postponedPostsItem = new ViewInfoItem(this.getActivity().getLayoutInflater().inflate(R.layout.profile_posts_button, recyclerView, false));
        this.suggestedPostsItem = new ViewInfoItem(this.getActivity().getLayoutInflater().inflate(R.layout.profile_posts_button, recyclerView, false));
        this.postponedPostsItem.getView().setId(R.id.profile_btn_postponed);
        this.suggestedPostsItem.getView().setId(R.id.profile_btn_suggested);
        this.postponedPostsItem.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                new PostponedPostsFragment.PostponedPostsBuilder(ProfileActivities.this.userId).start(ProfileActivities.this.getActivity());
            }
        });
        this.suggestedPostsItem.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                new SuggestedPostsFragment.SuggestedPostsBuilder(ProfileActivities.this.userId).start(ProfileActivities.this.getActivity());
            }
        });
        // Runs only after every row view above exists, since updateItems builds rows from them.
        this.updateItems();
        this.refreshContent();
        this.getPaginatedView().setRefreshing(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        StoriesController.getEventBus().unsubscribe(this.storyUpdateListener);
        StoriesController.getEventBus().unsubscribe(this.storyRemovedListener);
        StoriesController.getEventBus().unsubscribe(this.storyAddedListener);
        StoriesController.getEventBus().unsubscribe(this.storyReloadListener);
        StoriesController.getEventBus().unsubscribe(this.storyDeletedListener);
        // Ends the indexed view and disconnects only when initAppIndexing ran.
        if (this.appIndexClient != null && this.appIndexViewUri != null) {
            AppIndex.AppIndexApi.viewEnd(this.appIndexClient, this.getActivity(), this.appIndexViewUri);
            this.appIndexClient.disconnect();
        }
        // Disposes any story fetch still running, so its callback cannot reach a destroyed
        // fragment.
        if (this.profileRequest != null && !this.profileRequest.isDisposed()) {
            this.profileRequest.dispose();
            this.profileRequest = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the exception is only logged.
        try {
            AppContextHolder.context.unregisterReceiver(this.actionReceiver);
        } catch (Exception ex) {
            L.d(ex, new Object[0]);
        }
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Returns true for every item id, including unmatched ones.
        switch (menuItem.getItemId()) {
            case R.id.copy_link:
                if (this.profile != null) {
                    final ClipboardManager clipboardManager;
                    if ((clipboardManager = (ClipboardManager) this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)) != null) {
                        clipboardManager.setText("https://vk.com/" + this.profile.screenName);
                    }
                    Toast.makeText(this.getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case R.id.favorites_add:
                addToFavorites();
                break;
            case R.id.favorites_remove:
                removeFromFavorites();
                break;
            case R.id.search:
                showCreatePostDialog();
                break;
            case R.id.subscribe: {
                final FragmentActivity activity = this.getActivity();
                // Sends the negation of the current flag; the local flag flips only in onSuccess.
                // The activity captured at tap time gates the menu refresh and toast.
                new WallSubscribe(this.userId, !this.profile.postsSubscribed).setCallback(new CompletionCallback(activity) {
                    @Override
                    public final void onSuccess() {
                        ProfileActivities.this.profile.postsSubscribed = !ProfileActivities.this.profile.postsSubscribed;
                        if (activity != null) {
                            ProfileActivities.this.refreshOptionsMenu();
                            Toast.makeText(activity, ProfileActivities.this.getString(ProfileActivities.this.profile.postsSubscribed ? R.string.subscribed_to_posts : R.string.unsubscribed_from_posts), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).wrapProgress(activity).exec();
                break;
            }
            case R.id.subscribe_podcasts: {
                final FragmentActivity activity = this.getActivity();
                // Same pattern as the posts subscription, applied to podcastsSubscribed.
                new PodcastSubscription(this.userId, !this.profile.podcastsSubscribed).setCallback(new CompletionCallback(activity) {
                    @Override
                    public final void onSuccess() {
                        ProfileActivities.this.profile.podcastsSubscribed = !ProfileActivities.this.profile.podcastsSubscribed;
                        if (activity != null) {
                            ProfileActivities.this.refreshOptionsMenu();
                            Toast.makeText(activity, ProfileActivities.this.getString(ProfileActivities.this.profile.podcastsSubscribed ? R.string.podcasts_subscribed : R.string.podcasts_unsubscribed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).wrapProgress(activity).exec();
                break;
            }
            case R.id.subscribe_live: {
                final FragmentActivity activity = this.getActivity();
                // Same pattern again for liveSubscribed.
                new LiveSubscription(this.userId, !this.profile.liveSubscribed).setCallback(new CompletionCallback(activity) {
                    @Override
                    public final void onSuccess() {
                        ProfileActivities.this.profile.liveSubscribed = !ProfileActivities.this.profile.liveSubscribed;
                        if (activity != null) {
                            refreshOptionsMenu();
                            Toast.makeText(activity, ProfileActivities.this.getString(ProfileActivities.this.profile.liveSubscribed ? R.string.video_live_subscribed : R.string.video_live_unsubscribed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).wrapProgress(activity).exec();
                break;
            }
            case R.id.stats:
                openStats();
                break;
            case R.id.open_in_browser:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.vk.com/" + this.profile.screenName)));
                break;
            default:
                break;
        }
        return true;
    }

    protected abstract void addToFavorites();

    protected abstract void removeFromFavorites();

    protected abstract void openStats() ;

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Insets reach onApplyWindowInsets only when the root's parent is a
        // FitSystemWindowsFrameLayout.
        if (view.getParent() instanceof FitSystemWindowsFrameLayout) {
            ((FitSystemWindowsFrameLayout) view.getParent()).setOnWindowInsetsListener(this);
        }
        RecyclerView recyclerView = null;
        final RecyclerPaginatedView recyclerPaginatedView;
        if ((recyclerPaginatedView = this.getPaginatedView()) != null) {
            recyclerView = recyclerPaginatedView.getRecyclerView();
        }
        // Stores the status bar background view, which onApplyWindowInsets later sizes, and passes
        // it to DarkMod.setDSBBG.
        DarkMod.setDSBBG(this.statusBarBackground = view.findViewById(R.id.loader_overlay_statusbar_bg));
        this.toolbarShadow = view.findViewById(R.id.toolbar_shadow);
        final Toolbar toolbar;
        if ((toolbar = this.getToolbar()) != null) {
            final RecyclerView scrollTarget = recyclerView;
            // Tapping the toolbar scrolls the list back to the first row.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View clicked) {
                    if (scrollTarget != null) {
                        scrollTarget.scrollToPosition(0);
                    }
                }
            });
        }
        if (recyclerView != null) {
            // A pool limit of 0 for the profile_counters view type means those row views are never
            // kept for reuse.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(R.id.profile_counters, 0);
            // The callback returns the items field each time it is called, so the setup reads the
            // current rows rather than a snapshot.
            BaseProfileFactory.Companion.setupRecyclerView(recyclerView, new Function0<Object>() {
                @Override
                public final Object invoke() {
                    return ProfileActivities.this.items;
                }
            });
        }
        // Runs last, after the views and ids it may use are in place.
        this.headerFactory.init();
    }

    protected abstract void updateItems() ;

    protected final boolean isUserProfile() {
        // Zero counts as a user page, like any positive id.
        return this.userId >= 0;
    }

    protected final void initAppIndexing() {
        // Indexing runs for users and for communities with isClosed 0 only. Both URIs get the
        // screen name as their last path segment. The link list passed is empty.
        if (this.isUserProfile() || this.profile.isClosed == 0) {
            // The client, the view URI and the call below must all succeed for onDestroy to end
            // the view; this needs a loaded profile.
            this.appIndexClient = new GoogleApiClient.Builder(this.getActivity()).addApi(AppIndex.APP_INDEX_API).build();
            this.appIndexClient.connect();
            final Uri appUri = Uri.parse("android-app://com.renrero.next/vkontakte/m.vk.com/");
            final Uri webUri = Uri.parse("https://vk.com/");
            final ArrayList<AppIndexApi.AppIndexingLink> list = new ArrayList<AppIndexApi.AppIndexingLink>();
            final String title;
            if (!this.isUserProfile()) {
                title = this.profile.user.fullName;
            } else {
                // A user page is titled with first and last name, for example "Ann Lee"; a
                // community uses its full name.
                title = this.profile.user.firstName + ' ' + this.profile.user.lastName;
            }
            this.appIndexViewUri = appUri.buildUpon().appendPath(this.profile.screenName).build();
            this.appIndexWebUri = webUri.buildUpon().appendPath(this.profile.screenName).build();
            AppIndex.AppIndexApi.view(this.appIndexClient, this.getActivity(), this.appIndexViewUri, title, this.appIndexWebUri, list);
        }
    }

    protected abstract void refreshContent();
    /**
     * Receives a list of entries; the first matching entry in a valid container is marked seen,
     * then the content refreshes once and the scan stops.
     */
    private final AttachListener<List<StoryEntry>> storyUpdateListener = new AttachListener<List<StoryEntry>>() {
        @Override
        public final void onChanged(final int event, final int extra, final List<StoryEntry> list) {
            if (list != null && ProfileActivities.this.profile.stories != null) {
                for (int i = 0; i < ProfileActivities.this.profile.stories.size(); ++i) {
                    final StoriesContainer storiesContainer = ProfileActivities.this.profile.stories.get(i);
                    if (storiesContainer.isValid()) {
                        for (int j = 0; j < storiesContainer.stories.size(); ++j) {
                            final StoryEntry storyEntry = storiesContainer.stories.get(j);
                            if (list.contains(storyEntry)) {
                                storyEntry.seen = true;
                                ProfileActivities.this.refreshContent();
                                return;
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Removes the first entry equal to the event's entry from a valid container with a non-null
     * list, then refreshes and stops.
     */
    private final AttachListener<StoryEntry> storyRemovedListener = new AttachListener<StoryEntry>() {
        @Override
        public final void onChanged(final int event, final int extra, final StoryEntry storyEntry) {
            if (storyEntry != null && ProfileActivities.this.profile.stories != null) {
                for (int i = 0; i < ProfileActivities.this.profile.stories.size(); ++i) {
                    final StoriesContainer storiesContainer = ProfileActivities.this.profile.stories.get(i);
                    if (storiesContainer.isValid() && storiesContainer.stories != null) {
                        for (int j = 0; j < storiesContainer.stories.size(); ++j) {
                            if (storyEntry.equals(storiesContainer.stories.get(j))) {
                                storiesContainer.stories.remove(j);
                                ProfileActivities.this.refreshContent();
                                return;
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * When the profile has no containers, it first adds an empty one owned by the cached community
     * (skipped if the cache has none) or by the signed-in user. The upload's entry is then
     * appended to the first container whose owner matches.
     */
    private final AttachListener<StoriesController.UploadTask2> storyAddedListener = new AttachListener<StoriesController.UploadTask2>() {

        @Override
        public void onChanged(final int event, final int extra, final StoriesController.UploadTask2 uploadTask2) {
            if (uploadTask2 != null && ProfileActivities.this.profile.stories != null) {
                if (ProfileActivities.this.profile.stories.isEmpty()) {
                    if (!ProfileActivities.this.isUserProfile()) {
                        final Group group = Groups.getById(-ProfileActivities.this.userId);
                        if (group != null) {
                            ProfileActivities.this.profile.stories.add(new StoriesContainer(group, new ArrayList<StoryEntry>()));
                        }
                    } else {
                        ProfileActivities.this.profile.stories.add(new StoriesContainer(AuthManager.getCurrent().getProfile(), new ArrayList<StoryEntry>()));
                    }
                }
                for (int i = 0; i < ProfileActivities.this.profile.stories.size(); ++i) {
                    final StoriesContainer storiesContainer = ProfileActivities.this.profile.stories.get(i);
                    final StoryOwner owner = storiesContainer.getOwner();
                    if (!ProfileActivities.this.isUserProfile()) {
                        // Community pages match the container's group id against the upload's
                        // group id; user pages need a container owned by the signed-in user.
                        if (owner.group == null || owner.group.id != uploadTask2.getGroupId()) {
                            continue;
                        }
                    } else if (owner.user == null || !AuthManager.isCurrentUser(owner.user.uid)) {
                        continue;
                    }
                    storiesContainer.stories.add(uploadTask2.toStoryEntry());
                    ProfileActivities.this.refreshContent();
                    return;
                }
            }
        }
    };
    /**
     * Finds the container owned as in the add listener and removes the entry whose id equals the
     * upload's local id.
     */
    private final AttachListener<StoriesController.UploadTask2> storyDeletedListener = new AttachListener<StoriesController.UploadTask2>() {

        @Override
        public void onChanged(final int event, final int extra, final StoriesController.UploadTask2 uploadTask2) {
            if (uploadTask2 != null && ProfileActivities.this.profile.stories != null) {
                for (int i = 0; i < ProfileActivities.this.profile.stories.size(); ++i) {
                    final StoriesContainer storiesContainer = ProfileActivities.this.profile.stories.get(i);
                    final StoryOwner owner = storiesContainer.getOwner();
                    if (!ProfileActivities.this.isUserProfile()) {
                        if (owner.group == null || owner.group.id != uploadTask2.getGroupId()) {
                            continue;
                        }
                    } else if (owner.user == null || !AuthManager.isCurrentUser(owner.user.uid)) {
                        continue;
                    }
                    for (int j = 0; j < storiesContainer.stories.size(); ++j) {
                        if (storiesContainer.stories.get(j).id == uploadTask2.getLocalId()) {
                            storiesContainer.stories.remove(j);
                            ProfileActivities.this.refreshContent();
                            return;
                        }
                    }
                }
            }
        }
    };
    private final AttachListener<StoriesController.UploadTask2> storyReloadListener = new AttachListener<StoriesController.UploadTask2>() {
        @Override
        public void onChanged(final int event, final int extra, final StoriesController.UploadTask2 uploadTask2) {
            if (uploadTask2 == null) return;
            // Refetches only when the upload belongs to this community (its group id equals the
            // negated userId) or this is the signed-in user's own page.
            if (!ProfileActivities.this.isUserProfile() && uploadTask2.getGroupId() == -ProfileActivities.this.userId ||
                    ProfileActivities.this.isUserProfile() && AuthManager.isCurrentUser(ProfileActivities.this.userId)) {
                // Any earlier fetch is disposed first, so only the newest result is delivered;
                // errors are only logged.
                if (ProfileActivities.this.profileRequest != null && !ProfileActivities.this.profileRequest.isDisposed()) {
                    ProfileActivities.this.profileRequest.dispose();
                }
                ProfileActivities.this.profileRequest = new GetStories(ProfileActivities.this.userId).toObservable().subscribe(new StoriesLoadedCallback(ProfileActivities.this), new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable t) throws Exception {
                        L.d(t, new Object[0]);
                    }
                });
            }
        }
    };

    /**
     * The one story fetch in flight, disposed before it is replaced and in onDestroy.
     */
    private Disposable profileRequest;

    /**
     * Gives span sizes to the merged list; each sub-adapter is cast to SpanSizeLookup, so every
     * adapter added must implement it.
     */
    private final class MergeAdapter extends me.brasavel.appkit.c.MergeRecyclerAdapter implements SpanSizeLookup {
        @Override
        public final int getSpanSize(final int position) {
            final RecyclerView.Adapter adapter = this.getAdapterForPosition(position);
            // Once the profile is loaded, the first row of the last adapter (the wall from the
            // parent) takes span 1. For example, with 4 profile rows, position 4 gets 1, while
            // positions 0 to 3 ask the profile adapter.
            if (adapter == this.getAdapter(this.getAdapterCount() - 1) && this.getLocalPosition(position) == 0 && ProfileActivities.this.profile != null) {
                return 1;
            }
            // A position that falls in no adapter gets span 0.
            if (adapter == null) {
                return 0;
            }
            return ((SpanSizeLookup) adapter).getSpanSize(this.getLocalPosition(position));
        }
    }

    public static final class ProfileBuilder extends NavigationBuilder {

        public ProfileBuilder(int id) {
            this(id, null);
        }

        /**
         * The fragment class is fixed here from the id; access_key may be null, and
         * fit_system_window is always set to false.
         */
        public ProfileBuilder(int id, String accessKey) {
            super(ProfileActivities.targetClassFor(id));
            this.args.putInt("id", id);
            this.args.putString("access_key", accessKey);
            this.args.putBoolean("fit_system_window", false);
        }

        public void open(Context context) {
            start(context);
        }

        public final ProfileActivities.ProfileBuilder setFromPost(int ownerId, int postId) {
            // Stored as owner and post joined by an underscore, for example -5 and 17 give
            // "-5_17".
            this.args.putString("from_post", ownerId + "_" + postId);
            return this;
        }

        public final ProfileActivities.ProfileBuilder setReferrer(String referrer) {
            // A null or empty referrer leaves the argument unset.
            if(!TextUtils.isEmpty(referrer)) {
                this.args.putString("referrer", referrer);
            }

            return this;
        }

        public final ProfileActivities.ProfileBuilder assertMainThread() {
            // Sets show_change_ava and replaces an id of 0 with the signed-in user's uid; the
            // fragment class chosen in the constructor stays as it was.
            this.args.putBoolean("show_change_ava", true);
            if(this.args.getInt("id", 0) == 0) {
                this.args.putInt("id", AuthManager.getCurrent().getUid());
            }

            return this;
        }
    }
}
