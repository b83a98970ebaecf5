/*
 * Builds the items for a community profile's address section. Hidden content yields null. A page
 * of type 35 that has an address yields a single map item tied to the presenter's sections
 * presenter. Any other profile falls back to the base factory's items.
 */
package com.vk.profile.adapter.factory.sections;

import android.content.Context;

import com.vk.profile.adapter.items.MapItem;
import com.vk.profile.presenter.BaseProfilePresenter;
import com.vk.profile.presenter.CommunityProfilePresenter;
import com.renrero.next.api.CommunityProfile;
import com.renrero.next.api.ExtendedUserProfile;

import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class AddressSectionFactory extends ProfileSectionFactory {
    public static final Companion Companion;
    private static final HashSet<Integer> sectionTypes;
    private final CommunityProfilePresenter presenter;

    @Override
    public final BaseProfilePresenter getPresenter() {
        return this.presenter;
    }

    public AddressSectionFactory(Context context, CommunityProfilePresenter presenter) {
        super(context, presenter);
        this.presenter = presenter;
    }

    @Override
    public final List createItems(ExtendedUserProfile profile) {
        // The cast assumes only community profiles reach this factory; any other profile type
        // throws ClassCastException.
        CommunityProfile communityProfile = (CommunityProfile) profile;
        if (communityProfile.isContentHidden()) {
            return null;
        } else {
            if (communityProfile.pageType == 35 && communityProfile.address != null) {
                return CollectionsKt.listOf(new MapItem(communityProfile, this.presenter.getSectionsPresenter()));
            }
            return super.createItems(communityProfile);
        }
    }

    static {
        Companion = new Companion((byte) 0);

        // Fixed set of page types, built once when the class loads.
        sectionTypes = SetsKt.hashSetOf(new Integer[]{1, 2, 3, 4, 5, 6, 35});
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
