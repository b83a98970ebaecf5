/*
 * A stack of values guarded by usedLock, backed by linked nodes. Popped nodes move to a separate
 * free list under freeLock and are reused by later put calls. put pushes, poll pops the most
 * recently put value, and transform rewrites the top in one locked step. Code holding usedLock may
 * take freeLock, but never the reverse, so that lock order must be kept.
 */
package com.vk.pool;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Псевдо пул объектов.
 * Хранит указатели на все использованные объекты в связанном списке.
 * Доступ к этому списку синхронизирован.
 */
public final class ObjectPool<E> {

    private final Object freeLock       = new Object();
    private ObjectPool<E>.Node<E> freeHead         = null;
    private final Object usedLock       = new Object();
    private ObjectPool<E>.Node<E> usedHead         = null;

    /**
     * Clearing value keeps the free list from holding a reference to the popped object.
     */
    private void releaseNode(@NonNull ObjectPool<E>.Node<E> node) {
        synchronized (freeLock) {
            node.next = freeHead;
            node.value = null;
            freeHead = node;
        }
    }

    /**
     * Called from put while usedLock is held. It reuses the newest free node, or allocates one
     * when the free list is empty.
     */
    private ObjectPool<E>.Node<E> obtainNode() {
        if (freeHead == null) {
            return new Node<>();
        } else {
            synchronized (freeLock) {
                ObjectPool<E>.Node<E> result = freeHead;
                freeHead = result.next;
                return result;
            }
        }
    }

    /**
     * Returns null both for an empty pool and for a null that was stored with put.
     */
    @Nullable
    public final E poll() {
        synchronized (usedLock) {
            if (usedHead == null) {
                return null;
            } else {
                ObjectPool<E>.Node<E> node = usedHead;
                usedHead = usedHead.next;
                E value = node.value;
                releaseNode(node);
                return value;
            }
        }
    }

    /**
     * The transformer sees the top value, or null when the pool is empty. A null result pops the
     * top, a value on an empty pool is pushed, and otherwise the top is replaced in place. poll
     * and put re-enter usedLock, which Java monitors allow.
     */
    public final void transform(@NonNull final ObjectPool.Transformer<E> transformer) {
        synchronized (usedLock) {
            E value = transformer.apply(
                usedHead == null ? null : usedHead.value
            );
            if (value == null) {
                poll();
            } else if (usedHead == null) {
                put(value);
            } else {
                usedHead.value = value;
            }
        }
    }

    /**
     * Null values are accepted and stored like any other value.
     */
    public final void put(@Nullable E value) {
        synchronized (usedLock) {
            ObjectPool<E>.Node<E> node = obtainNode();
            node.value = value;
            node.next = usedHead;
            usedHead = node;
        }
    }

    public final boolean isEmpty() {
        return usedHead == null;
    }

    /**
     * The list is detached under usedLock and its nodes are then recycled while holding only
     * freeLock.
     */
    public final void clear() {
        final ObjectPool<E>.Node<E> head;
        synchronized (usedLock) {
            head = usedHead;
            usedHead = null;
        }
        ObjectPool<E>.Node<E> head2 = head;
        while (head2 != null) {
            // releaseNode overwrites next, so read it first
            ObjectPool<E>.Node<E> next = head2.next;
            this.releaseNode(head2);
            head2 = next;
        }
    }

    private final class Node<E> {
        private E value = null;
        private Node<E> next = null;
    }

    public interface Transformer<E> {
        E apply(@Nullable E input);
    }
}
