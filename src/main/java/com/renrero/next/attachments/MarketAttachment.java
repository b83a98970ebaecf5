/*
 * Wraps a market good for attaching: it serializes only the good and takes its url, image and
 * reference string from it. A static source value, shared by every instance and starting as link,
 * is set and read through setSource and getSource.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.Attachment;
import com.vk.dto.common.Good;
import com.renrero.next.R;
import com.renrero.next.fragments.market.GoodFragment;

public class MarketAttachment extends DefaultAttachment implements UrlAttachment {

    public static final Serializer.Creator<MarketAttachment> CREATOR = new Serializer.Creator<MarketAttachment>() {
        // Returns null rather than an attachment when the stored good reads back as null, because
        // the good field is declared non-null.
        public MarketAttachment createFromSerializer(Serializer s) {
            Good g = (Good) s.readSerializable(Good.class.getClassLoader());
            if (g == null) {
                return null;
            }
            return new MarketAttachment(g);
        }

        public MarketAttachment[] newArray(int size) {
            return new MarketAttachment[size];
        }
    };
    @NonNull
    public final Good good;
    /**
     * Static, so a call to setSource changes the value seen for every market attachment until the
     * next call.
     */
    private static GoodFragment.Builder.Source source = GoodFragment.Builder.Source.link;

    public MarketAttachment(@NonNull Good good) {
        this.good = good;
    }

    /** The product's picture. */
    public final String getImageUrl() {
        return good.thumb;
    }

    public static void setSource(@NonNull GoodFragment.Builder.Source source) {
        MarketAttachment.source = source;
    }

    public static GoodFragment.Builder.Source getSource() {
        return source;
    }

    @Override
    public final void writeTo(Serializer s) {
        s.writeSerializable(good);
    }

    @Override
    public final String getTitle() {
        return AppContextHolder.context.getString(R.string.good);
    }

    @Override
    public final int getType2() {
        return 10;
    }

    @Override
    public final String getUrl() {
        return good.url;
    }

    @Override
    public String toString() {
        // Owner 7 and good 42 give "market7_42".
        return "market" + good.ownerId + "_" + good.id;
    }
}
