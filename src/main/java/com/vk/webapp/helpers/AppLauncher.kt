/*
 * Requests an embedded view URL for an application through the apps.getEmbeddedUrl API method and
 * opens that URL in VkAppActivity, showing a loading dialog while the request runs. Both methods
 * build the same request chain. openApp starts the activity from a plain context with source
 * "menu". openAppFromFragment starts it for a result from a fragment with source "apps_catalog".
 * Any request failure shows a short error toast, and the returned Disposable lets the caller
 * cancel the pending request.
 */
package com.vk.webapp.helpers

import android.content.Context
import android.widget.Toast
import com.vk.api.base.ApiRequest
import com.vk.core.extensions.withLoadingDialog
import com.vk.core.fragments.BaseFragment2
import com.vk.webapp.VkAppActivity
import com.renrero.next.R
import com.renrero.next.data.ApiApplication
import io.reactivex.disposables.Disposable
import org.json.JSONObject

object AppLauncher {
    @JvmStatic
    fun openApp(app: ApiApplication, context: Context): Disposable {
        return ApiRequest<JSONObject>("apps.getEmbeddedUrl")
                .putParam("app_id", app.id)
                .observe()
                .withLoadingDialog(context)
                .subscribe({
                    res ->
                    val res = (res as JSONObject).getJSONObject("response")
                    // getString throws if the response object has no view_url entry.
                    val url = res.getString("view_url")
                    VkAppActivity.Builder(app, url, "menu").open(context)
                }, {
                    t ->
                    Toast.makeText(context, R.string.error,
                            Toast.LENGTH_SHORT).show()
                })
    }

    @JvmStatic
    fun openAppFromFragment(app: ApiApplication, fragment: BaseFragment2, requestCode: Int): Disposable {
        // fragment.activity must be non-null when this is called, or a NullPointerException is
        // thrown while the chain is built, before any request is subscribed.
        return ApiRequest<JSONObject>("apps.getEmbeddedUrl")
                .putParam("app_id", app.id)
                .observe()
                .withLoadingDialog(fragment.activity ?: throw NullPointerException())
                .subscribe({
                    res ->
                    val res = (res as JSONObject).getJSONObject("response")
                    val url = res.getString("view_url")
                    // Unlike openApp, the activity is opened for a result, passing the caller's
                    // fragment and requestCode through to the builder.
                    VkAppActivity.Builder(app, url, "apps_catalog").openForResult(fragment, requestCode)
                }, {
                    t ->
                    Toast.makeText(fragment.activity, R.string.error,
                            Toast.LENGTH_SHORT).show()
                })
    }
}
