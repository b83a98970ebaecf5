/*
 * Opens the user's profile editor as a web app page, whose url the builder fixes when it is
 * constructed.
 */
package com.vk.webapp

import android.net.Uri
import com.vk.core.util.LanguageUtils
import com.vk.navigation.NavigationBuilder

/**
 * The user's own profile editor as the web app's page.
 */
class EditProfileWebFragment : BaseWebAppFragment() {

    class EditProfileBuilder : NavigationBuilder(EditProfileWebFragment::class.java) {
        init {
            // The app's language goes in as the lang query parameter after the edit_profile path.
            args.putString(getUrlKey(), Uri.parse(getWebAppBaseUrl() + "edit_profile").buildUpon()
                    .appendQueryParameter("lang", LanguageUtils.getLanguage())
                    .build().toString())
        }
    }
}
