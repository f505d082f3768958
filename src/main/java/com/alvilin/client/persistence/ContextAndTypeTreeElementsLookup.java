/*
 * Loads every row of one type's table stored in a context's snapshot and turns each row into the
 * tree element class that matches the type. lookup builds the query from the type's table and id
 * column, and newElement picks the class. The results land in an insertion-ordered map keyed by
 * element id.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.common.TWEpvTreeElement;
import com.alvilin.client.delegate.common.TWReportTreeElement;
import com.alvilin.client.delegate.common.TWSLATreeElement;
import com.alvilin.client.delegate.common.TWScoreboardTreeElement;
import com.alvilin.client.delegate.common.TWTreeBPDElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.delegate.common.UCATreeElement;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.lombardi.langutil.collections.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Looks up the tree elements of a type stored in a context's snapshot, by id, in id order. */
public class ContextAndTypeTreeElementsLookup {
    @SuppressWarnings("rawtypes")
    public Map<ID<?>, TWTreeElement> lookup(Pair<VersioningContext, ? extends POType<?>> key) {
        POType<?> type = key.getSecond();
        Map<ID<?>, TWTreeElement> elements = new LinkedHashMap<ID<?>, TWTreeElement>();
        // Table and column names come from POType and are joined into the SQL; only the snapshot
        // id is a bound parameter.
        DAOHelper.getJdbcTemplate().query("select * from " + type.getTable() + " where snapshot_id = ? order by "
            + type.getIdColumn(), (rs, row) -> {
                TWTreeElement<?> element = newElement(type, rs);
                elements.put(element.getId(), element);
                return null;
            }, ID.getDBValue(key.getFirst().getSnapshotId()));
        // Empty when the snapshot has no rows of that type.
        return elements;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static TWTreeElement<?> newElement(POType type, ResultSet rs) throws SQLException {
        // Compares by reference against the POType constants.
        if (type == POType.BPD) {
            return new TWTreeBPDElement(rs);
        } else if (type == POType.TWProcess) {
            return new TWTreeProcessElement(rs);
        } else if (type == POType.Scoreboard) {
            return new TWScoreboardTreeElement(rs);
        } else if (type == POType.Report) {
            return new TWReportTreeElement(rs);
        } else if (type == POType.Epv) {
            return new TWEpvTreeElement(rs);
        } else if (type == POType.UCA) {
            return new UCATreeElement(rs);
        } else if (type == POType.SLA) {
            return new TWSLATreeElement(rs);
        }
        // Any other type gets a plain TWTreeElement with a null column name, like the UCA element.
        return new TWTreeElement(type, rs, null);
    }
}
