/*
 * Declares the known feature keys with two text defaults each and turns string maps into typed
 * toggles for FeatureToggles. buildMap picks one default column for every Type and runs it through
 * populate, which decides per key whether the value becomes a BooleanToggle or a StringToggle.
 */
package com.vk.toggle

class Features {

    /**
     * Defaults stay text and are parsed by populate, so for a boolean feature only "true" in any
     * letter case yields true.
     */
    enum class Type(val key: String, val defaultDisabled: String, val defaultEnabled: String) {
        STORY_ANIMATION_STICKERS("feature_android_story_animation_stickers", "false", "true"),
        PODCASTS("feature_podcasts", "false", "true"),
        VOIP_VIDEO_CALLS_EXPERIMENT("calls_video", "", ""),
        VK_APPS_ABOUT_SERVICE_ENABLED("vk_apps_about_service_enabled", "false", "true")
    }

    companion object Defaults {

        private fun buildMap(enabledByDefault: Boolean): HashMap<String, FeatureToggles.Toggle<out Any?>> {
            val map = HashMap<String, String>()
            for (type in Type.values()) {
                map[type.key] = if (enabledByDefault) type.defaultEnabled else type.defaultDisabled
            }

            val defaultMap = HashMap<String, FeatureToggles.Toggle<out Any?>>()
            populate(map, defaultMap)
            return defaultMap
        }

        /**
         * Keys with no matching branch are skipped, and a key already in result is replaced, which
         * lets a later call override an earlier one.
         */
        fun populate(map: HashMap<String, String>, result: HashMap<String, FeatureToggles.Toggle<out Any?>>) {
            for (entry in map.entries) {
                when (entry.key) {
                    Type.STORY_ANIMATION_STICKERS.key -> {
                        result[entry.key] = FeatureToggles.BooleanToggle(entry.key, entry.value.toBoolean())
                    }
                    Type.PODCASTS.key -> {
                        result[entry.key] = FeatureToggles.BooleanToggle(entry.key, entry.value.toBoolean())
                    }
                    Type.VOIP_VIDEO_CALLS_EXPERIMENT.key -> {
                        // Kept as text without parsing, unlike the three boolean keys.
                        result[entry.key] = FeatureToggles.StringToggle(entry.key, entry.value)
                    }
                    Type.VK_APPS_ABOUT_SERVICE_ENABLED.key -> {
                        result[entry.key] = FeatureToggles.BooleanToggle(entry.key, entry.value.toBoolean())
                    }
                }
            }
        }

        /**
         * Each read builds a new map, so changes made to a returned map or its toggles are not
         * seen by later reads.
         */
        val enabledDefaults: HashMap<String, FeatureToggles.Toggle<out Any?>>
            get() = buildMap(enabledByDefault = true)

        val disabledDefaults: HashMap<String, FeatureToggles.Toggle<out Any?>>
            get() = buildMap(enabledByDefault = false)
    }
}
