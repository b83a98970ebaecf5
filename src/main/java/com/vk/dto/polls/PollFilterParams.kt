package com.vk.dto.polls

import com.vk.dto.common.SearchParams

/**
 * The voters a poll's results are narrowed to: sex and age besides the country and city. Zero means unset.
 */
class PollFilterParams : SearchParams() {
    var sex: Int = 0
    var age: Int = 0
}
