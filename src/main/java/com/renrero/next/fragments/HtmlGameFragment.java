package com.renrero.next.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vk.api.base.ApiCallback;
import com.vk.api.base.ApiRequest;
import com.vk.core.fragments.BaseFragment;
import com.vk.core.util.ToastUtils;
import com.vk.dto.photo.Photo;
import com.vk.menu.GamesMenuCache;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.apps.AppsGetGameLeaderboard;
import com.renrero.next.api.orders.BuyItem;
import com.renrero.next.data.ApiApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * An HTML5 game: the game's page (its "url" argument) in a web view under a bar with a close button
 * (FinishClickListener) and the game's menu (GameMenuClickListener: copy its link, add it to or remove it from the
 * side menu). The page reaches the app through its "AndroidBridge" object (JsHandler): API calls
 * (HtmlGameCallback), the order box (orders.buyItem, asked again while the server answers "wait") and sharing a
 * picture it uploaded to a wall or a dialog, the request box (GameRequestFragment). Answers go back to the page as
 * calls of its functions: the callback it named, or onOrderResult, onShareResult and onRequestResult with "success"
 * or "fail".
 */
public class HtmlGameFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener, LeaderboardDialogFragment.LeaderboardListener {
    static final String TAG = "HtmlGameFragment";

    ApiApplication app;
    WebView webView;
    /** The address of the page the web view shows (a javascript: call leaves it as it is). */
    String pageUrl;
    /** Whether the game is in the side menu, as the games menu cache last listed it. */
    boolean inMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = getArguments().getParcelable("app");
        addOnDestroy(GamesMenuCache.INSTANCE.observeGames().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onMenuGames));
        GamesMenuCache.INSTANCE.refresh();
    }

    private void onMenuGames(List<ApiApplication> games) {
        inMenu = false;
        for (ApiApplication game : games) {
            if (game.id == app.id) inMenu = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.htmlgame, container, false);
        view.findViewById(R.id.close_btn).setOnClickListener(new FinishClickListener(this));
        view.findViewById(R.id.more).setOnClickListener(new GameMenuClickListener(this));
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
            }
        });
        webView.addJavascriptInterface(new JsHandler(this), "AndroidBridge");
        pageUrl = getArguments().getString("url");
        webView.loadUrl(pageUrl);
        return view;
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    /** The request box's answer (GameRequestFragment, request code 1): whether the request was sent. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            callPage("onRequestResult", JSONObject.quote(resultCode == Activity.RESULT_OK ? "success" : "fail"));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.copy_link) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, "https://vk.com/app" + app.id));
            ToastUtils.showToast(R.string.link_copied);
        } else if (item.getItemId() == R.id.game_add_to_menu) {
            addOnDestroy(new ApiRequest<>("apps.addToMenu").putParam("app_id", app.id).toObservable()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new AddToMenuConsumer(this), new AddToMenuErrorConsumer(this)));
        } else if (item.getItemId() == R.id.game_remove_from_menu) {
            addOnDestroy(new ApiRequest<>("apps.removeFromMenu").putParam("app_id", app.id).toObservable()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new RemoveFromMenuConsumer(this), new MenuRefreshConsumer(this)));
        } else {
            return false;
        }
        return true;
    }

    /** Whether the web view still shows a page of the game's own host (its "url" argument). */
    private boolean isGamePage() {
        return webView != null && pageUrl != null && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(getArguments().getString("url")).getHost());
    }

    /** Calls the page's function with the given arguments (JavaScript source). */
    void callPage(String function, String arguments) {
        if (webView != null) {
            webView.loadUrl("javascript:" + function + "(" + arguments + ")");
        }
    }

    void sendOrderResult(String result) {
        callPage("onOrderResult", JSONObject.quote(result));
    }

    /** The leaderboard box's answer to the page: "success" once closed, "invite" when the player asks to invite friends, "fail" when it could not be shown. */
    void sendLeaderboardResult(String result) {
        callPage("onLeaderboardResult", JSONObject.quote(result));
    }

    @Override
    public void onClose() {
        sendLeaderboardResult("success");
    }

    @Override
    public void onInvite() {
        sendLeaderboardResult("invite");
    }

    /** The leaderboard box: the game's leaderboard among the player's friends, over the result the page reports. */
    private void showLeaderboardBox(int result) {
        addOnDestroy(new AppsGetGameLeaderboard(app).setCallback(new LeaderboardCallback(this, getActivity(), result, app.id)).exec());
    }

    void sendShareResult(String result) {
        callPage("onShareResult", JSONObject.quote(result));
    }

    /** The order box: buys the item, asking again while the server is processing it (WaitRetryCallback). */
    private void showOrderBox(String type, String item) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();
        buyItem(type, item, 0, 1, new OrderBoxCallback(this, dialog));
    }

    void buyItem(String type, String item, int orderId, int attempt, ApiCallback callback) {
        new BuyItem(app.id, type, item, orderId).setCallback(new WaitRetryCallback(this, attempt, callback, type, item)).exec();
    }

    /** Saves the picture the page uploaded (to a message or to a wall) and shares it there (ShareCallback). */
    private void share(String target, String id, String message, String server, String photo, String hash) {
        new SavePhoto("im".equals(target) ? "photos.saveMessagesPhoto" : "photos.saveWallPhoto", server, photo, hash)
                .setCallback(new ShareCallback(this, target, id, message)).exec();
    }

    /** Posts the photos with the message on the wall of the owner id. */
    void postToWall(String ownerId, List<Photo> photos, String message) {
        List<String> attachments = new ArrayList<>();
        for (Photo photo : photos) {
            attachments.add("photo" + photo.ownerId + "_" + photo.id);
        }
        sendForShare(new ApiRequest<>("wall.post").putParam("owner_id", ownerId).putParam("message", message)
                .putParam("attachments", TextUtils.join(",", attachments)));
    }

    /** Sends the photo in a message to the peer id. */
    void sendToDialog(String peerId, Photo photo) {
        sendForShare(new ApiRequest<>("messages.send").putParam("peer_id", peerId)
                .putParam("attachment", "photo" + photo.ownerId + "_" + photo.id).putParam("random_id", (int) System.nanoTime()));
    }

    private void sendForShare(ApiRequest<Object> request) {
        addOnDestroy(request.toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> sendShareResult("success"), error -> sendShareResult("fail")));
    }

    /** The object the page calls as "AndroidBridge"; its calls come on the web view's thread and run on the main one. */
    static final class JsHandler {
        final HtmlGameFragment fragment;

        JsHandler(HtmlGameFragment fragment) {
            this.fragment = fragment;
        }

        /** Calls an API method with the parameters (a JSON object); the answer goes to the page's function script. */
        @JavascriptInterface
        public void callMethod(String method, String params, String script) {
            final HtmlGameCallback callback = new HtmlGameCallback(this, method, params, script);
            ViewUtils.runOnUiThread(() -> {
                if (fragment.isGamePage()) callback.run();
            });
        }

        /** The request box: the player sends the user a request of the game (its key) with the message. */
        @JavascriptInterface
        public void showRequestBox(final int userId, final String message, final String requestKey) {
            ViewUtils.runOnUiThread(() -> GameRequestFragment.fetchAndShow(fragment.app.id, userId, message, requestKey, fragment));
        }

        @JavascriptInterface
        public void showLeaderboardBox(final int result) {
            ViewUtils.runOnUiThread(() -> fragment.showLeaderboardBox(result));
        }

        @JavascriptInterface
        public void showOrderBox(final String type, final String item) {
            ViewUtils.runOnUiThread(() -> fragment.showOrderBox(type, item));
        }

        /** Shares a picture the page uploaded (server, photo and hash as the upload answered) to "wall" or "im". */
        @JavascriptInterface
        public void share(final String target, final String id, final String message, final String server, final String photo, final String hash) {
            ViewUtils.runOnUiThread(() -> fragment.share(target, id, message, server, photo, hash));
        }
    }

    /** photos.saveWallPhoto or photos.saveMessagesPhoto: the saved photos. */
    static final class SavePhoto extends ApiRequest<ArrayList<Photo>> {
        SavePhoto(String method, String server, String photo, String hash) {
            super(method);
            putParam("server", server).putParam("photo", photo).putParam("hash", hash);
        }

        @Override
        public ArrayList<Photo> parseResponse(JSONObject json) throws Exception {
            JSONArray items = json.getJSONArray("response");
            ArrayList<Photo> photos = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                photos.add(new Photo(items.getJSONObject(i)));
            }
            return photos;
        }
    }
}
