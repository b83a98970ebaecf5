/*
 * Opens DiscoverSearchFragment in a FragmentWrapperActivity built from its Builder's intent and
 * checks the texts its lists show. The first test waits for a community to appear for the query
 * "Cooking". The second opens the people tab for "ov", picks a gender in the filters dialog,
 * applies it, and waits until one person drops out. Recursive helpers collect texts and find
 * fragments or views, and waitFor polls while running the main looper.
 */
package com.vk.search.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.vk.search.view.PeopleSearchParamsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The search screen: a query's people and communities on the "all" tab, the people tab narrowed by its filters. */
public class DiscoverSearchFragmentTest extends ApiServerTest {

    @Test
    public void aQueryFindsItsPeopleAndCommunitiesOnTheAllTab() throws Exception {
        signIn(1);
        View screen = open(new DiscoverSearchFragment.Builder().setQuery("Cooking")).findViewById(android.R.id.content);
        waitFor(() -> texts(screen).contains("Cooking Club"));
    }

    @Test
    public void theFiltersNarrowThePeopleTab() throws Exception {
        signIn(1);
        FragmentActivity activity = open(new DiscoverSearchFragment.Builder().setQuery("ov").setPeopleTab());
        View screen = activity.findViewById(android.R.id.content);
        // Finds the PeopleSearchFragment again on every call, so each check reads whichever
        // instance currently exists.
        Supplier<List<String>> people = () -> texts(page(activity.getSupportFragmentManager(), PeopleSearchFragment.class).getView());
        waitFor(() -> people.get().contains("Denis Orlov") && people.get().contains("Eva Kuznetsova"));

        ViewGroup search = screen.findViewById(com.renrero.next.R.id.search);
        // Tapping the search bar's third child opens the filters dialog; the idle lets the dialog
        // appear before it is searched.
        search.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PeopleSearchParamsView filters = (PeopleSearchParamsView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PeopleSearchParamsView.class);
        // The first child of the filters view holds the gender radio buttons; the third is chosen,
        // then the filters' second child, a Button, applies the choice.
        ViewGroup genders = (ViewGroup) filters.getChildAt(0);
        ((RadioButton) genders.getChildAt(2)).performClick();
        ((Button) filters.getChildAt(1)).performClick();
        // Passes only if Eva Kuznetsova stays and Denis Orlov disappears, so the list must really
        // be narrowed.
        waitFor(() -> people.get().contains("Eva Kuznetsova") && !people.get().contains("Denis Orlov"));
    }

    private static FragmentActivity open(DiscoverSearchFragment.Builder builder) {
        return Robolectric.buildActivity(FragmentWrapperActivity.class, builder.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /** The texts the screen's lists show. */
    private static List<String> texts(View view) {
        // Depth first, texts are collected in child order. A RecyclerView is first measured and
        // laid out at 600×2000, so its rows exist before its children are read. A null view yields
        // an empty list, because instanceof is false for null.
        List<String> out = new ArrayList<>();
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 600, 2000);
        }
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Depth-first search through each fragment and its child fragment manager. Returns the first
     * instance of the type, or null if none is attached.
     */
    private static Fragment page(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment inner = page(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first view of the type, which can be the root itself, or
     * null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls up to 300 times at 20 ms (about 6 seconds), idling the main looper. The final
     * assertTrue re-checks the condition, so a timeout fails the test rather than passing
     * silently.
     */
    private static void waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.get());
    }
}
