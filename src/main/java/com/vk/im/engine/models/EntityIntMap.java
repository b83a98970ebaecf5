package com.vk.im.engine.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.vk.core.extensions.SparseArrayExtensionsKt;
import com.vk.core.serialize.Serializer;
import com.vk.im.engine.utils.collection.IntArraySet;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.engine.utils.collection.IntSet;
import com.vk.im.engine.utils.collection.SparseArrayUtils;

import java.util.Collection;

/**
 * Хранилище для любой сущности с целочисленным идентификатором.
 * Умеет отмечать отсутствующие сущности (missed), а также те, что отмечены, как протухшие (expired).
 *
 * Класс не является потокобезопасным.
 *
 * @param <Value> тип сущности
 */
public final class EntityIntMap<Value> {

    /**
     * Идентификаторы отсутствующих значений.
     */
    @NonNull
    public IntSet missed;

    /**
     * Идентификаторы протухших значений.
     */
    @NonNull
    public IntSet expired;

    /**
     * "Сырой" кеш со значениями
     */
    @NonNull
    public SparseArray<Value> cached;

    /**
     * Пустой конструктор
     */
    public EntityIntMap() {
        this(0);
    }

    /**
     * Конструктор с указанием начального размера
     * @param initialCapacity начальный размер
     */
    public EntityIntMap(int initialCapacity) {
        missed = new IntArraySet(initialCapacity);
        expired = new IntArraySet(initialCapacity);
        cached = new SparseArray<>(initialCapacity);
    }

    /**
     * Конструктор для создания карты сущностей с предзаполненным кешем
     * @param cached готовый кеш
     */
    public EntityIntMap(@NonNull SparseArray<Value> cached) {
        missed = new IntArraySet();
        expired = new IntArraySet();

        // The passed array is kept, not copied, so later writes through either reference show up
        // in both. Missed and expired start empty.
        this.cached = cached;
    }

    /**
     * Конструктор со всеми зависимостями
     * @param cached "сырой" кеш со значениями
     * @param missed отсутствующие значения
     * @param expired протухшие значения
     */
    public EntityIntMap(@NonNull SparseArray<Value> cached, @NonNull IntSet missed, @NonNull IntSet expired) {
        // All three containers are kept as given, so clear and the other mutators also change the
        // caller's objects.
        this.missed = missed;
        this.expired = expired;
        this.cached = cached;
    }

    /**
     * The sets and the array are new, but the values are shared with source, so a change inside a
     * value object is seen by both maps.
     */
    private EntityIntMap(@NonNull EntityIntMap<Value> source) {
        missed = new IntArraySet(source.missed);

        expired = new IntArraySet(source.expired);

        cached = new SparseArray<>(source.cached.size());
        SparseArrayExtensionsKt.putAll(cached, source.cached);
    }

    /**
     * Метод для восстановления хранилища из сериализованных данных
     * @param s сериализатор для чтения
     * @param creator класс сущности, чей загрузчик классов используется при чтении
     * @param <T> тип сущности
     * @return вычитанное хранилище
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializer.StreamParcelable> EntityIntMap<T> read(Serializer s, Class<T> creator) {
        // Reads expired, then missed, then cached. This order must match write, or the two id
        // arrays are swapped with no error.
        EntityIntMap<T> map = new EntityIntMap<>();

        map.expired = IntArraySet.of(s.readIntArray());

        map.missed = IntArraySet.of(s.readIntArray());

        map.cached = s.readSparseArray(creator.getClassLoader());

        return map;
    }

    /**
     * Метод для сериализации хранилища
     * @param map хранилище для сериализации
     * @param s сериализатор для записи
     * @param <T> тип храмимой сущности
     */
    public static <T extends Serializer.StreamParcelable> void write(EntityIntMap<T> map, Serializer s) {
        // The field order here is the format read expects: expired, missed, cached.
        s.writeIntArray(map.expired.toArray());
        s.writeIntArray(map.missed.toArray());
        s.writeSparseArray(map.cached);
    }

    /**
     * Проверяет пустое ли хранилище
     * @return _true_ - если хранилище пустое, _false_ - иначе
     */
    private boolean isEmpty() {
        return missed.isEmpty() && expired.isEmpty() && cached.size() == 0;
    }

    /**
     * Возвращает присутствующие в хранилище идентификаторы. Под присутствием понимается, что
     * сущность, либо помечена как отсутствующая, либо как протухшая, либо лежит в кеше
     *
     * @param ids набор идентификаторов для поиска присутствующих
     * @return набор присутствующих идентификаторов
     */
    public final IntSet getPresentIds(IntCollection ids) {
        // The set is allocated only on the first hit. An empty input, or one with no hits, yields
        // a fresh empty set.
        IntArraySet presentIds = null;
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            if (isPresent(id)) {
                if (presentIds == null) {
                    presentIds = new IntArraySet();
                }
                presentIds.add(id);
            }
        }

        if (presentIds == null) {
            return new IntArraySet(0);
        }
        return presentIds;
    }

    /**
     * Положить в хранилище новую запись.
     *
     * @param id идентификатор данных
     * @param value данные
     */
    public final void put(int id, @NonNull Value value) {
        // Storing a value clears the missed mark but keeps an expired one, so a cached id can
        // still report isExpired. A previous value for the id is replaced.
        cached.put(id, value);
        missed.remove(id);
    }

    /**
     * Помечает указанную запись как протухшую, если {@code expired = true}
     * @param id идентификатор записи
     * @param expired _true_ - признак, что запись устарела
     */
    public final void clearExpiredIf(int id, boolean expired) {
        // Adds id to expired when the flag is true. False changes nothing and never removes an
        // existing mark.
        if (expired) {
            clearExpired(id);
        }
    }

    /**
     * Состояние присваиваемого хранилища полностью копируется в текущее хранилище -
     * {@code this = a}.
     *
     * @param a присваиваемое хранилище
     * @see #hasData()
     * @see #mergeFrom(EntityIntMap)
     */
    public final void copyFrom(@Nullable EntityIntMap<Value> a) {
        // Clearing happens before the null check, so a null argument leaves this map empty when
        // the exception is thrown.
        clear();

        if (a != null) {
            missed.addAll(a.missed);
            expired.addAll(a.expired);
            // Values are copied by reference. This map keeps its own three containers; only their
            // contents are replaced.
            SparseArrayUtils.putAll(cached, a.cached);
        } else {
            throw new IllegalArgumentException("from is null");
        }
    }

    /**
     * Воспроизвести состояние заданной записи в исходном хранилище, аналогично вызову
     * {@link EntityIntMap#copyFrom(EntityIntMap a)} с копирование из исходного хранилища {@code a}
     * только записи с заданным идентификатором {@code id}.
     *
     * @param a исходное хранилище
     * @param id идентфикатор записи
     */
    public final void copyEntry(@NonNull EntityIntMap<Value> a, int id) {
        // An id unknown to a leaves this map's state for it untouched, unlike copyFrom, which
        // would drop it.
        if (a.isAbsent(id)) {
            return;
        }

        // Each state is removed and then re-added only if a has it, so afterwards the id matches a
        // exactly. For example, an id missed here and cached in a ends up cached only.
        missed.remove(id);
        if (a.missed.contains(id)) {
            missed.add(id);
        }

        expired.remove(id);
        if (a.expired.contains(id)) {
            expired.add(id);
        }

        cached.remove(id);
        Value ref = a.cached.get(id);
        if (ref != null) {
            cached.put(id, ref);
        }
    }

    /**
     * Воспроизвести состояние записей с заданными идентификаторами {@code ids} в исходном
     * хранилище, аналогично вызову {@link EntityIntMap#copyFrom(EntityIntMap a)} с копирование из исходного хранилища
     * {@code a} только записи с заданными идентификаторами {@code ids}.
     *
     * @param a исходное хранилище
     * @param ids идентификаторы записей
     */
    public final void copyEntries(@NonNull EntityIntMap<Value> a, @NonNull IntCollection ids) {
        for (int i = 0; i < ids.size(); i++) {
            copyEntry(a, ids.get(i));
        }
    }

    /**
     * Вернет {@code true}, если хранилище не пустое
     * @return {@code true}, если хранилище не пустое
     */
    public final boolean hasData() {
        return !isEmpty();
    }

    /**
     * Вернет {@code true} если запись с идентификатором {@code id}: <br>
     * - находится в списке отсутствующих {@link #missed} <br>
     * - нет ни в одном из списков хранилища
     * @param id идентфикатор записи
     * @return {@code true}, если запись отсуствует в хранилище
     */
    public final boolean isMissed(int id) {
        // An id in none of the three containers also counts as missed. This covers ids this map
        // never saw, as well as cached ids still in missed.
        return isAbsent(id) || missed.contains(id);
    }

    /**
     * Пометить запись с идентификатором {@code id} как отсутствующую
     *
     * @param id идентификатор записи
     */
    public final void clearMissed(int id) {
        // Adds a missed mark without touching cached or expired, so an id can be missed and cached
        // at once until put is called.
        missed.add(id);
    }

    /**
     * Воспроизвести состояние исходного хранилища в текущем хранилище, аналогично вызову
     * {@link EntityIntMap#copyFrom (EntityIntMap a)} без очистки текущего хранилища.
     * @param a исходное хранилище
     */
    public final void mergeFrom(@NonNull EntityIntMap<Value> a) {
        // Ids cached in a first lose their missed and expired marks here, then a's own marks are
        // added, so a's state wins for its ids. Example: this missed={5}, a.cached={5:v},
        // a.expired={5} gives cached {5:v}, expired {5}, missed {}. Ids only in this map are kept.
        if (a.isEmpty()) {
            return;
        }

        SparseArray<Value> nextCached = a.cached;
        IntArraySet nextCachedKeys = new IntArraySet(nextCached.size());
        SparseArrayUtils.collectKeys(nextCached, nextCachedKeys);

        missed.removeAll(nextCachedKeys);
        missed.addAll(a.missed);

        expired.removeAll(nextCachedKeys);
        expired.addAll(a.expired);

        SparseArrayUtils.putAll(cached, a.cached);
    }

    /**
     * Вернет {@code true}, если в хранилище есть записи, которые отмечены как отсутствующие
     * @return {@code true}, если в хранилище есть записи, которые отмечены как отсутствующие
     */
    public final boolean hasMissed() {
        return !missed.isEmpty();
    }

    /**
     * Вернет {@code true}, если в хранилище есть записи, которые отмечены как протухшие
     * @return {@code true}, если в хранилище есть записи, которые отмечены как протухшие
     */
    public final boolean hasExpired() {
        return !expired.isEmpty();
    }

    /**
     * Возвращает идентификаторы из {@code a}, которые присутствуют в текущем хранилище
     * (см. {@link #getPresentIdsIn(EntityIntMap)}). Если набор не пуст, состояние этих записей
     * копируется из {@code a} вызовом {@link #copyEntries(EntityIntMap, IntCollection)}.
     *
     * @param a входящее хранилище
     * @return Идентификаторы, для которых произведено "копирование"
     */
    public final IntCollection extractMissing(@NonNull EntityIntMap<Value> a) {
        // Only ids from a.missed and a.cached that this map already knows are copied. Ids new to
        // this map, and ids only in a.expired, are ignored.
        IntCollection result = getPresentIdsIn(a);
        if (result.isNotEmpty()) {
            copyEntries(a, result);
        }
        return result;
    }

    /**
     * Вернет {@code true} если запись с идентификатором {@code id} помечен "как протухший"
     *
     * @param id идентификатор проверяемой записи
     * @return {@code true} если запись с идентификатором {@code id} помечен "как протухший"
     */
    public final boolean isExpired(int id) {
        return expired.contains(id);
    }

    /**
     * Вернет {@code true} если запись с идентификатором {@code id} помечен "как протухший" или "как отсутствующий"
     *
     * @param id идентификатор проверяемой записи
     * @return {@code true} если запись с идентификатором {@code id} помечен "как протухший" или "как отсутствующий"
     */
    public final boolean isMissedOrExpired(int id) {
        // This is also true for unknown ids, through isMissed.
        return isExpired(id) || isMissed(id);
    }

    /**
     * Вернет {@code true}, если в хранилище есть записи, которые помечены как протухшие или как
     * отсутствующие
     *
     * @return {@code true}, если в хранилище есть записи, которые помечены как протухшие или как
     * отсутствующие
     */
    public final boolean hasMissedOrExpired() {
        return hasExpired() || hasMissed();
    }

    /**
     * Метод возвращает идентификаторы из {@link #missed} и {@link #cached} хранилища {@code a},
     * которые присутствуют в текущем хранилище.
     *
     * @param a проверяемое хранилище
     * @return идентификаторы из {@code a}, присутствующие в текущем хранилище
     */
    public final IntSet getPresentIdsIn(EntityIntMap a) {
        // a.expired is not scanned, so an id that is only expired in a is never returned.
        IntArraySet presentIds = new IntArraySet();

        for (int i = 0; i < a.missed.size(); i++) {
            int id = a.missed.get(i);
            if (isPresent(id)) {
                presentIds.add(id);
            }
        }

        for (int i = 0; i < a.cached.size(); i++) {
            int id = a.cached.keyAt(i);
            if (isPresent(id)) {
                presentIds.add(id);
            }
        }

        return presentIds;
    }

    /**
     * Вернет значения всех записей которые находятся в {@link #cached}
     *
     * @return значения всех записей которые находятся в {@link #cached}
     */
    public final Collection<Value> getValues() {
        return SparseArrayExtensionsKt.asCollection(cached);
    }

    /**
     * Пометить запись с идентификатором {@code id} "протухшим"
     *
     * @param id идентификатор устаревшей записи
     */
    public final void clearExpired(int id) {
        // Adds an expired mark. The cached value, if any, stays, and get still returns it.
        expired.add(id);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EntityIntMap that = (EntityIntMap) o;

        if (!missed.equals(that.missed)) {
            return false;
        }
        if (!expired.equals(that.expired)) {
            return false;
        }
        return cached.equals(that.cached);
    }

    /**
     * Очистить данные, оставив пустое хранилище
     */
    public final void clear() {
        // Empties the containers in place. Objects shared through a constructor are emptied for
        // their other holders too.
        missed.clear();
        expired.clear();

        cached.clear();
    }

    /**
     * Вернет {@code true} если в хранилище имеется запись с идентификатор {@code id}. В этом контексте
     * запись считается имется, если она:
     *  <br>- записалась с помощью {@link #put(int, Object)} либо аналогичных методов
     *  <br>- явно была помечена как отсутствующая {@link EntityIntMap#missed}
     *  <br>- явно была помечена как протухшая {@link EntityIntMap#expired}
     *
     * @param id идентификатор записи
     * @return {@code true} если в хранилище имеется запись с идентификатор {@code id}
     */
    public final boolean isPresent(int id) {
        // Membership in any one container is enough. indexOfKey counts a key even if get would
        // return null for it.
        return missed.contains(id) || expired.contains(id) || cached.indexOfKey(id) >= 0;
    }

    /**
     * Вернет количество записей в {@link #cached}.
     *
     * @return количество записей в {@link #cached}
     */
    public final int size() {
        // Counts cached values only, so size can be 0 while hasData is true because of missed or
        // expired ids.
        return cached.size();
    }

    /**
     * Вернет true, если запись с идентификатором {@code id} отсуствует в хранилище, то есть
     * не находится ни в {@link #missed}, ни в {@link #expired}, ни в {@link #cached}.
     *
     * @param id идентификатор записи
     * @return _true_ если запись с идентификатором {@code id} отсуствует в хранилище
     */
    public final boolean isAbsent(int id) {
        return !isPresent(id);
    }

    /**
     * Возвращает множество идентификаторов, которые, или "отсутствуют", или "протухли"
     * @see #isMissed(int)
     * @see #isExpired(int)
     * @return множество идентификаторов, которые, или "отсутствуют", или "протухли"
     */
    public final IntSet getMissedAndExpiredIds() {
        // Lists only marked ids. An unknown id is not included, although isMissed reports it as
        // missed.
        IntSet r = new IntArraySet(missed.size() + expired.size());
        r.addAll(missed);
        r.addAll(expired);
        return r;
    }

    /**
     * Возвращает ссылку на запись с идентификатором {@code id}.
     *
     * @param id идентификатор записи
     * @return ссылку на запись с идентификатором {@code id}
     */
    public final @Nullable Value getCached(int id) {
        return get(id);
    }

    public final @Nullable Value get(int id) {
        return cached.get(id);
    }

    @Override
    public final int hashCode() {
        int result = missed.hashCode();
        result = 31 * result + expired.hashCode();
        result = 31 * result + cached.hashCode();
        return result;
    }

    /**
     * Create copy of EntityIntMap
     * @return new {@code EntityIntMap} instance which has its own storage but uses the same instances of entities
     */
    public final EntityIntMap<Value> copy(){
        return new EntityIntMap<Value>(this);
    }

    /**
     * Вернет запись с идетификатором {@code id}
     *
     * @param id идентификатор записи
     * @return запись с идетификатором {@code id}
     */
    public final EntityValue<Value> getEntry(int id) {
        // missing comes from isMissed, so an unknown id yields missing=true with a null value. A
        // cached id that is still marked missed yields both a value and missing=true.
        EntityValue<Value> e = new EntityValue<>();
        e.setValue(get(id));
        e.setExpired(isExpired(id));
        e.setMissing(isMissed(id));
        return e;
    }

    @Override
    public final String toString() {
        return "EntityIntMap{" +
                "missed=" + missed +
                ", expired=" + expired +
                ", cached=" + cached +
                '}';
    }
}
