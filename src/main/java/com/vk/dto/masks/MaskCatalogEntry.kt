package com.vk.dto.masks

/**
 * One row of the masks panel: a mask, with its section when it is the section's first.
 */
class MaskCatalogEntry(val mask: Mask, val section: MaskSection?)
