/*
 * Runs the documents screen against the test server from ApiServerTest, signed in as user 1 or
 * user 2 and always viewing user 1's documents. openUser1sDocuments shows the fragment and waits
 * for its two type tabs. allTab then lays out the screen and the first child fragment's list.
 * Lists are filled asynchronously, so each step waits with await, and lay is called before reading
 * rows so that holders exist. The tests cover tabs, download on tap, search with the query set and
 * cleared, deleting from the long-press menu, upload through the picker and uploader service, and
 * the reduced menu shown to another user.
 */
package com.renrero.next.fragments.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.upload.UploaderIntentService;
import com.vk.api.docs.DocsGetRequest;
import com.vk.attachpicker.PhotoVideoAttachActivity;
import com.vk.core.fragments.BaseFragment2;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.documents.SearchDocumentsListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/** A user's documents as the profile opens them: one tab a type, searched from the menu, opened by a tap. */
public class DocumentsFragmentTest extends ApiServerTest {

    @Test
    public void listsTheDocumentsByTypeSearchesAndOpensThem() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DocumentsFragment docs = openUser1sDocuments(activity);
        TabLayout tabs = docs.getView().findViewById(R.id.tabs);
        // The server's documents give exactly two tabs, the first covering all types.
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("Text", tabs.getTabAt(1).getText().toString());

        RecyclerView all = allTab(docs);
        assertEquals("plan.pdf", title(all, 0));
        // The permission is granted before the tap, so the tap goes straight to a download and
        // does not stop to ask for storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // One queued request shows that the tap on plan.pdf went to the DownloadManager.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        Menu menu = ((Toolbar) docs.getView().findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.documents_add).isVisible() && menu.findItem(R.id.documents_search).isVisible());
        // the item's builder (its start waits on the navigation's wiring, which comes with the feed)
        BaseFragment2 search = show(activity, new SearchDocumentsListFragment.SearchDocumentsBuilder().setOwnerId(1).createFragment());
        // Child 1 of the search root is taken as the paginated list; the lookup depends on that
        // child order.
        RecyclerView found = recycler(((ViewGroup) search.getView().findViewById(R.id.documents_search_root_layout)).getChildAt(1));
        // Before any query, the search shows both of the owner's documents.
        await(() -> found.getAdapter().getItemCount() == 2);
        SearchView field = (SearchView) ((Toolbar) search.getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // Submitting "plan" leaves one match, and lay then binds it so the title can be read.
        field.setQuery("plan", true);
        await(() -> found.getAdapter().getItemCount() == 1);
        lay(found);
        assertEquals("plan.pdf", title(found, 0));

        // Clearing the query without submitting brings back the full list of two.
        field.setQuery("", false);
        await(() -> found.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theOwnerDeletesADocumentFromItsLongPressMenu() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DocumentsFragment docs = openUser1sDocuments(activity);
        RecyclerView all = allTab(docs);

        // performLongClick returns true only because the owner's row opens a menu.
        assertTrue(all.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        // Item 1 of the menu is taken as delete, and the positive button confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> all.getAdapter().getItemCount() == 1);
        lay(all);
        assertEquals("notes.txt", title(all, 0));
        // The server is asked again (offset 0, count 50, type -1), so the delete is checked there
        // and not only in the list.
        assertEquals(1, new DocsGetRequest(1, 0, 50, -1).executeBlocking().getTotalCount());
    }

    /** An image picked from the add menu's gallery item is uploaded; the tabs of all types and of its type load again. */
    @Test
    public void anUploadedImageRefreshesTheTabsOfItsType() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DocumentsFragment docs = openUser1sDocuments(activity);
        // The screen is laid out so both tab fragments have views, and their lists are then read
        // from the child fragment manager in order: all, then text.
        lay(docs.getView());
        RecyclerView all = recycler(docs.getChildFragmentManager().getFragments().get(0).getView());
        RecyclerView text = recycler(docs.getChildFragmentManager().getFragments().get(1).getView());
        await(() -> all.getAdapter().getItemCount() == 2 && text.getAdapter().getItemCount() == 2);

        ((Toolbar) docs.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.documents_add, 0);
        // The chooser's ListView is taken as the first child of the dialog's content, and its item
        // 0 opens the gallery picker.
        ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(choices).performItemClick(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoVideoAttachActivity.class.getName(), picker.getComponent().getClassName());

        // A 2000-byte file of zeros is enough to stand for the picked image.
        File image = File.createTempFile("beach", ".png");
        Files.write(image.toPath(), new byte[2000]);
        Bundle picked = new Bundle();
        // The bundle is nested under the extra keys the fragment reads, with the file's Uri in a
        // list.
        picked.putParcelableArrayList("result_files", new ArrayList<>(Collections.singletonList(Uri.fromFile(image))));
        // The picker's result is fed straight to the fragment with request code 101, since no real
        // picker activity runs.
        docs.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("result_attachments", picked));
        // Robolectric records started services without running them, so the uploader is built from
        // the recorded intent and started by hand.
        Robolectric.buildService(UploaderIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // The image joins the all-types tab (2 to 3), while the text tab stays at 2.
        await(() -> all.getAdapter().getItemCount() == 3);
        assertEquals(2, text.getAdapter().getItemCount());
    }

    @Test
    public void anotherUsersDocumentsOfferNoUploadOrSearch() throws Exception {
        // User 2 views user 1's documents.
        signIn(2);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DocumentsFragment docs = openUser1sDocuments(activity);
        Menu menu = ((Toolbar) docs.getView().findViewById(R.id.toolbar)).getMenu();
        assertNull(menu.findItem(R.id.documents_add));
        assertNull(menu.findItem(R.id.documents_search));
        RecyclerView all = allTab(docs);
        // A false return means the row offers no long-press menu to this user.
        assertFalse(all.findViewHolderForAdapterPosition(0).itemView.performLongClick());
    }

    /** User 1's documents shown in the activity, once their two type tabs are there. */
    private static DocumentsFragment openUser1sDocuments(AppCompatActivity activity) throws Exception {
        DocumentsFragment docs = show(activity, new DocumentsFragmentBuilder().setOwnerId(1).createFragment());
        TabLayout tabs = docs.getView().findViewById(R.id.tabs);
        // Waiting for the two tabs means the server's type list has arrived before the tests read
        // tabs or child fragments.
        await(() -> tabs.getTabCount() == 2);
        return docs;
    }

    /** The "All" tab's list, laid out once its two documents are there. */
    private static RecyclerView allTab(DocumentsFragment docs) throws Exception {
        lay(docs.getView());
        RecyclerView all = recycler(docs.getChildFragmentManager().getFragments().get(0).getView());
        // The wait for both documents comes before lay, so the list is laid out with rows in
        // place.
        await(() -> all.getAdapter().getItemCount() == 2);
        lay(all);
        return all;
    }

    /**
     * replace lets each call swap the screen in the same container, and the unchecked cast returns
     * whatever type the caller assigns to.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T show(AppCompatActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return (T) fragment;
    }

    private static RecyclerView recycler(View paginated) {
        // The tab and search views are RecyclerPaginatedView wrappers, and the assertions read the
        // inner list.
        return ((RecyclerPaginatedView) paginated).getRecyclerView();
    }

    private static void lay(View view) {
        // Exact 480 by 2000 sizes make the list lay out rows whatever its own layout parameters
        // say, and the idle then runs work posted during layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.docs_item_title)).getText().toString();
    }

    /**
     * The same polling as in the topics test, with up to 300 tries of 20 ms (about 6 s) before the
     * final assertion fails.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
