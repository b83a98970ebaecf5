/*
 * Binds one Document to a DocumentHolder and reads the title, type and info views, then calls the
 * static formatSize directly.
 */
package com.renrero.next.ui.holder.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.Document;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A document row shows its title, a short type from its extension, and its size in the largest
 * fitting unit.
 */
public class DocumentHolderTest extends ApiServerTest {

    @Test
    public void showsTheDocumentsTypeAndSize() {
        DocumentHolder<Document> holder = new DocumentHolder<>(RuntimeEnvironment.getApplication());
        Document doc = new Document();
        doc.title = "Season results";
        doc.ext = "torrent";
        // 5,500,000 divided by 1024 twice is about 5.245, which is shown as "5.2 MB" with one
        // decimal.
        doc.size = 5500000;
        holder.bindItem(doc);

        assertEquals("Season results", ((TextView) holder.itemView.findViewById(R.id.docs_item_title)).getText().toString());
        // "torrent" is shown as "TORR", upper-cased and cut to four characters.
        assertEquals("TORR", ((TextView) holder.itemView.findViewById(R.id.docs_item_type)).getText().toString());
        assertTrue(((TextView) holder.itemView.findViewById(R.id.docs_item_info)).getText().toString().startsWith("5.2 MB · "));
        // Exactly 1024 is still shown in bytes, not as 1 KB.
        assertEquals("1024 B", DocumentHolder.formatSize(1024, RuntimeEnvironment.getApplication().getResources()));
    }
}
