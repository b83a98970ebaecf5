package com.vk.navigation.insets;

import android.graphics.Rect;
import android.support.annotation.NonNull;

/**
 * A screen that adjusts itself to the system window insets and returns the insets left to apply.
 */
public interface InsetsListener {
    Rect onApplyWindowInsets(@NonNull Rect insets);
}
