package com.vk.im.engine.models

/**
 * The members of a dialog that match a mention query, with their profiles
 */
class MentionsData(val result: Result = Result(emptyList()), val membersInfo: MembersInfo = MembersInfo()) {
    class Result(val items: List<Member>)
}
