package com.vk.im.engine.utils.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;

/**
 * Помощник для заведения структур данных на примитивном типе int
 */
public final class IntCollections {

  /**
   * Создает IntArrayList из одного целого числа
   *
   * @param idx значение
   * @return IntArrayList
   */
  public static IntArrayList of(int idx) {
    // The list is presized for exactly one element.
    IntArrayList intArraySet = new IntArrayList(1);
    intArraySet.add(idx);

    return intArraySet;
  }

  /**
   * Создает IntArrayList из одного числа
   *
   * @param idx значение
   * @return IntArrayList
   */
  public static <T extends Number> IntArrayList of(T idx) {
    IntArrayList intArraySet = new IntArrayList(1);
    // intValue() narrows. A Long above the int range keeps only its low 32 bits, and a Double such
    // as 3.9 becomes 3. A null argument throws NullPointerException.
    intArraySet.add(idx.intValue());

    return intArraySet;
  }

  /**
   * Создает IntArrayList из коллекции ключей
   *
   * @param data коллекция id
   * @return IntArrayList
   */
  public static IntArrayList ofCollection(Collection<? extends Number> data) {
    // Capacity matches the collection size. Duplicates are kept, and order follows the
    // collection's iteration order.
    IntArrayList intArraySet = new IntArrayList(data.size());
    for (Number item : data) {
      intArraySet.add(item.intValue());
    }

    return intArraySet;
  }

  /**
   * Создает IntArrayList из последовательности ключей
   *
   * @param data последовательность id
   * @return IntArrayList
   */
  public static <T extends Number> IntArrayList ofSequence(Sequence<T> data) {
    // A Sequence has no known size, so the list grows as needed. The sequence is iterated exactly
    // once.
    IntArrayList intArraySet = new IntArrayList();
    Iterator<T> iterator = data.iterator();
    while (iterator.hasNext()) {
      intArraySet.add(iterator.next().intValue());
    }

    return intArraySet;
  }

  /**
   * Пустая коллекция
   */
  private static final IntSet emptyIntSequence = new EmptyIntSet();

  /**
   * Every call returns the same shared instance.
   */
  public static IntSet getEmptyIntSequence() {
    return emptyIntSequence;
  }

  /**
   * Создание partition по буферам, на основании коллекции ключей
   *
   * @param array коллекция ключей
   * @param bufferSize ограничение на размер
   * @return List<IntArrayList>
   */
  public static List<IntArrayList> partition(IntCollection array, int bufferSize) {
    // Empty input returns an immutable shared list, so callers must not add to it.
    if (array.isEmpty()) {
      return Collections.emptyList();
    }

    List<IntArrayList> result = new ArrayList<>();
    IntArrayList current = null;
    for (int index = 0; index < array.size(); ++index) {
      int value = array.get(index);
      // A chunk is opened only when a value arrives, so the result never ends with an empty chunk.
      // For example, 5 values with bufferSize 2 give [a,b], [c,d], [e].
      if (current == null) {
        current = new IntArrayList();
        result.add(current);
      }
      current.add(value);
      // With bufferSize 0 or less, every chunk holds a single value, because a size of 1 already
      // satisfies the check.
      if (current.size() >= bufferSize) {
        current = null;
      }
    }

    return result;
  }

  /**
   * Each element is narrowed with intValue(), as in ofCollection.
   */
  public static <N extends Number> IntArraySet toIntSet(Collection<N> ids) {
    IntArraySet set = new IntArraySet(ids.size());
    for (N id : ids) {
      set.add(id.intValue());
    }
    return set;
  }

  private static final IntList emptyIntList = new EmptyIntList();

  public static IntList getEmptyIntList() {
    return emptyIntList;
  }
}
