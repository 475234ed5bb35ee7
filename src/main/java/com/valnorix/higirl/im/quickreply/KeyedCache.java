package com.valnorix.higirl.im.quickreply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map gives lookup by key, and a list keeps insertion order. put, update and remove keep the two
 * in step.
 */
public class KeyedCache<K, E> {

    /**
     * Stored items by key
     */
    protected Map<K, E> items;

    /**
     * Stored items in insertion order
     */
    protected List<E> itemList;

    private boolean isLinkedMap = true;

    public KeyedCache() {
        internal(true);
    }

    private void internal(boolean isLinkedMap) {
        this.isLinkedMap = isLinkedMap;
        // ConcurrentHashMap rejects null keys and values, hence the null checks in put and update.
        items = new ConcurrentHashMap<K, E>();
        if (this.isLinkedMap) {
            itemList = Collections.synchronizedList(new ArrayList<E>());
        }
    }

    /**
     * 向 Cache 中添加条目
     * 如果 id 相同,新增的条目将覆盖原来的值
     */
    public void put(K k, E e) {

        if (e == null || k == null) {
            return;
        }

        // A replaced entry keeps its list position. indexOf uses equals, so the first equal
        // element is the one replaced.
        E old = items.put(k, e);

        if (isLinkedMap) {
            // Append if new, otherwise replace in place
            if (old == null) {
                itemList.add(e);
            } else {
                int index = itemList.indexOf(old);
                itemList.set(index, e);
            }
        }
    }

    /**
     * 更新单条数据,保持其在列表中的位置
     */
    public void update(K k, E e) {
        if (e == null || k == null) return;
        if (isLinkedMap) {
            // When the key is absent, old is null. indexOf then finds nothing, because nulls never
            // enter the list, and the item is appended.
            E old = items.get(k);
            int index = itemList.indexOf(old);
            if (index != -1) {
                itemList.set(index, e);
            } else {
                itemList.add(e);
            }
        }
        items.put(k, e);
    }

    /**
     * 删除 Cache 中的条目
     *
     * @param key Item Key
     */
    public void remove(K key) {
        if (key == null) {
            return;
        }

        E e = items.get(key);
        if (e != null) {
            items.remove(key);
            if (isLinkedMap) {
                itemList.remove(e);
            }
        }
    }

    /**
     * 清空 Cache
     */
    public void clear() {
        items.clear();
        if (isLinkedMap) {
            itemList.clear();
        }
    }

    /**
     * 根据 ID 查询数据条目
     *
     * @param key Item Key
     */
    public E get(K key) {
        if (key == null) {
            return null;
        }
        return items.get(key);
    }

    /**
     * Get all items.
     *
     * @return a list of all items.
     */
    public List<E> getAll() {
        if (isLinkedMap) {
            // Returns the live list, not a copy, so changes made through it alter the cache.
            return itemList;
        } else {
            // The map has no order, so this copy's order is unspecified.
            return new ArrayList(items.values());
        }
    }

}
