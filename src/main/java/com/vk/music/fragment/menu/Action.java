/*
 * Describes one menu entry: an id, an icon, a title given either as a string resource or as plain
 * text, a tint colour and an enabled flag. It writes itself to a Serializer and reads itself back,
 * so a list of actions can travel in a Bundle. Resource-title constructors leave the text title
 * null, and text-title constructors set titleRes to -1, so hasTitle checks both.
 */
package com.vk.music.fragment.menu;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.vk.core.serialize.Serializer;
import com.renrero.next.R;

public class Action extends Serializer.StreamParcelableAdapter
{
    /**
     * Rebuilds instances through the private reading constructor, which lets a parcelled list of
     * actions be restored.
     */
    public static final Serializer.Creator<Action> CREATOR = new Serializer.Creator<Action>()
    {
        @Override
        public Action createFromSerializer(@NonNull Serializer serializer)
        {
            return new Action(serializer);
        }
        
        @Override
        public Action[] newArray(int size)
        {
            return new Action[size];
        }
    };
    public final int actionId;
    @DrawableRes
    public final int iconRes;
    // -1 when the title is given as a string or is missing
    @StringRes
    public final int titleRes;
    public final String title;
    /**
     * Left non-final so a builder can recolour an action after constructing it.
     */
    @ColorRes
    public int colorRes;
    public boolean enabled = true;
    
    public Action(int actionId, @DrawableRes int iconRes)
    {
        // Passing -1 with a null text title gives an icon-only action whose hasTitle is false.
        this(actionId, iconRes, -1);
    }
    
    public Action(int actionId, @DrawableRes int iconRes, @StringRes int titleRes)
    {
        // Resource-titled actions default to the gray action tint unless a colour is given.
        this(actionId, iconRes, titleRes, R.color.music_action_button_gray);
    }
    
    public Action(int actionId, @DrawableRes int iconRes, @StringRes int titleRes, @ColorRes int colorRes)
    {
        this.actionId = actionId;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.title = null;
        this.colorRes = colorRes;
    }
    
    public Action(int actionId, @DrawableRes int iconRes, String title, @ColorRes int colorRes, boolean enabled)
    {
        this.actionId = actionId;
        this.iconRes = iconRes;
        this.titleRes = -1;
        this.title = title;
        this.colorRes = colorRes;
        this.enabled = enabled;
    }
    
    public Action(int actionId, String title)
    {
        // Text-only entry: iconRes and colorRes are both -1.
        this(actionId, -1, title, -1, true);
    }
    
    private Action(Serializer serializer)
    {
        this.actionId = serializer.readInt();
        this.iconRes = serializer.readInt();
        this.titleRes = serializer.readInt();
        this.title = serializer.readString();
        this.colorRes = serializer.readInt();
        // Fields are read in the same order serializeTo writes them; any non-zero int restores
        // enabled as true.
        this.enabled = serializer.readInt() != 0;
    }
    
    public final boolean hasTitle()
    {
        return (this.titleRes != -1) || (this.title != null);
    }
    
    @Override
    public final void serializeTo(@NonNull Serializer serializer)
    {
        serializer.writeInt(this.actionId);
        serializer.writeInt(this.iconRes);
        serializer.writeInt(this.titleRes);
        serializer.writeString(this.title);
        serializer.writeInt(this.colorRes);
        serializer.writeInt(this.enabled ? 1 : 0);
    }
}
