package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;

import com.vk.im.engine.models.Weight;
import com.vk.im.engine.utils.collection.IntArraySet;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.engine.utils.collection.IntCollectionUtils;
import com.vk.im.engine.utils.collection.IntSet;

/**
 * Параметры для загрузки списка диалогов
 */
public final class DialogsListParams {
    /**
     * create is static, so calling it through this instance is the same as calling
     * ParamsFactory.create.
     */
    public static final ParamsFactory factory = new ParamsFactory();
    /**
     * Список диалогов, данные которых нужно обновить дополнительно.
     */
    private IntSet dialogIds;
    /** Опорная точка, от которой загружаются записи */
    private Weight since;
    /** Кол-во диалогов, которое нужно загрузить */
    private int limit;

    /**
     * Defaults: load from the maximum weight, no extra dialogs to refresh, and 20 items.
     */
    public DialogsListParams() {
        since = Weight.maximum();
        dialogIds = IntCollectionUtils.emptySet();
        limit = 20;
    }

    public static final class ParamsFactory {
        private ParamsFactory() {}

        @NonNull
        public static DialogsListParams create(@NonNull Weight since, int limit) {
            DialogsListParams params = new DialogsListParams();
            params.setSince(since);
            params.setLimit(limit);
            return params;
        }
    }

    public final void setSince(@NonNull Weight since) {
        this.since = since;
    }

    @NonNull
    public Weight getSince() {
        return since;
    }

    /**
     * Можно вызывать в цепочке создания params, например:
     * <code>
     *      DialogsListParams
     *          .create(since, 20)
     *          .withDialogIds(history.expired);
     * </code>
     * @param dialogIds - список диалогов, данные которых нужно обновить дополнительно
     * @return this
     */
    @NonNull
    public DialogsListParams withDialogIds(IntCollection dialogIds) {
        // Replaces any earlier ids with a new IntArraySet built from the argument, and returns
        // this for chaining.
        this.dialogIds = new IntArraySet(dialogIds);
        return this;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public String toString() {
        return "since=" + since + ", dialogIds=" + dialogIds + ", limit=" + limit;
    }

    /**
     * Простой способ получить параметры загрузки от опорной точки
     */
    @NonNull
    public static DialogsListParams create(@NonNull Weight since, int limit) {
        return factory.create(since, limit);
    }

    /**
     * Простой способ получить параметры загрузки, чтобы забрать для всех существующих записей (с начала).
     */
    @NonNull
    public static DialogsListParams createFromStart(int limit) {
        // Uses the same starting weight as the constructor, so the result differs from a default
        // object only in limit.
        return factory.create(Weight.maximum(), limit);
    }
}
