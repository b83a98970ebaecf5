/*
 * Receives the new VideoOwner whenever the owner changes.
 */
package com.renrero.next.live;

import com.renrero.next.api.models.VideoOwner;

public interface OwnerListener {
    void onOwnerChanged(VideoOwner videoOwner);
}
