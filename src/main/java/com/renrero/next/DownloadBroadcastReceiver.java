/*
 * Reacts to DownloadManager completion broadcasts. It looks up the finished download by id. If it
 * succeeded and its id is in DownloadHelper.downloadIds, the id is removed and the local URI is
 * passed to DownloadHelper.onDownloadCompleted. Other actions are ignored.
 */
package com.renrero.next;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.vk.core.util.DownloadHelper;
import com.renrero.next.audio.utils.AudioUtils;
import com.renrero.next.utils.L;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                DownloadManager manager = AudioUtils.getDownloadManager(context);
                Cursor c = manager.query(query);
                if (c.moveToFirst()) {
                    long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                    // Only successful downloads started through DownloadHelper count; removing the
                    // id first means a repeated broadcast for the same id fails the contains
                    // check.
                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            == DownloadManager.STATUS_SUCCESSFUL && DownloadHelper.downloadIds.contains(id)) {
                        DownloadHelper.downloadIds.remove(id);
                        String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        DownloadHelper.onDownloadCompleted(context, localUri);
                    }
                }
                c.close();
            }
        } catch (Throwable t) {
            // Any throwable, including missing extras or cursor errors, is logged instead of
            // propagating out of the receiver.
            L.logError(t, new Object[0]);
        }
    }

}
