package com.vk.attachpicker.drawing;

/**
 * The palette of the drawing and text colour selectors, white first.
 */
public final class DrawingColors {
    public static final int[] colors = {
            0xFFFFFFFF, 0xFF000000, 0xFFE64646, 0xFFFF9C00, 0xFFFFD100, 0xFF4BB34B,
            0xFF5181B8, 0xFF2A5885, 0xFF792EC0, 0xFFFF5EC2, 0xFF93613E, 0xFF828282
    };

    private DrawingColors() {
    }
}
