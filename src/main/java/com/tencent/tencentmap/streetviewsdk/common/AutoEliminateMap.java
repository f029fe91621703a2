/*
 * Keeps at most the configured number of key-value pairs and evicts the least recently used one. A
 * HashMap finds each entry's node directly, while a doubly linked list orders the nodes from least
 * recently used at mHead to most recent at mTail. get moves a found node to the tail, and put
 * replaces any old entry and evicts the head when the map is full. Both remove forms unlink the
 * node from the list and the map together, which keeps the two in step.
 */
package com.tencent.tencentmap.streetviewsdk.common;

import java.util.HashMap;

/**
 * 固定容量的映射，超出容量时淘汰最久未访问的条目。
 */
public class AutoEliminateMap<Key, Value> {

    /**
     * The node stores its key as well, so evicting the head can also delete its map entry.
     */
    private class PairNode {
        private Key key;
        private Value value;

        private PairNode next;
        private PairNode pre;

        private PairNode(Key key, Value value) {
            this.key = key;
            this.value = value;
        }
    }

    private PairNode mHead;//删除端
    private PairNode mTail;//添加端
    private int mLimit;
    private HashMap<Key, PairNode> mCache;

    public AutoEliminateMap(int limit) {
        this.mLimit = limit;
        mCache = new HashMap<Key, PairNode>();
    }

    /**
     * Moves the node to the tail. The tail check runs first, which also covers a one-node list;
     * there the head branch would set mHead to null and then fail on mHead.pre.
     */
    private void hotNode(PairNode node) {
        if (node == null) {
            return;
        }
        if (mTail == node) {
            return;
        }
        if (mHead == node) {
            mHead = mHead.next;
            mHead.pre = null;
        } else {
            node.pre.next = node.next;
            node.next.pre = node.pre;
        }
        mTail.next = node;
        node.pre = mTail;
        mTail = node;
        mTail.next = null;
    }

    // 将节点从链表中摘除
    private void unlink(PairNode node) {
        // A null pre or next marks the node as the head or tail, so the list end is moved instead
        // of a neighbour's link.
        if (node.pre == null) {
            mHead = node.next;
        } else {
            node.pre.next = node.next;
        }
        if (node.next == null) {
            mTail = node.pre;
        } else {
            node.next.pre = node.pre;
        }
        node.pre = null;
        node.next = null;
    }

    private boolean removeColdest() {
        PairNode coldest = mHead;
        if (coldest == null) {
            return false;
        }
        Object key = coldest.key;
        unlink(coldest);
        if (key != null) {
            PairNode remove = mCache.remove(key);
            return remove != null;
        }
        return false;

    }


    public void clear() {
        mCache.clear();
        mTail = null;
        mHead = null;
    }

    public Value get(Key key) {
        PairNode node = mCache.get(key);
        Value v;
        if (node == null) {
            v = null;
        } else {
            hotNode(node);
            v = node.value;
        }
        return v;
    }

    public boolean isEmpty() {
        return mCache.isEmpty();
    }

    public void put(Key key, Value value) {
        remove(key);
        // Size is checked after the old entry is removed. For example, with limit 2 holding A and
        // B, put(B) drops B first, leaving size 1, so nothing is evicted.
        if (mCache.size() >= mLimit) {
            removeColdest();
        }
        PairNode node = new PairNode(key, value);
        if (mTail == null) {
            mTail = node;
            mHead = node;
        } else {
            mTail.next = node;
            node.pre = mTail;
            mTail = node;
        }
        mCache.put(key, node);
    }

    public boolean remove() {
        return removeColdest();
    }

    public boolean remove(Key key) {
        PairNode remove = mCache.remove(key);
        if (remove != null) {
            unlink(remove);
        }
        return remove != null;
    }

}
