package com.alvilin.gwtcommon.client.clientObjects;

import com.google.gwt.user.client.rpc.IsSerializable;

/** Sort order of a data query: sort type 0 recently opened, 1 recently updated, 2 name, 3 date. */
public class Sorter implements IsSerializable {

    private int sortType;
    private boolean ascendingOrder;

    public Sorter() {
    }

    public Sorter(int sortType, boolean ascendingOrder) {
        this.sortType = sortType;
        this.ascendingOrder = ascendingOrder;
    }

    public int getSortType() {
        return sortType;
    }

    public boolean isAscendingOrder() {
        return ascendingOrder;
    }
}
