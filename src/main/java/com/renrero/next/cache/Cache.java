package com.renrero.next.cache;

import android.util.SparseArray;

import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.auth.AuthManager;
import com.vk.core.util.AppContextHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The users the app has seen (a page that was opened, a friend whose lists changed), by id, for
 * the app's lifetime.
 */
public final class Cache {
    private static final SparseArray<UserProfile> users = new SparseArray<>();

    private Cache() {
    }

    /**
     * Keeps the users; with replace, a user kept before is replaced, else only new ones are added.
     */
    public static synchronized void putUsers(List<UserProfile> list, boolean replace) {
        for (UserProfile user : list) {
            if (replace || users.get(user.uid) == null) {
                users.put(user.uid, user);
            }
        }
    }

    /**
     * Replaces the users kept before; with add, users not kept yet are added too.
     */
    public static synchronized void updateUsers(List<UserProfile> list, boolean add) {
        for (UserProfile user : list) {
            if (add || users.get(user.uid) != null) {
                users.put(user.uid, user);
            }
        }
    }

    public static List<BirthdayEntry> getTodayBirthdays() {
        return birthdays(0, 0);
    }

    public static List<BirthdayEntry> getTomorrowBirthdays() {
        return birthdays(1, 1);
    }

    /** The birthdays of the coming month, after tomorrow's. */
    public static List<BirthdayEntry> getUpcomingBirthdays() {
        return birthdays(2, 31);
    }

    /** The kept users whose birthday is between the given days from today, nearest first. */
    private static synchronized List<BirthdayEntry> birthdays(int fromDay, int toDay) {
        List<BirthdayEntry> entries = new ArrayList<>();
        for (int days = fromDay; days <= toDay; days++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, days);
            for (int i = 0; i < users.size(); i++) {
                UserProfile user = users.valueAt(i);
                String[] date = user.bdate == null ? new String[0] : user.bdate.split("\\.");
                if (date.length >= 2 && Integer.parseInt(date[0]) == day.get(Calendar.DAY_OF_MONTH)
                        && Integer.parseInt(date[1]) == day.get(Calendar.MONTH) + 1) {
                    int age = date.length > 2 ? day.get(Calendar.YEAR) - Integer.parseInt(date[2]) : 0;
                    entries.add(new BirthdayEntry(user, day, age));
                }
            }
        }
        return entries;
    }

    /** A user whose birthday is near: its date, the age the user turns where the year is known, and whether a gift may be sent. */
    public static final class BirthdayEntry extends UserProfile {
        public final String description;
        public final String shortDescription;
        public final String info;
        public final boolean canSendGift;

        BirthdayEntry(UserProfile user, Calendar day, int age) {
            uid = user.uid;
            firstName = user.firstName;
            lastName = user.lastName;
            fullName = user.fullName;
            photo = user.photo;
            online = user.online;
            verifyInfo = user.verifyInfo;
            bdate = user.bdate;
            shortDescription = day.get(Calendar.DAY_OF_MONTH) + " "
                    + AppContextHolder.context.getResources().getStringArray(R.array.months_full)[day.get(Calendar.MONTH)];
            info = age > 0 ? AppContextHolder.context.getString(R.string.birthday_turns, age) : null;
            description = info == null ? shortDescription : shortDescription + ", " + info;
            canSendGift = AuthManager.getCurrent().isGiftsAllowed();
        }
    }
}
