package com.vk.im.engine.models.attaches

/**
 * A page of a dialog's attachment history, newest first; nextFrom is where the next page starts, null at the end
 */
class HistoryAttachesResponse(val historyAttaches: List<HistoryAttach>, val nextFrom: String?)
