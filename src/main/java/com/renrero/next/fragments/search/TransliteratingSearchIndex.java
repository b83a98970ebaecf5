package com.renrero.next.fragments.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vk.core.concurrent.ExecutorHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Index of items bucketed by key characters; a query is looked up both in its
 * Cyrillic and its Latin transliteration.
 */
public final class TransliteratingSearchIndex<T> {

    /**
     * Supplies the characters an item is filed under and the test used when a query is longer than
     * one character.
     */
    public interface Indexable<T> {
        char[] keys(T object);

        boolean matches(String query, T object);
    }

    /**
     * Maps each key character, used as an int key, to the items filed under it. It is read and
     * rebuilt under lock.
     */
    private final SparseArray<List<T>> index = new SparseArray();
    private final Object lock = new Object();
    private final Indexable<? super T> indexable;
    /**
     * Holds the caller's list as given. setItems does not copy it, and reindex reads it on a
     * background thread.
     */
    private List<T> items;

    public TransliteratingSearchIndex(@Nullable Indexable<? super T> index) {
        indexable = index;
    }


    /**
     * Appends to out, without duplicates, the items in the bucket for the query's first character.
     * A one-character query takes the whole bucket. A longer one keeps only items that
     * indexable.matches accepts. An empty query, a null indexable or a missing bucket adds
     * nothing. Because out is shared across calls, an item found by both script forms of a query
     * appears once.
     */
    private void collectMatches(@NonNull String query, @NonNull List<T> out) {
        if (TextUtils.isEmpty(query) || indexable == null) {
            return;
        }

        // The first character of the query selects the bucket.
        char primary = query.charAt(0);
        synchronized (lock) {
            List<T> items = index.get(primary);
            if (items == null) {
                return;
            }

            // A single character matches the whole bucket.
            if (query.length() == 1) {
                for (int i = 0; i < items.size(); i++) {
                    T item = items.get(i);
                    if (!out.contains(item)) {
                        out.add(item);
                    }
                }

                return;
            }

            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                if (indexable.matches(query, item) && !out.contains(item)) {
                    out.add(item);
                }
            }
        }
    }

    @NonNull
    private static String toLatin(@NonNull String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            switch (c) {
                case 'а':
                    sb.append('a');
                    break;
                case 'б':
                    sb.append('b');
                    break;
                case 'в':
                    sb.append('v');
                    break;
                case 'г':
                    sb.append('g');
                    break;
                case 'д':
                    sb.append('d');
                    break;
                case 'е':
                    sb.append('e');
                    break;
                case 'ж':
                    sb.append("zh");
                    break;
                case 'з':
                    sb.append('z');
                    break;
                case 'и':
                    sb.append('i');
                    break;
                case 'й':
                    sb.append('j');
                    break;
                case 'к':
                    sb.append('k');
                    break;
                case 'л':
                    sb.append('l');
                    break;
                case 'м':
                    sb.append('m');
                    break;
                case 'н':
                    sb.append('n');
                    break;
                case 'о':
                    sb.append('o');
                    break;
                case 'п':
                    sb.append('p');
                    break;
                case 'р':
                    sb.append('r');
                    break;
                case 'с':
                    sb.append('s');
                    break;
                case 'т':
                    sb.append('t');
                    break;
                case 'у':
                    sb.append('u');
                    break;
                case 'ф':
                    sb.append('f');
                    break;
                case 'х':
                    sb.append('h');
                    break;
                case 'ц':
                    sb.append('c');
                    break;
                case 'ч':
                    sb.append("ch");
                    break;
                case 'ш':
                    sb.append("sh");
                    break;
                case 'щ':
                    sb.append("sch");
                    break;
                case 'ъ':
                    break;
                case 'ы':
                    sb.append('y');
                    break;
                case 'ь':
                    break;
                case 'э':
                    sb.append('e');
                    break;
                case 'ю':
                    sb.append("yu");
                    break;
                case 'я':
                    sb.append("ya");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }

        return sb.toString();
    }

    @NonNull
    private static String toCyrillic(@NonNull String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            char c = text.charAt(i);
            switch (c) {
                case 'a':
                    sb.append('а');
                    i++;
                    break;
                case 'b':
                    sb.append('б');
                    i++;
                    break;
                case 'v':
                    sb.append('в');
                    i++;
                    break;
                case 'g':
                    sb.append('г');
                    i++;
                    break;
                case 'd':
                    sb.append('д');
                    i++;
                    break;
                case 'e':
                    sb.append('е');
                    i++;
                    break;
                case 'z':
                    // The i + 1 bound check keeps a trailing z from reading past the end of the
                    // string.
                    if (i + 1 < text.length() && text.charAt(i + 1) == 'h') {
                        sb.append('ж');
                        i += 2;
                    } else {
                        sb.append('з');
                        i++;
                    }
                    break;
                case 'i':
                    sb.append('и');
                    i++;
                    break;
                case 'j':
                    sb.append('й');
                    i++;
                    break;
                case 'k':
                    sb.append('к');
                    i++;
                    break;
                case 'l':
                    sb.append('л');
                    i++;
                    break;
                case 'm':
                    sb.append('м');
                    i++;
                    break;
                case 'n':
                    sb.append('н');
                    i++;
                    break;
                case 'o':
                    sb.append('о');
                    i++;
                    break;
                case 'p':
                    sb.append('п');
                    i++;
                    break;
                case 'r':
                    sb.append('р');
                    i++;
                    break;
                case 's':
                    if (i + 1 < text.length() && text.charAt(i + 1) == 'h') {
                        sb.append('ш');
                        i += 2;
                    } else if (i + 2 < text.length() && text.charAt(i + 1) == 'c' && text.charAt(i + 2) == 'h') {
                        sb.append('щ');
                        i += 3;
                    } else {
                        sb.append('с');
                        i++;
                    }
                    break;
                case 't':
                    sb.append('т');
                    i++;
                    break;
                case 'u':
                    sb.append('у');
                    i++;
                    break;
                case 'f':
                    sb.append('ф');
                    i++;
                    break;
                case 'h':
                    sb.append('х');
                    i++;
                    break;
                case 'c':
                    if (i + 1 < text.length() && text.charAt(i + 1) == 'h') {
                        sb.append('ч');
                        i += 2;
                    } else {
                        sb.append('ц');
                        i++;
                    }
                    break;
                case 'y':
                    if (i + 1 < text.length() && text.charAt(i + 1) == 'u') {
                        sb.append('ю');
                        i += 2;
                    } else if (i + 1 < text.length() && text.charAt(i + 1) == 'a') {
                        sb.append('я');
                        i += 2;
                    } else {
                        sb.append('ы');
                        i++;
                    }
                    break;
                default:
                    sb.append(c);
                    i++;
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Has no members of its own. Subclasses still implement keys and matches from Indexable.
     */
    public abstract static class IndexableBase<T> implements Indexable<T> {

    }

    @NonNull
    public final ArrayList<T> search(@NonNull String text) {
        String query = text.toLowerCase();

        ArrayList<T> out = new ArrayList<>();
        collectMatches(toCyrillic(query), out);
        collectMatches(toLatin(query), out);
        return out;
    }

    /**
     * setItems must be called first, or this throws at once. The rebuild runs on the background
     * executor and holds lock throughout, so a search made meanwhile waits and then sees the full
     * new index.
     */
    public final void reindex() {
        if (items == null) {
            throw new IllegalStateException("Object list is null");
        }

        ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    index.clear();
                    // clear may have run between the check above and this task, so items is
                    // checked again under the lock.
                    if (items == null) {
                        return;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        addToIndex(items.get(i));
                    }
                }
            }
        });
    }

    /**
     * Files the item once under each distinct key it reports; repeated keys are skipped by the
     * contains check. It takes no lock itself; reindex calls it while holding lock.
     */
    public final void addToIndex(T user) {
        if (indexable == null || user == null) {
            return;
        }

        char[] chars = indexable.keys(user);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            List<T> items = index.get(c);
            if (items == null) {
                items = new ArrayList<>();
                index.put(c, items);
            }

            if (!items.contains(user)) {
                items.add(user);
            }
        }
    }

    /**
     * Only swaps the list. The index stays as it was until reindex runs.
     */
    public final void setItems(@NonNull List<T> items) {
        synchronized (lock) {
            this.items = items;
        }
    }

    /**
     * Empties the index and drops the list, so reindex throws until setItems is called again.
     */
    public final void clear() {
        synchronized (lock) {
            index.clear();
            items = null;
        }
    }
}
