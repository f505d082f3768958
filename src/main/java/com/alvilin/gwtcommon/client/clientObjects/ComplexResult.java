/*
 * Wraps a growable list of results for GWT RPC. add and addAll append in call order, and getList
 * returns the backing list itself, not a copy.
 */
package com.alvilin.gwtcommon.client.clientObjects;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A list of client objects returned by a data query. */
public class ComplexResult<T> implements IsSerializable {

    private List<T> list = new ArrayList<T>();

    public ComplexResult() {
    }

    public void add(T item) {
        list.add(item);
    }

    public void addAll(Collection<? extends T> items) {
        list.addAll(items);
    }

    public List<T> getList() {
        return list;
    }
}
