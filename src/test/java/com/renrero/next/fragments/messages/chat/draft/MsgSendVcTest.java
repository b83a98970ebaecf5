/*
 * Opens the IM ChatFragment on peer 2 with a proxied UiProvider and checks what its composer
 * sends, reading the newest message back through a raw messages.getHistory request. inert builds
 * the proxies. openChat signs in, gives the engine the account's credentials and adds the
 * fragment. lastMessage polls the history until an expected substring appears. The sticker tests
 * first load packs into StickerStore, then open the keyboard or suggestion popup, which laidOut
 * sizes and searches; stop resets the providers and the engine after each test, and the sticker
 * tests clear StickerStore themselves.
 */
package com.renrero.next.fragments.messages.chat.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.im.bridge.MsgSendVcFactory;
import com.renrero.next.im.ImEngineHolder;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.auth.AuthConfig;
import com.vk.im.ui.chat.ChatFragment;
import com.vk.im.ui.forward.DialogNavigation;
import com.vk.im.ui.forward.UiProvider;
import com.vk.im.ui.forward.UiProviders;
import com.vk.emoji.EmojiKeyboardView;
import com.vk.stickers.StickerStore;
import com.vk.stickers.StickersRecyclerView;
import com.vk.stickers.items.StickerRecyclerItem;
import com.vk.stickers.StickerListAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat screen's composer sends what was typed in its write bar through the IM engine to the server.
 */
public class MsgSendVcTest extends ApiServerTest {

    /**
     * The app's bridges (ImUiProvider) are not all built: but for its composer factory, these open nothing, answer
     * false and hand back what they wrap; what the chat asks the dialog navigation to open goes into `navigated`.
     */
    @SuppressWarnings("unchecked")
    public static <T> T inert(Class<T> type, List<String> navigated) {
        // Answers in a fixed order: the composer factory first, then any argument whose type fits
        // the return type, then a nested proxy for interface returns, then zero values for
        // boolean, int and long, and null otherwise. A method that returns an interface and has no
        // fitting argument gets another inert proxy that shares the same navigated list.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("msgSendVcFactory")) return MsgSendVcFactory.INSTANCE;
            // Only the arguments after the first are recorded, so an entry reads as the method
            // name followed by a list of the rest; DialogNavigation methods are expected to take
            // at least one argument here.
            if (type == DialogNavigation.class) navigated.add(method.getName() + Arrays.asList(args).subList(1, args.length));
            final Class<?> r = method.getReturnType();
            // Handing back a matching argument lets wrapper-style calls pass their input through
            // unchanged.
            if (args != null) for (Object a : args) if (r.isInstance(a)) return a;
            if (r.isInterface()) return inert(r, navigated);
            // Primitive return types need a non-null value, since null cannot be unboxed into a
            // boolean, int or long.
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            return null;
        });
    }

    public static <T> T inert(Class<T> type) {
        return inert(type, new ArrayList<>());
    }

    @After
    public void stop() throws Exception {
        // Resets the global UI provider and then the engine, waiting on the cache clear before
        // dropping the config, so the next test starts without this test's proxies or data.
        UiProviders.set(null);
        ImEngineHolder.getEngine().clearCache().get();
        ImEngineHolder.getEngine().changeConfig(null);
    }

    /**
     * Set by openChat; the sticker and emoji tests read the latest popup window through its
     * application.
     */
    private AppCompatActivity activity;

    private ChatFragment openChat(int user) {
        final AuthConfig account = signIn(user);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        // The provider is installed before the fragment is added and is reset again in stop.
        UiProviders.set(inert(UiProvider.class));
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ChatFragment fragment = new ChatFragment();
        final Bundle args = new Bundle();
        args.putInt("peer_id", 2);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling runs the fragment's initial posted work before the test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static String lastMessage(String expected) throws Exception {
        String history = "";
        // Polls up to 200 times, 25 ms apart (about 5 seconds), asking for only the newest
        // message; the raw JSON is returned even if the text never appears, so callers assert on
        // it and a failure prints it.
        for (int i = 0; i < 200 && !history.contains(expected); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            history = ImEngineHolder.getEngine().getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                    .method("messages.getHistory").param("peer_id", "2").param("count", "1").version("5.84").build(), r -> r);
        }
        return history;
    }

    @Test
    public void sendsTheTypedMessage() throws Exception {
        final ChatFragment fragment = openChat(1);

        final EditText edit = fragment.getView().findViewById(R.id.writebar_edit);
        edit.setText("Typed in the composer");
        fragment.getView().findViewById(R.id.writebar_send).performClick();
        // The write bar clears right after the click, before the server has the message; the
        // history poll below checks delivery.
        assertTrue(edit.getText().toString().isEmpty());

        final String history = lastMessage("Typed in the composer");
        assertTrue(history, history.contains("Typed in the composer"));
    }

    private static void loadStickers() throws Exception {
        signIn(1);
        // The server's store is changed before the reload, so the reload picks up the purchase and
        // the keyboard and suggestions have stickers to show.
        server.store().setPurchased(1, true);
        final boolean[] loaded = {false};
        // reload reports completion through its callback; the one-element array lets the lambda
        // set a flag that the loop reads, polling up to 200 rounds of 25 ms.
        StickerStore.getInstance().reload(() -> loaded[0] = true);
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends View> T laidOut(PopupWindow popup, Class<T> type) {
        final View content = popup.getContentView();
        // Sizing the popup's content to 1080 by 1200 by hand lays out its lists, which gives them
        // children to find and click.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1200);
        return find(content, type);
    }

    /** The emoji button opens the stickers keyboard with the user's packs; a sticker tapped there is sent. */
    @Test
    public void sendsAStickerPickedOnTheKeyboard() throws Exception {
        loadStickers();
        final ChatFragment fragment = openChat(1);

        fragment.getView().findViewById(R.id.writebar_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = laidOut(shadowOf(activity.getApplication()).getLatestPopupWindow(), StickersRecyclerView.class);
        final StickerListAdapter adapter = (StickerListAdapter) list.getAdapter();
        int cats = -1;
        // Scans the adapter for the first sticker item with id 102; cats stays -1 if there is
        // none, and the assertion below also rules out position 0.
        for (int i = 0; i < adapter.getItemCount() && cats < 0; i++) {
            if (adapter.getItem(i) instanceof StickerRecyclerItem && ((StickerRecyclerItem) adapter.getItem(i)).getSticker().getId() == 102) cats = i;
        }
        assertTrue(cats > 0);
        list.findViewHolderForAdapterPosition(cats).itemView.performClick();

        final String history = lastMessage("\"sticker_id\":102");
        assertTrue(history, history.contains("\"sticker_id\":102"));
        StickerStore.getInstance().clear();
    }

    /** A word typed in the composer brings up the user's stickers for it over the write bar; a tap sends one. */
    @Test
    public void aTypedWordSuggestsStickersAndATapSendsOne() throws Exception {
        loadStickers();
        final ChatFragment fragment = openChat(1);
        // Suggestions depend on StickerStore having indexed the word, so the loop waits until
        // findSuggestions for cat is no longer null.
        for (int i = 0; i < 200 && StickerStore.getInstance().findSuggestions("cat") == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ((EditText) fragment.getView().findViewById(R.id.writebar_edit)).setText("cat");
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView suggestions = laidOut(shadowOf(activity.getApplication()).getLatestPopupWindow(), RecyclerView.class);
        // Four entries come back for the typed word; position 1 is tapped, and the history check
        // then expects sticker 102, so that row has to hold it.
        assertEquals(4, suggestions.getAdapter().getItemCount());
        suggestions.findViewHolderForAdapterPosition(1).itemView.performClick();

        final String history = lastMessage("\"sticker_id\":102");
        assertTrue(history, history.contains("\"sticker_id\":102"));
        StickerStore.getInstance().clear();
    }

    /** The keyboard's other page holds the emoji; one tapped goes into the text at the caret. */
    @Test
    public void anEmojiPickedOnTheKeyboardIsTyped() throws Exception {
        final ChatFragment fragment = openChat(1);
        final EditText edit = fragment.getView().findViewById(R.id.writebar_edit);
        edit.setText("Hi ");
        edit.setSelection(3);

        fragment.getView().findViewById(R.id.writebar_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Page 0 of the keyboard's pager is the emoji page; the popup is laid out again after the
        // switch so the emoji view has children.
        laidOut(popup, ViewPager.class).setCurrentItem(0);
        final RecyclerView emoji = find(laidOut(popup, EmojiKeyboardView.class), RecyclerView.class);
        emoji.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The picked emoji is a surrogate pair, two chars in Java, so inserting it at caret 3
        // moves the selection end to 3 plus 2, which is 5.
        assertEquals("Hi \uD83D\uDE00", edit.getText().toString());
        assertEquals(5, edit.getSelectionEnd());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the requested type, or null when the
        // tree holds none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
