/*
 * Keeps feature flags in the "feature_toggles" preference store and turns them back into booleans.
 * sync merges two string maps into typed toggles, fills any Type they leave out with its enabled
 * default, drops stored keys outside the enum and then writes the merged values. isEnabled reads
 * one flag back, and reset wipes the store and writes the disabled defaults. The initialized flag
 * only records whether sync has run since the last reset.
 */
package com.vk.toggle

import com.vk.core.preference.Preference

object FeatureToggles {

    private var initialized = false

    @JvmStatic
    fun applyMissingDefaults() {
        val pref = Preference.getPrefs("feature_toggles")
        // disabledDefaults is rebuilt on every read, and only keys absent from the store are
        // written, so values already stored stay untouched.
        for (entry in Features.Defaults.disabledDefaults.entries) {
            if (!pref.contains(entry.key)) {
                entry.value.apply()
            }
        }
    }

    @JvmStatic
    fun sync(defaults: HashMap<String, String>, map: HashMap<String, String>) {
        // Set before any write, so isInitialized reports true even if a later step throws.
        initialized = true
        val defaultMap = HashMap<String, Toggle<out Any?>>()
        Features.Defaults.populate(defaults, defaultMap)
        // The second populate runs after the first, so a key present in both maps takes its value
        // from map.
        Features.Defaults.populate(map, defaultMap)

        val pref = Preference.getPrefs("feature_toggles")
        val presetsMap = Features.Defaults.enabledDefaults
        // fill missing with local defaults
        for (entry in presetsMap.entries) {
            // Types neither map mentions get their enabled default; if only PODCASTS arrives,
            // STORY_ANIMATION_STICKERS is stored as true.
            if (!defaultMap.contains(entry.key)) {
                entry.value.apply()
            }
        }
        // remove stored keys that are no longer known
        for (entry in pref.all.entries) {
            // presetsMap holds every Type key, so only keys outside the enum are deleted.
            if (!presetsMap.containsKey(entry.key)) {
                Preference.remove("feature_toggles", entry.key)
            }
        }
        // apply values
        for (entry in defaultMap.entries) {
            // Runs last so merged values overwrite the enabled defaults written above.
            entry.value.apply()
        }
    }

    @JvmStatic
    fun isEnabled(type: Features.Type): Boolean {
        // toggles that are not stored yet count as enabled
        if (!Preference.getPrefs("feature_toggles").contains(type.key)) return true
        val pref = Preference.getPrefs("feature_toggles")
        val oldToggle: Toggle<out Any?>? = if (pref.contains(type.key)) {
            // Text written by a StringToggle is parsed, so "true" counts as enabled and any other
            // text as disabled; other stored values are read with getBoolean.
            when (val stored = pref.all[type.key]) {
                is String -> BooleanToggle(type.key, stored.toBoolean())
                else -> BooleanToggle(type.key, pref.getBoolean(type.key, false))
            }
        } else {
            null
        }
        return oldToggle != null && (oldToggle.value as Boolean)
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        return initialized
    }

    @JvmStatic
    fun reset() {
        initialized = false
        // After clearing, every Type key is missing, so the store ends up holding all disabled
        // defaults.
        Preference.clear("feature_toggles")
        applyMissingDefaults()
    }

    abstract class Toggle<T>(val name: String, val value: T) {
        abstract fun apply()
    }

    class BooleanToggle(name: String, value: Boolean) : Toggle<Boolean>(name, value) {

        override fun apply() {
            Preference.putBoolean("feature_toggles", name, value)
        }
    }

    class StringToggle(name: String, value: String) : Toggle<String>(name, value) {

        override fun apply() {
            Preference.putString("feature_toggles", name, value)
        }
    }

}
