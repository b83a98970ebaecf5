/*
 * Builds the music screen: a coordinator layout holding a search bar, two custom tabs and a
 * two-page pager. Page 0 is a MusicPageView for the model's main section and page 1 is a
 * SectionsView for its recommended section. The tabs and the pager are linked both ways, so
 * swiping moves the tab indicator and picking a tab moves the pager. Every tab selection is also
 * written back to the model as the selected section. On construction, the model's stored section
 * is mapped through pageIndex to choose the starting tab and page.
 */
package com.vk.music.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.core.ui.Font;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ContextUtils;
import com.vk.core.util.Screen;
import com.vk.core.widget.LifecycleHandler;
import com.vk.music.model.AudioSectionsModel;
import com.vk.music.playlist.AddToPlaylistAction;
import com.vk.music.search.MusicSearchFragment;
import com.vk.music.sections.SectionsView;
import com.renrero.next.R;
import com.renrero.next.mods.DarkMod;

@SuppressLint("ViewConstructor")
public final class MusicMainView extends CoordinatorLayout {
    /**
     * Resolved from the passed context and used for inflation, the lifecycle handler, opening
     * search and handling back presses.
     */
    final Activity activity;
    final AudioSectionsModel model;
    final LayoutInflater inflater;
    final LifecycleHandler lifecycleHandler;

    AppBarLayout appBar;
    TextView searchInput;
    ImageView searchLeftButton;
    TabLayout tabs;
    ViewPager pager;
    MusicPageView musicPage;
    SectionsView sectionView;

    public MusicMainView(Context context, AudioSectionsModel model) {
        super(context);

        this.activity = ContextUtils.findActivity(context);
        this.model = model;
        inflater = LayoutInflater.from(activity);
        // One handler installed on the activity, shared by the AddToPlaylistAction of both pages.
        lifecycleHandler = LifecycleHandler.install(this.activity);
        inflater.inflate(R.layout.music_user_music1, this);
        appBar = findViewById(R.id.appbar);

        View searchContainer = findViewById(R.id.search_container);
        ViewCompat.setElevation(searchContainer, AppContextHolder.context.getResources().getDimensionPixelSize(R.dimen.music_search_bar_elevation));
        searchInput = searchContainer.findViewById(R.id.search_input);
        searchInput.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                new MusicSearchFragment.SearchFragmentBuilder().show(activity);
            }
        });
        searchLeftButton = searchContainer.findViewById(R.id.search_left_btn);
        // Tablets show a plain search icon with no click listener; phones show a back arrow that
        // forwards to the activity's back handling.
        if (Screen.isTablet(getContext())) {
            searchLeftButton.setImageResource(R.drawable.ic_search_24);
        } else {
            searchLeftButton.setImageResource(R.drawable.ic_back_24);
            searchLeftButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        tabs = findViewById(R.id.tabs);
        tabs.addTab(createTab(R.string.music_main_tab_text1));
        tabs.addTab(createTab(R.string.music_main_tab_text2));
        DarkMod.setDarkTabs(tabs);

        pager = findViewById(R.id.pager);
        // The two listeners form the two-way link; the subclass keeps the default pager switch
        // through super and then stores the section.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                model.setSelectedSection(pageIndex(tab.getPosition()));
            }
        });

        // Inflated with no parent because MusicPageView adds it to its own empty wrapper; its
        // button jumps to page 1, the recommended section.
        View emptyPlaceholder = inflater.inflate(R.layout.music_empty_placeholder, null);
        TextView emptyTextButton = emptyPlaceholder.findViewById(R.id.btn_empty);
        emptyTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                MusicMainView.this.pager.setCurrentItem(pageIndex(1));
            }
        });

        musicPage = new MusicPageView(context, model.getMainSection(), emptyPlaceholder);
        musicPage.setAddToPlaylistAction(new AddToPlaylistAction(lifecycleHandler, musicPage, 10));
        sectionView = SectionsView.create(context, model.getRecommendedSection());
        sectionView.setAddToPlaylistAction(new AddToPlaylistAction(lifecycleHandler, sectionView, 11));
        // Set only after both pages exist, since the adapter returns those two fields as its
        // pages.
        pager.setAdapter(new SectionsPagerAdapter());
        // A TabLayout selects its first added tab automatically, so select() on tab 0 may fire no
        // selection callback; setCurrentItem still runs so the pager always matches the restored
        // tab.
        int selectedPosition = pageIndex(model.getSelectedSection());
        TabLayout.Tab selectedTab = tabs.getTabAt(selectedPosition);
        if (selectedTab != null) {
            selectedTab.select();
        }
        pager.setCurrentItem(selectedPosition);
    }

    /**
     * Maps a model section to a pager page: section 1 gives page 1, and any other value, for
     * example 0 or 2, gives page 0.
     */
    private static int pageIndex(int sectionIndex) {
        if (sectionIndex != 1) {
            return 0;
        }
        return 1;
    }

    /**
     * Builds a tab whose custom view is a centered, medium-font TextView coloured from a colour
     * state list. It reads the tabs field, so it may only be called once tabs has been assigned.
     */
    private TabLayout.Tab createTab(@StringRes int id) {
        TextView textView = new TextView(getContext());
        textView.setTypeface(Font.Medium.getTypeface());
        textView.setTextColor(ContextCompat.getColorStateList(AppContextHolder.context, R.color.music_tab_text));
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        textView.setAllCaps(false);

        // Low, medium and high density screens get the smaller text size
        int deviceDensity = this.getResources().getDisplayMetrics().densityDpi;
        if (deviceDensity != DisplayMetrics.DENSITY_HIGH &&
                deviceDensity != DisplayMetrics.DENSITY_DEFAULT &&
                deviceDensity != DisplayMetrics.DENSITY_LOW) {
            // Any other density, for example 320 dpi, gets 18dip text.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        }

        textView.setText(id);
        return tabs.newTab().setCustomView(textView);
    }

    /**
     * Serves exactly two fixed pages. instantiateItem adds the existing view and returns that same
     * view as the page key, so isViewFromObject is an identity check. destroyItem only detaches
     * the view, and because the field still holds it, the same instance is added again when the
     * page returns.
     */
    final class SectionsPagerAdapter extends PagerAdapter {
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = (position == 0) ? musicPage : sectionView;
            container.addView(view);
            return view;
        }

        @Override
        public final boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public final int getCount() {
            return 2;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }
    }
}
