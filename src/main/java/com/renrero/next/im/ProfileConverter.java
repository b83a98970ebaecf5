/*
 * Converts app UserProfile objects into IM engine User and Group models, filling fields the
 * profile lacks with empty strings, zeros or false. Both methods return null for a null profile.
 * Each builds a one-image ImageList sized 48 dp square, using a fixed placeholder image when photo
 * is null.
 */
package com.renrero.next.im;

import com.vk.core.util.Screen;
import com.vk.im.engine.models.Image;
import com.vk.im.engine.models.ImageList;
import com.vk.im.engine.models.Online;
import com.vk.im.engine.models.groups.Group;
import com.vk.im.engine.models.groups.GroupType;
import com.vk.im.engine.models.groups.OnlineStatus;
import com.vk.im.engine.models.users.User;
import com.vk.im.engine.models.users.UserSex;
import com.renrero.next.UserProfile;

public final class ProfileConverter {
    public static final ProfileConverter instance = new ProfileConverter();

    private ProfileConverter() {
    }

    public static final User toUser(final UserProfile profile) {
        if (profile == null) return null;
        // 48 dp is converted to pixels for the current screen density, so the pixel size varies by
        // device.
        final int imageSize = Screen.dp(48);
        final Image image = new Image(imageSize, imageSize, profile.photo == null ? "http://vkontakte.ru/images/question_c.gif" : profile.photo);
        final ImageList photo = new ImageList(image);
        final String firstName = profile.firstName != null ? profile.firstName : "";
        final String lastName = profile.lastName != null ? profile.lastName : "";
        final UserSex sex = profile.female ? UserSex.FEMALE : UserSex.MALE;
        final Online online;
        // Codes 2 and 3 both map to MOBILE, and any unlisted code maps to NONE; for example 5
        // gives NONE.
        switch (profile.online) {
            case 0: //NOT ONLINE
                online = Online.NONE;
                break;
            case 1: //WEB
                online = Online.WEB;
                break;
            case 2:
                online = Online.MOBILE;
                break;
            case 3:
                online = Online.MOBILE;
                break;
            default:
                online = Online.NONE;
                break;
        }
        final String status = profile.status != null ? profile.status : "";
        // True only for a non-null, non-blank email; "  " gives false.
        final boolean canMail = (profile.email != null) ? !kotlin.text.StringsKt.isBlank((CharSequence) profile.email) : false;
        // The profile uid is used unchanged as the user id; every field the profile does not
        // supply is empty, zero or false.
        return new User(profile.uid, status, sex, photo, false, canMail, false, online, 0, firstName, lastName, "", "", false, false, 0, 0, "");
    }

    public static final Group toGroup(final UserProfile profile) {
        if (profile == null) return null;
        final int imageSize = Screen.dp(48);
        final Image image = new Image(imageSize, imageSize, profile.photo == null ? "http://vkontakte.ru/images/question_c.gif" : profile.photo);
        final ImageList photo = new ImageList(image);
        final String title = profile.fullName != null ? profile.fullName : "";
        // The group id is the negated uid, so uid 42 gives id -42; the title comes from fullName.
        return new Group(-profile.uid, title, "", photo, GroupType.GROUP, false, false, 0, OnlineStatus.NONE, 0);
    }
}
