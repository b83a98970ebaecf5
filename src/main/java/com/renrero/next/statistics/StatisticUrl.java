package com.renrero.next.statistics;

import com.vk.core.serialize.Serializer;

/**
 * One statistics address of an ad: the url to call and the event it counts (key, such as
 * "impression" or "load"), for the ad of the given ids.
 */
public class StatisticUrl extends Serializer.StreamParcelableAdapter {
    public final String url;
    public final String key;
    public final int adsId1;
    public final int adsId2;
    public final int position;

    /** The statistic it belongs to is not kept: it holds this url itself. */
    public StatisticUrl(String url, String key, int adsId1, int adsId2, int position, Statistic owner) {
        this(url, key, adsId1, adsId2, position);
    }

    private StatisticUrl(String url, String key, int adsId1, int adsId2, int position) {
        this.url = url;
        this.key = key;
        this.adsId1 = adsId1;
        this.adsId2 = adsId2;
        this.position = position;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(url);
        s.writeString(key);
        s.writeInt(adsId1);
        s.writeInt(adsId2);
        s.writeInt(position);
    }

    public static final Serializer.Creator<StatisticUrl> CREATOR = new Serializer.Creator<StatisticUrl>() {
        @Override
        public StatisticUrl createFromSerializer(Serializer s) {
            return new StatisticUrl(s.readString(), s.readString(), s.readInt(), s.readInt(), s.readInt());
        }

        @Override
        public StatisticUrl[] newArray(int size) {
            return new StatisticUrl[size];
        }
    };
}
