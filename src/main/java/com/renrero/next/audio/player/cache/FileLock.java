/*
 * Gives the threads of one process exclusive use of a file, keyed by its absolute path, through a
 * static set of held paths guarded by the class monitor. acquire() waits while the path is held;
 * release() removes the path and wakes all waiters, which then check again.
 */
package com.renrero.next.audio.player.cache;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FileLock {

    private static final Set<String> lockedPaths = new HashSet<>();

    private final String path;

    private FileLock(File file) {
        this.path = file.getAbsolutePath();
    }

    public static FileLock acquire(File file) {
        FileLock lock = new FileLock(file);
        synchronized (FileLock.class) {
            // An interrupt does not end this wait. A second acquire of a path that is already held
            // blocks, even on the thread that holds it.
            while (lockedPaths.contains(lock.path)) {
                try {
                    FileLock.class.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            lockedPaths.add(lock.path);
        }
        return lock;
    }

    public final void release() {
        synchronized (FileLock.class) {
            lockedPaths.remove(path);
            FileLock.class.notifyAll();
        }
    }
}
