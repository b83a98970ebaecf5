/*
 * Fetches one note by owner and note id and keeps only its view_url and title in a NoteInfo
 * holder. parseResponse delegates to parseNote, which returns null after passing the error to
 * L.logWarning if the "response" object is missing.
 */
package com.renrero.next.api.notes;

import com.vk.api.base.ApiRequest;
import com.renrero.next.utils.L;

import org.json.JSONObject;

/**
 * Notes.getById (note_id, owner_id)
 */
public final class GetNote extends ApiRequest<GetNote.NoteInfo>
{
    public GetNote(int ownerId, int noteId)
    {
        super("notes.getById");
        putParam("owner_id", ownerId).putParam("note_id", noteId);
    }

    private static NoteInfo parseNote(JSONObject response)
    {
        try
        {
            final NoteInfo info = new NoteInfo();
            // optString does not throw on a missing key, so only a missing "response" object leads
            // to the null path.
            info.viewUrl = response.getJSONObject("response").optString("view_url");
            info.title = response.getJSONObject("response").optString("title");
            return info;
        }
        catch (Exception e)
        {
            L.logWarning(e);
            return null;
        }
    }

    @Override
    public final GetNote.NoteInfo parseResponse(JSONObject r) throws Exception
    {
        return parseNote(r);
    }

   /**
    * Plain mutable holder with public fields, filled in by parseNote.
    */
   public static final class NoteInfo
   {

       public String viewUrl;
       public String title;

   }
}
