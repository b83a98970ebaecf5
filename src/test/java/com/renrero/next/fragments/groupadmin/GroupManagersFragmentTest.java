/*
 * Tests the managers screen for group 1 together with the manager edit form. The test waits for
 * the list to show the creator. In a second activity it opens the form for user 2, picks a role
 * and saves. It then checks that the list in the first activity grows to two with the new editor
 * on top. The local await polls between main looper idles.
 */
package com.renrero.next.fragments.groupadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** A community's managers are listed with their roles; one made an editor joins the list at its top. */
public class GroupManagersFragmentTest extends ApiServerTest {

    @Test
    public void listsManagersAndAddsANewEditor() throws Exception {
        signIn(1);
        GroupManagersFragment managers = new GroupManagersFragment();
        Bundle args = new Bundle();
        args.putInt("id", 1);
        managers.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, managers).commitNow();
        // The group starts with one manager, its creator.
        await(() -> managers.items.size() == 1);
        assertEquals("Creator", managers.items.get(0).info);

        GroupManagerEditFragment edit = new GroupManagerEditFragment();
        Bundle editArgs = new Bundle();
        editArgs.putInt("id", 1);
        // The form is given user 2's profile directly, built from JSON, rather than loading it.
        editArgs.putParcelable("profile", new UserProfile(new JSONObject().put("id", 2).put("first_name", "Boris").put("last_name", "B")));
        edit.setArguments(editArgs);
        AppCompatActivity editActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        editActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, edit).commitNow();
        ViewGroup form = (ViewGroup) edit.getView();
        ((RadioGroup) form.getChildAt(1)).getChildAt(1).performClick();
        // The form's child 2 saves and closes the form's activity.
        form.getChildAt(2).performClick();
        // The list in the other activity reaches two items without the test reloading it.
        await(() -> managers.items.size() == 2);
        assertTrue(editActivity.isFinishing());

        RecyclerView list = managers.getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Row 0 is the new manager, so new managers go to the top.
        View row = list.getChildAt(0);
        assertEquals("Boris B", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Editor", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
    }

    /**
     * Takes a Callable so the condition may throw. It runs up to 300 passes of 20 ms with the main
     * looper idled each pass, then asserts.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
