/*
 * Signs in, sends two messages with attachments to dialog 2, then builds the photo tab and the doc
 * tab for that dialog on the same engine and waits until each list holds the server's page. Both
 * components get proxies that only record their calls into one shared list, so a click on a doc
 * row is checked by the arguments it passed on. The lists fill asynchronously, which is why each
 * check is preceded by polling with main-looper idling.
 */
package com.vk.im.ui.components.attaches_history.attaches;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrero.next.ImServerTest;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;

import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.MediaType;
import com.vk.im.ui.R;
import com.vk.im.ui.forward.DocOpener;
import com.vk.im.ui.forward.ImageViewer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The attachments history's photo and file tabs list what was sent in a dialog, as the server gives it page by page.
 */
public class HistoryAttachesComponentTest extends ImServerTest {

    /**
     * Checks the condition up to 200 times, 25 ms apart, idling the main looper each round so
     * posted results reach the adapters; after about 5 s it returns without failing, and the
     * assertion that follows reports the miss.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sends to peer 2 through the engine's own API call context; each send's random_id is the hash
     * of its attachment text.
     */
    private static void send(ImEngine engine, String attachment) throws Exception {
        engine.getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder().method("messages.send")
                .param("peer_id", "2").param("attachment", attachment).param("random_id", String.valueOf(attachment.hashCode()))
                .version("5.84").build(), r -> r);
    }

    /**
     * Every call on the proxy appends its argument array to calls and returns null; a call with no
     * arguments appends null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, List<Object[]> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            calls.add(args);
            return null;
        });
    }

    @Test
    public void listsTheDialogsPhotosAndFiles() throws Exception {
        final AuthConfig account = signIn(1);
        // Idling after the credential update lets work it posted to the main thread run before the
        // engine is taken.
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        final ImEngine engine = ImEngineHolder.getEngine();
        send(engine, "photo1_1,doc1_1");
        send(engine, "doc1_2");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object[]> opened = new ArrayList<>();

        final PhotoAttachesComponent photos = new PhotoAttachesComponent(proxy(ImageViewer.class, opened), engine, activity, MediaType.PHOTO, 2);
        final RecyclerView photoList = photos.createView(activity, new FrameLayout(activity), null).findViewById(R.id.vkim_recycler_view);
        await(() -> photoList.getAdapter().getItemCount() == 1);
        assertEquals(1, photoList.getAdapter().getItemCount());
        assertEquals("Photos", photos.getTitle());

        final DocAttachesComponent docs = new DocAttachesComponent(engine, activity, proxy(ImageViewer.class, opened),
                proxy(DocOpener.class, opened), MediaType.DOC, 2);
        final RecyclerView docList = docs.createView(activity, new FrameLayout(activity), null).findViewById(R.id.vkim_recycler_view);
        await(() -> docList.getAdapter().getItemCount() == 2);
        assertEquals(2, docList.getAdapter().getItemCount());
        // A holder is created and bound by hand for row 0 with that row's own view type, so its
        // title can be read straight from the adapter.
        final RecyclerView.ViewHolder row = docList.getAdapter().createViewHolder(docList, docList.getAdapter().getItemViewType(0));
        docList.getAdapter().bindViewHolder(row, 0);
        assertEquals("plan.pdf", ((TextView) row.itemView.findViewById(R.id.vkim_docs_item_title)).getText().toString());
        row.itemView.performClick();
        // opened holds calls from both proxies in order; the first recorded call's second argument
        // is the doc the row's click passed on.
        assertEquals("plan.pdf", ((AttachDoc) opened.get(0)[1]).getTitle());
    }
}
