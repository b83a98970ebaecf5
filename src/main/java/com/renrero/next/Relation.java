package com.renrero.next;

import android.content.Context;

/**
 * A relationship status: the search filter and its picker. id is the item's id in the picker,
 * apiValue the status number the server takes; none is no status chosen.
 */
public enum Relation {
    none(0, 0, R.string.relation_none, R.string.relation_none, R.string.relation_none),
    single(1, 1, R.string.relation_single_m, R.string.relation_single_f, R.string.relation_single_short),
    dating(2, 2, R.string.relation_dating_m, R.string.relation_dating_f, R.string.relation_dating_short),
    engaged(3, 3, R.string.relation_engaged_m, R.string.relation_engaged_f, R.string.relation_engaged_short),
    married(4, 4, R.string.relation_married_m, R.string.relation_married_f, R.string.relation_married_short),
    complicated(5, 5, R.string.relation_complicated, R.string.relation_complicated, R.string.relation_complicated_short),
    searching(6, 6, R.string.relation_searching, R.string.relation_searching, R.string.relation_searching_short),
    in_love(7, 7, R.string.relation_in_love_m, R.string.relation_in_love_f, R.string.relation_in_love_short),
    civil_union(8, 8, R.string.relation_civil_union, R.string.relation_civil_union, R.string.relation_civil_union_short);

    public final int id;
    public final int apiValue;
    private final int maleName;
    private final int femaleName;
    private final int shortName;

    Relation(int id, int apiValue, int maleName, int femaleName, int shortName) {
        this.id = id;
        this.apiValue = apiValue;
        this.maleName = maleName;
        this.femaleName = femaleName;
        this.shortName = shortName;
    }

    /** The status as said of a man or of anyone else. */
    public String getName(Context context, boolean male) {
        return context.getString(male ? maleName : femaleName);
    }

    /** The picker's title: the short one, or the full name in its general form. */
    public String getTitle(Context context, boolean shortNames) {
        return shortNames ? context.getString(shortName) : getName(context, false);
    }
}
