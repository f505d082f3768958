/*
 * Carries the criteria for listing persistent objects: a sort key, a direction, a filter category,
 * an optional object type and any number of extra filter objects. Each setter replaces one
 * criterion, and the data type stays null until it is set.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.POType;

import java.util.ArrayList;
import java.util.List;

/** How to filter and sort a list of persistent objects; by default all, by name ascending. */
public class SortedFilter {

    public enum SortType {
        Recently_Opened, Recently_Updated, Name, Date
    }

    public enum SortOrder {
        ASC, DESC
    }

    public enum FilterType {
        All, Favorites, Archived, Installed, Active, Default
    }

    private SortType sortType = SortType.Name;
    private SortOrder sortOrder = SortOrder.ASC;
    private FilterType filterType = FilterType.All;
    private POType<?> dataType;
    /**
     * Untyped, so any filter object fits, and filters are kept in the order they were added.
     * getExtraFilters hands out this same list, so callers that change it change this filter.
     */
    private final List<Object> extraFilters = new ArrayList<Object>();

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public POType<?> getDataType() {
        return dataType;
    }

    public void setDataType(POType<?> dataType) {
        this.dataType = dataType;
    }

    /** Such as a {@link FindByProjectIdFilter}. */
    public void addExtraFilter(Object filter) {
        extraFilters.add(filter);
    }

    public List<Object> getExtraFilters() {
        return extraFilters;
    }
}
