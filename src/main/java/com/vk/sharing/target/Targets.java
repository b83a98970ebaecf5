package com.vk.sharing.target;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * What the sharing sheet has loaded and picked, kept by the host so that every screen of the sheet sees the same:
 * the dialogs (page after page), the search results and the query, the communities (the extra targets), and the
 * selection, in the order it was made.
 */
public final class Targets {
    private final ArrayList<Target> dialogs = new ArrayList<>();
    private boolean dialogsLoaded;
    private boolean dialogsEndReached;
    @Nullable
    private ArrayList<Target> searchResults;
    @Nullable
    private ArrayList<Target> extraTargets;
    @NonNull
    private String query = "";
    private final LinkedHashSet<Target> selected = new LinkedHashSet<>();

    public void addDialogs(@NonNull List<Target> page) {
        for (Target target : page) {
            if (!dialogs.contains(target)) {
                target.selected = selected.contains(target);
                dialogs.add(target);
            }
        }
        dialogsLoaded = true;
    }

    public boolean isDialogsLoaded() {
        return dialogsLoaded;
    }

    public int getDialogsCount() {
        return dialogs.size();
    }

    @NonNull
    public ArrayList<Target> getDialogs() {
        return dialogs;
    }

    public void setDialogsEndReached(boolean endReached) {
        dialogsEndReached = endReached;
    }

    public boolean isDialogsEndReached() {
        return dialogsEndReached;
    }

    public boolean containsTarget(@NonNull Target target) {
        return dialogs.contains(target);
    }

    /** A target picked outside the dialogs (from search) goes first in them. */
    public void addTarget(@NonNull Target target) {
        dialogs.add(0, target);
    }

    /** Back from the community screen: the communities picked there leave the selection, the dialogs' stays. */
    public void restoreDialogs() {
        if (extraTargets != null) {
            for (Target target : extraTargets) {
                if (selected.remove(target)) {
                    target.selected = false;
                }
            }
        }
        for (Target target : dialogs) {
            target.selected = selected.contains(target);
        }
    }

    public void setSearchResults(@Nullable ArrayList<Target> results) {
        searchResults = results;
        if (results != null) {
            for (Target target : results) {
                target.selected = selected.contains(target);
            }
        }
    }

    public boolean isSearchLoaded() {
        return searchResults != null;
    }

    @NonNull
    public ArrayList<Target> getSearchResults() {
        return searchResults != null ? searchResults : new ArrayList<Target>();
    }

    public void setExtraTargets(@Nullable ArrayList<Target> targets) {
        extraTargets = targets;
    }

    public boolean isExtraTargetsLoaded() {
        return extraTargets != null;
    }

    @NonNull
    public ArrayList<Target> getExtraTargets() {
        return extraTargets != null ? extraTargets : new ArrayList<Target>();
    }

    public void setQuery(@NonNull String query) {
        this.query = query;
    }

    @NonNull
    public String getQuery() {
        return query;
    }

    public void toggleSelection(@NonNull Target target) {
        if (!selected.remove(target)) {
            selected.add(target);
        }
        boolean isSelected = selected.contains(target);
        target.selected = isSelected;
        for (Target same : dialogs) {
            if (same.equals(target)) {
                same.selected = isSelected;
            }
        }
    }

    public boolean isSelected(@NonNull Target target) {
        return selected.contains(target);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    @NonNull
    public List<Target> getSelected() {
        return new ArrayList<>(selected);
    }
}
