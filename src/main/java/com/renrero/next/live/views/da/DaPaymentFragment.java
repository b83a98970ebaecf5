/*
 * Shows a web page, with JavaScript on, at the address handed in through its builder. The builder
 * stores that address under the "url" argument and starts the fragment in an activity whose result
 * comes back under a request code.
 */
package com.renrero.next.live.views.da;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vk.core.fragments.BaseFragment2;
import com.vk.navigation.NavigationBuilder;

/**
 * The donation service's payment page, opened at the address its billing step returns.
 */
public class DaPaymentFragment extends BaseFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    public static class Builder extends NavigationBuilder {
        public Builder(String url) {
            super(DaPaymentFragment.class);
            args.putString("url", url);
        }

        public void startForResult(Activity activity, int requestCode) {
            launchActivityForResult(activity, requestCode);
        }
    }
}
