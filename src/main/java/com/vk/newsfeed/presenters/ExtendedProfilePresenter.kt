package com.vk.newsfeed.presenters

import com.vk.profile.presenter.ProfilePresenter
import com.vk.profile.ui.ProfileActivities
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.api.wall.WallGet
import com.vk.lists.PaginationHelper
import io.reactivex.Observable

/**
 * A service account's page (AdminProfilesFragment): the profile alone, shown above its info text;
 * it has no wall.
 */
class ExtendedProfilePresenter(view: ProfileActivities<ExtendedUserProfile>) : ProfilePresenter(view) {

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<WallGet.Result> = Observable.just(WallGet.Result())
}
