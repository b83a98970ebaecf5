package com.renrero.next.mods;

import com.vk.im.engine.models.users.User;

import java.lang.reflect.Field;

/**
 * The profile rename switch of the mod settings: a name given to a user is kept in the default
 * preferences as "rename_ID_first" and "rename_ID_last", and shown in place of the user's own.
 */
public class ProfileRenameMod {

    /**
     * Puts the given name, if any, into a user of the messenger
     */
    public static void injectIm(User user) {
        final String first = SOVA.prefs().getString("rename_" + user.getId() + "_first", null);
        final String last = SOVA.prefs().getString("rename_" + user.getId() + "_last", null);
        if (first == null && last == null) {
            return;
        }
        try {
            for (String name : new String[]{"firstNameNom", "firstNameAcc"}) {
                if (first != null) set(user, name, first);
            }
            for (String name : new String[]{"lastNameNom", "lastNameAcc"}) {
                if (last != null) set(user, name, last);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(User user, String fieldName, String value) throws ReflectiveOperationException {
        final Field field = User.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(user, value);
    }
}
