package com.renrero.next.mods;

import com.vk.about.AboutFragment;
import com.vk.about.AboutItem;

import java.util.List;

/**
 * The mod's hook into the about screen: it sees the rows before they are shown and each click
 * first. It adds no rows and handles no click of its own, so the screen works as built.
 */
public class AboutMod {
    public static void inject(List<AboutItem> items) {
    }

    public static void injectOnClick(AboutFragment fragment, Object tag) {
    }
}
