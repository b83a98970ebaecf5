/*
 * Base for RecyclerView adapters: each holder a subclass passes through addHolder is kept, in
 * creation order, in the holders list for later use.
 */
package com.vk.attachpicker.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that keeps the holders it creates.
 */
public abstract class HolderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final List<VH> holders = new ArrayList<>();

    protected final <T extends VH> T addHolder(T holder) {
        holders.add(holder);
        return holder;
    }
}
