package com.renrero.next;

import com.vk.core.serialize.Serializer;

/**
 * One of the user's news feed lists (a feed of chosen friends and communities), by id and title.
 */
public final class NewsfeedList extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<NewsfeedList> CREATOR = new Serializer.Creator<NewsfeedList>() {
        @Override
        public NewsfeedList createFromSerializer(Serializer s) {
            return new NewsfeedList(s.readInt(), s.readString());
        }

        @Override
        public NewsfeedList[] newArray(int size) {
            return new NewsfeedList[size];
        }
    };

    private final int id;
    private final String title;

    public NewsfeedList(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The title under the name the feed's spinner reads. */
    public String getName() {
        return title;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(id);
        s.writeString(title);
    }
}
