package com.vk.im.ui.views.image_zhukov

/**
 * The views that the image grids of one list (ZhukovLayout) share and reuse for their cells; a list
 * makes one and hands it to each of its grids.
 */
class AvatarHelper
