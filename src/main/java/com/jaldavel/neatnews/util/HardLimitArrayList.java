package com.jaldavel.neatnews.util;

import java.util.ArrayList;

/**
 * A list that refuses any element beyond its limit.
 */
public class HardLimitArrayList<E> extends ArrayList<E> {
    private final int limit;

    public HardLimitArrayList(int limit) {
        super(limit);
        this.limit = limit;
    }

    @Override
    public boolean add(E e) {
        return size() < limit && super.add(e);
    }
}
