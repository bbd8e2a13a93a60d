/*
 * Stand-in for Realm's RealmResults (Realm's native core does not load on a JVM; see README): a
 * live list that follows each commit. An async one loads on the main looper, then tells its
 * listeners; afterwards they hear of each commit that changes it.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> rows = Collections.emptyList();
    private String fingerprint;

    RealmResults(RealmQuery<E> query, boolean async) {
        this.query = query;
        Realm.register(this);
        if (async) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    load();
                    notifyListeners();
                }
            });
        } else {
            load();
        }
    }

    private void load() {
        rows = query.evaluate();
        fingerprint = Realm.fingerprint(rows);
    }

    void refresh() {
        if (fingerprint == null) {
            return;
        }
        String before = fingerprint;
        load();
        if (!before.equals(fingerprint)) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(query);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }
}
