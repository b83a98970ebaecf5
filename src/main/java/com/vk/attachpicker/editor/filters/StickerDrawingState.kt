package com.vk.attachpicker.editor.filters

/**
 * The editor's filter state: the id of the filter applied ("FILTER_ID_ORIGINAL" for none).
 */
class StickerDrawingState(val filterId: String = "FILTER_ID_ORIGINAL")
