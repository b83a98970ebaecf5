/*
 * Holds a Poll as a feed attachment that can be serialized, turned into JSON, and asked for its
 * vote count, option count and anonymity. A poll can come from the serializer, an existing Poll
 * object, or a JSON object. It can also be parsed with an owner map, which is converted into the
 * poll library's own Owner type first. The title and type code are fixed values for every poll.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.polls.Poll;
import com.renrero.next.R;
import com.renrero.next.utils.L;
import com.vk.newsfeed.json.JsonAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class PollAttachment extends DefaultAttachment implements JsonAttachment {
    public static final Serializer.Creator<PollAttachment> CREATOR = new Serializer.Creator<PollAttachment>() {
        @Override
        public final PollAttachment createFromSerializer(@NonNull Serializer serializer) {
            return new PollAttachment(serializer);
        }

        @Override
        public final PollAttachment[] newArray(int i) {
            return new PollAttachment[i];
        }
    };
    
    private Poll poll;

    /**
     * Reads the single Poll that writeToParcel writes, so the two must stay in step.
     */
    protected PollAttachment(Serializer serializer){
	    poll = (Poll) serializer.readSerializable(Poll.class.getClassLoader());
    }

    public PollAttachment(Poll poll){
        this.poll = poll;
    }

    public PollAttachment(JSONObject json)throws JSONException{
        poll = Poll.Companion.parse(json, null);
    }

    public PollAttachment(JSONObject json, SparseArray<Owner> users) throws JSONException{
	    // Each newsfeed Owner is copied under the same key into the poll package's Owner type. A
	    // null map is passed on to the parser as null.
	    SparseArray<com.vk.dto.polls.Owner> owners = null;
	    if (users != null) {
		    owners = new SparseArray<>(users.size());
		    for (int i = 0; i < users.size(); i++) {
			    Owner owner = users.valueAt(i);
			    owners.put(users.keyAt(i), new com.vk.dto.polls.Owner(owner.getUid(), owner.getName(), owner.getPhoto()));
		    }
	    }
	    poll = Poll.Companion.parse(json, owners);
    }

	/**
	 * Accepts either a wrapper holding a "poll" object or a bare poll object. A parse failure is
	 * logged and gives null instead of throwing.
	 */
	public static PollAttachment fromJson(@NonNull JSONObject o){
		Poll p = null;
		try{
			if(o.has("poll"))
				p = Poll.Companion.fromJson(o.getJSONObject("poll"));
			else
				p = Poll.Companion.fromJson(o);
		}catch(JSONException x){
			L.logError(x);
		}
		return p==null ? null : new PollAttachment(p);
	}

    @Override
    public final void writeToParcel(Serializer serializer) {
        serializer.writeSerializable(poll);
    }

    public final void setPoll(Poll n) {
        this.poll = n;
    }
    
    @Override
    public final String getTitle() {
        return AppContextHolder.context.getString(R.string.attach_poll);
    }

    @Override
    public final int getType2() {
        // A fixed type code of 6 for polls, while PhotoAttachment uses 0 and SnippetAttachment
        // uses 14.
        return 6;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // If poll.toJson fails, the error is logged and the object is returned without a "poll"
        // key.
        JSONObject json = JsonAttachment.JsonAttachmentSerializer.serializeType(this);
        try {
            json.put("poll", poll.toJson());
        } catch (JSONException e) {
            L.logError(e);
        }
        return json;
    }
    
    public final Poll getPoll(){
        return poll;
    }
    
    public final int getVoteCount(){
        return poll.getVotes();
    }
    
    public final int getAnswerCount(){
        // Counts the answer options, not the votes cast on them.
        return poll.getOptions().size();
    }
    
    public final boolean isAnonymous(){
        return poll.isAnonymous();
    }
    
    @Override
    public String toString() {
    	// For example owner -5 and poll 42 give "poll-5_42".
    	return "poll"+poll.getOwnerId()+"_"+poll.getId();
    }
}
