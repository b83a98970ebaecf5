/*
 * A ClickableSpan carrying an active flag that starts false; subclasses implement the click, and
 * callers set and read the flag.
 */
package com.vk.im.ui.views.span;

import android.text.style.ClickableSpan;

public abstract class StateClickableSpan extends ClickableSpan
{
    private boolean active;

    public StateClickableSpan()
    {
        active = false;
    }

    public final boolean isActive()
    {
        return active;
    }

    public final void setActive(boolean active)
    {
        this.active = active;
    }
}
