package com.renrero.next.listeners;

/**
 * Told when a view opens (true) or closes (false).
 */
public interface OpenListener {
    void onOpenChanged(boolean open);
}
