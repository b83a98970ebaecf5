package com.renrero.next.fragments;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.Videos;
import com.vk.newsfeed.items.TextItem;
import com.renrero.next.R;
import com.renrero.next.TextFormatter;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.video.GetVideoLikes;

import io.reactivex.functions.BiFunction;

import java.util.ArrayList;

/**
 * Combines the video likes info with the video owner.
 */
final class VideoOwnerCombiner implements BiFunction
    {
        final Videos videos;
        final int ownerId;
        final PostViewFragment fragment;

        VideoOwnerCombiner(final PostViewFragment fragment, final Videos videos, final int ownerId) {
            this.fragment = fragment;
            this.videos = videos;
            this.ownerId = ownerId;
        }

        @Override
        public final Object apply(final Object likes, final Object owner) throws Exception {
            final GetVideoLikes.LikesInfo likesInfo = (GetVideoLikes.LikesInfo)likes;
            this.videos.setLiked(likesInfo.liked);
            this.videos.setLikes(likesInfo.likeCount);
            this.fragment.onRequestDone();
            // The names of the returned profiles are listed after the "in this video" label, as
            // mention markup. For example, ids 5 and 7 give "[id5|a], [id7|b]".
            if (likesInfo.profiles.size() > 0) {
                final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(this.fragment.getResources().getString(R.string.in_this_video));
                spannableStringBuilder.setSpan(new ForegroundColorSpan(-5592406), 0, spannableStringBuilder.length(), 0);
                final ArrayList<String> list = new ArrayList<String>();
                for (final UserProfile userProfile : likesInfo.profiles) {
                    list.add("[id" + userProfile.id + "|" + userProfile.screenName + "]");
                }
                final String join = TextUtils.join(", ", list);
                spannableStringBuilder.append(" ");
                spannableStringBuilder.append(TextFormatter.format(join, 2));
                // The line is added only when at least one profile is returned.
                this.fragment.entriesAdapter.addItem(new TextItem(this.fragment.entry, this.fragment.entry, spannableStringBuilder));
            }
            final Owner publisher = this.videos.getPublisher();
            // The publisher name is updated only if the video has a publisher, and the post row is
            // then redrawn.
            if (this.ownerId < 0) {
                final Group group = (Group)owner;
                if (publisher != null) {
                    publisher.setName(group.name);
                    this.fragment.entriesAdapter.notifyItemChanged(this.fragment.entriesAdapter.getPostPosition());
                }
            }
            else {
                final UserProfile ownerProfile = (UserProfile)owner;
                if (publisher != null) {
                    publisher.setName(ownerProfile.name);
                    this.fragment.entriesAdapter.notifyItemChanged(this.fragment.entriesAdapter.getPostPosition());
                }
            }
            // The returned value is always true.
            return true;
        }
    }
