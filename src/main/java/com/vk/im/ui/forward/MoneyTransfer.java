package com.vk.im.ui.forward;

/**
 * Money transfers in a dialog.
 */
public interface MoneyTransfer {
    boolean isAvailable(int peerId);
}
