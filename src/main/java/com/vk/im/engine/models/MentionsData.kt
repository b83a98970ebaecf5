package com.vk.im.engine.models

/**
 * The members of a dialog that match a mention query, with their profiles
 */
class MentionsData(val result: Result, val membersInfo: MembersInfo) {
    class Result(val items: List<Member>)
}
