/*
 * Builds the documents counter's text preview from a GetDocuments request for the profile's user.
 * The list is cast to VKList before its first element is read. The two-argument Text constructor
 * gives the preview one line.
 */
package com.vk.profile.adapter.counters;

import com.renrero.next.api.Document;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.docs.GetDocuments;
import com.renrero.next.data.VKList;

import io.reactivex.Observable;

public final class DocsCounter extends BaseCounter<CounterPreview.Text> {
   @Override
   protected final Observable<CounterPreview.Text> fetch(ExtendedUserProfile profile) {
      // The first document's title; type 0 asks for documents of every type.
      return new GetDocuments(profile.user.uid, 1, 0, 0).observe().map(list -> new CounterPreview.Text(((VKList<Document>) list).get(0).title, null));
   }
}
