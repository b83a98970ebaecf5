package com.vk.dto.notifications.settings

/**
 * A section of the notification settings: its title and the categories under it.
 */
data class NotificationSettingsSection(
    val id: String,
    val sectionTitle: String,
    val categories: Array<NotificationSettingsCategory>?
)
