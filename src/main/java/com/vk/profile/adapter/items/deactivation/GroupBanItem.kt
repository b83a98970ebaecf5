/*
 * Builds the explanatory text for a community that has blacklisted the viewer, and hands it to
 * TextItem through the constructor. buildText starts from the blacklist message and, if any ban
 * detail is set, appends a labelled line for each of reason, end date and comment, then runs the
 * string through TextFormatter.processString.
 */
package com.vk.profile.adapter.items.deactivation

import android.content.Context
import android.text.TextUtils
import com.renrero.next.R
import com.renrero.next.api.CommunityProfile
import com.renrero.next.TextFormatter
import com.renrero.next.TimeUtils

class GroupBanItem(context: Context, profile: CommunityProfile) : TextItem(buildText(context, profile)) {

    companion object {

        private fun buildText(context: Context, profile: CommunityProfile): CharSequence {
            // With no comment, an end date of 0 and a reason of 0, only the base message is
            // returned, without the blank line.
            if (TextUtils.isEmpty(profile.banInfo.comment) && profile.banInfo.endDate == 0 && profile.banInfo.reason == 0) {
                return TextFormatter.processString(context.getString(R.string.blacklisted_group))
            }

            val builder = StringBuilder(context.getString(R.string.blacklisted_group))
            builder.append("\n\n")

            if (profile.banInfo.reason != 0) {
                // reason indexes group_ban_reasons directly; 0 means no reason, so index 0 is
                // never read here.
                builder.append("/m").append(context.getString(R.string.group_ban_reason)).append(":/e ").append(context.resources.getStringArray(R.array.group_ban_reasons)[profile.banInfo.reason])
            }

            if (profile.banInfo.endDate != 0) {
                // Adds a break only if the previous detail line left none; an end date right after
                // the blank line gets no extra break, one after a reason does.
                if (builder[builder.length - 1] != '\n') {
                    builder.append('\n')
                }
                builder.append("/m").append(context.getString(R.string.group_ban_end)).append(":/e ").append(TimeUtils.formatDate(profile.banInfo.endDate))
            }

            if (!TextUtils.isEmpty(profile.banInfo.comment)) {
                if (builder[builder.length - 1] != '\n') {
                    builder.append('\n')
                }
                // Only the comment goes through TextFormatter.escape; the labels and resource
                // strings are added as they are.
                builder.append("/m").append(context.getString(R.string.group_ban_comment)).append(":/e ").append(TextFormatter.escape(profile.banInfo.comment))
            }

            return TextFormatter.processString(builder.toString())
        }
    }
}
