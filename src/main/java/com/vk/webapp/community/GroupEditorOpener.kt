package com.vk.webapp.community

import android.net.Uri
import com.vk.core.util.LanguageUtils
import com.vk.navigation.NavigationBuilder
import com.vk.webapp.BaseWebAppFragment

/**
 * Opens a community's settings as the web app's page for them, for its managers.
 */
class GroupEditorOpener(groupId: Int) : NavigationBuilder(BaseWebAppFragment::class.java) {
    init {
        args.putString(BaseWebAppFragment.getUrlKey(), Uri.parse(BaseWebAppFragment.getWebAppBaseUrl() + "community_manage").buildUpon()
                .appendQueryParameter("group_id", groupId.toString())
                .appendQueryParameter("lang", LanguageUtils.getLanguage())
                .build().toString())
    }
}
