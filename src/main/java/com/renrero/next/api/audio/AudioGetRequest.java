package com.renrero.next.api.audio;

import com.renrero.next.api.ListApiRequest;
import com.renrero.next.audio.MusicTrack;

/**
 * The tracks of a user's or a community's music, newest first, a page at a time; shuffle() asks for them in a
 * random order instead.
 */
public final class AudioGetRequest extends ListApiRequest<MusicTrack> {

    public AudioGetRequest(int ownerId) {
        super("audio.get", MusicTrack.PARSER);
        putParam("owner_id", ownerId);
    }

    public AudioGetRequest offset(int offset) {
        putParam("offset", offset);
        return this;
    }

    public AudioGetRequest count(int count) {
        putParam("count", count);
        return this;
    }

    public AudioGetRequest shuffle() {
        putParam("shuffle", 1);
        return this;
    }

    /** The request as its options made it, ready to run. */
    public AudioGetRequest build() {
        return this;
    }
}
