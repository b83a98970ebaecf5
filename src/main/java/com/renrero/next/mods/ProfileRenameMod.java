/*
 * Lets the user give another user a local display name. A Rename item on the user's page opens a
 * dialog with first and last name fields; the answer is stored in the default preferences and a
 * reload broadcast is sent. injectIm then writes the stored parts into messenger User objects by
 * reflection. Each part is stored and read on its own, so one can be overridden while the other
 * keeps the real name.
 */
package com.renrero.next.mods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vk.im.engine.models.users.User;
import com.renrero.next.R;
import com.renrero.next.api.ExtendedUserProfile;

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
        // Either part may be missing; when both are missing, the user object is left untouched.
        final String first = SOVA.prefs().getString("rename_" + user.getId() + "_first", null);
        final String last = SOVA.prefs().getString("rename_" + user.getId() + "_last", null);
        if (first == null && last == null) {
            return;
        }
        try {
            // firstNameNom and firstNameAcc both get the same text, so any screen reading either
            // field shows the chosen name.
            for (String name : new String[]{"firstNameNom", "firstNameAcc"}) {
                if (first != null) set(user, name, first);
            }
            for (String name : new String[]{"lastNameNom", "lastNameAcc"}) {
                if (last != null) set(user, name, last);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field surfaces as an IllegalStateException instead of
            // being swallowed.
            throw new IllegalStateException(e);
        }
    }

    private static void set(User user, String fieldName, String value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on User itself, private ones included, and
        // setAccessible lets the private field be written.
        final Field field = User.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(user, value);
    }

    /**
     * Adds "Rename" to a user's page menu.
     */
    public static void injectMenu(Menu menu, ExtendedUserProfile profile) {
        // The item is added only for positive ids and only once: the findItem check stops a
        // rebuilt menu from getting a second Rename item.
        if (profile.user.uid > 0 && menu.findItem(R.id.profile_rename) == null) {
            menu.add(0, R.id.profile_rename, 0, R.string.profile_rename);
        }
    }

    /**
     * "Rename" was chosen: asks for the name to show for the user (empty fields drop it), keeps it
     * and reloads the page.
     */
    public static void interceptOnClick(MenuItem item, final ExtendedUserProfile profile, final Fragment fragment) {
        // Other items are left to the page, and a fragment without an activity has nowhere to show
        // the dialog.
        if (item.getItemId() != R.id.profile_rename || fragment.getActivity() == null) {
            return;
        }
        final int uid = profile.user.uid;
        final EditText first = new EditText(fragment.getActivity());
        final EditText last = new EditText(fragment.getActivity());
        // Each field starts from the saved name, else the profile's real one, so pressing OK
        // unchanged stores the real name as an override.
        first.setText(SOVA.prefs().getString("rename_" + uid + "_first", profile.user.firstName));
        last.setText(SOVA.prefs().getString("rename_" + uid + "_last", profile.user.lastName));
        LinearLayout fields = new LinearLayout(fragment.getActivity());
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(first);
        fields.addView(last);
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.profile_rename)
                .setView(fields)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so a field holding only spaces counts as empty and
                        // drops that part; for example "  " removes rename_ID_first.
                        save(uid, "first", first.getText().toString().trim());
                        save(uid, "last", last.getText().toString().trim());
                        // The broadcast carries the user id and is delivered only to receivers
                        // holding the app's data permission.
                        Intent reload = new Intent("com.vkontakte.android.RELOAD_PROFILE");
                        reload.putExtra("id", uid);
                        fragment.getActivity().sendBroadcast(reload, "com.renrero.next.permission.ACCESS_DATA");
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void save(int uid, String part, String name) {
        // Removing the key makes getString fall back to its default, so the real name shows again;
        // apply writes to disk asynchronously.
        if (name.isEmpty()) {
            SOVA.prefs().edit().remove("rename_" + uid + "_" + part).apply();
        } else {
            SOVA.prefs().edit().putString("rename_" + uid + "_" + part, name).apply();
        }
    }
}
