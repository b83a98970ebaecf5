/* Stand-in for the streaming library the recorders are built on (an outside library, not served): it has no
 * encoders or connections, so a streamer never opens and a recorder on it reports that it can not record. */
package com.vk.media.recorder.impl.connection;

import com.vk.media.recorder.impl.Streamer;

/** Where a stream goes. */
public class ConnectionConfig {
    public String url;
    public Streamer.MODE mode;
}
