/*
 * Parses cards from the JSON "cards" array, each card keeping only the Image built from its
 * "images" array. The cards are serialized as one list of stream parcelables, which the creator
 * reads back through Card.CREATOR. The post and the two ad ids given to setInteractData are
 * transient, so serializing loses them and they must be set again.
 */
package com.renrero.next.attachments;

import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.Image;
import com.renrero.next.data.PostInteract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of picture cards attached to a post (an ad's "pretty_cards"), each shown by its image.
 */
public class PrettyCardAttachment extends DefaultAttachment {

    public static final Serializer.Creator<PrettyCardAttachment> CREATOR = new Serializer.Creator<PrettyCardAttachment>() {
        @Override
        public PrettyCardAttachment createFromSerializer(Serializer s) {
            // Reads back what writeStreamParcelableList wrote, building each entry with
            // Card.CREATOR.
            return new PrettyCardAttachment(s.readArrayList(Card.CREATOR));
        }

        @Override
        public PrettyCardAttachment[] newArray(int size) {
            return new PrettyCardAttachment[size];
        }
    };

    public final List<Card> cards;
    @Nullable
    public transient PostInteract postInteract;
    public transient int adsId1;
    public transient int adsId2;

    public PrettyCardAttachment(List<Card> cards) {
        // Keeps the list as given, without copying it.
        this.cards = cards;
    }

    public static PrettyCardAttachment fromJson(JSONObject json) throws JSONException {
        ArrayList<Card> cards = new ArrayList<>();
        JSONArray array = json.optJSONArray("cards");
        // A missing "cards" array gives an empty list, not null. getJSONObject throws
        // JSONException on an entry that is not an object, and fromJson passes that exception on.
        for (int i = 0; array != null && i < array.length(); i++) {
            cards.add(new Card(new Image(array.getJSONObject(i).optJSONArray("images"))));
        }
        return new PrettyCardAttachment(cards);
    }

    /** The ad's post this row belongs to, for its statistics. */
    public final void setInteractData(@Nullable PostInteract postInteract, int adsId1, int adsId2) {
        this.postInteract = postInteract;
        this.adsId1 = adsId1;
        this.adsId2 = adsId2;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeStreamParcelableList(cards);
    }

    public static class Card extends Serializer.StreamParcelableAdapter {
        public static final Serializer.Creator<Card> CREATOR = new Serializer.Creator<Card>() {
            @Override
            public Card createFromSerializer(Serializer s) {
                // Each card holds one Image, so reading a card back is one stream parcelable,
                // matching what serializeTo below writes.
                return new Card(s.<Image>readStreamParcelable(Image.class.getClassLoader()));
            }

            @Override
            public Card[] newArray(int size) {
                return new Card[size];
            }
        };

        public final Image image;

        public Card(Image image) {
            this.image = image;
        }

        @Override
        public void serializeTo(Serializer s) {
            s.writeStreamParcelable(image);
        }
    }
}
