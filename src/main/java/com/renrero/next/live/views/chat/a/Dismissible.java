/*
 * Implemented by the chat row views so that a caller can close any open menu through one call.
 */
package com.renrero.next.live.views.chat.a;

public interface Dismissible {
    public abstract void dismiss();
}
