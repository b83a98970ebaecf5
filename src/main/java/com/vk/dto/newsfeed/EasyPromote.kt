package com.vk.dto.newsfeed

/**
 * A post's promotion by its author: type 1 can be promoted, 3 to 7 tell the state of a running
 * one (stopped, started, being checked, rejected, finished); unionId is the author's ads account.
 */
class EasyPromote(val type: Int, val unionId: Int = 0)
