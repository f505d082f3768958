/*
 * Builds display names for library items, keyed by each item's external id string. Items are
 * grouped by name in a TreeMap ordered by an ICU collator at secondary strength, so names that
 * differ only in case compare equal and share a group. An item alone in its group keeps its name.
 * Items in a shared group get their project's short name appended, looked up per item with a JDBC
 * query that joins snapshot, branch and project.
 */
package com.alvilin.core.util;

import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Names that collide under the locale's collator get the item's project short name: "Name (SHORT)". */
public class NameCollisionResolver {
    private final List<? extends AbstractLibraryPO<?>> pos;
    private final Locale locale;

    @SuppressWarnings("unchecked")
    public NameCollisionResolver(List<? extends AbstractLibraryPO> pos, Locale locale) {
        this.pos = (List<? extends AbstractLibraryPO<?>>) pos;
        // A null locale falls back to the JVM default locale.
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    /** By external id. */
    public Map<String, String> resolve() {
        Collator collator = Collator.getInstance(locale);
        collator.setStrength(Collator.SECONDARY);
        Map<String, List<AbstractLibraryPO<?>>> byName = new TreeMap<String, List<AbstractLibraryPO<?>>>(collator);
        for (AbstractLibraryPO<?> po : pos) {
            // String.valueOf keeps a null name from reaching the collator as a key.
            byName.computeIfAbsent(String.valueOf(po.getName()), k -> new ArrayList<AbstractLibraryPO<?>>()).add(po);
        }
        Map<String, String> names = new HashMap<String, String>();
        for (List<AbstractLibraryPO<?>> same : byName.values()) {
            for (AbstractLibraryPO<?> po : same) {
                // Example: "Order" and "ORDER" in projects with short names AB and CD collide and
                // become "Order (AB)" and "ORDER (CD)", while a lone "Invoice" stays "Invoice".
                names.put(ID.toExternalString(po.getId()), same.size() == 1 ? po.getName()
                    : po.getName() + " (" + getProjectShortName(po.getSnapshotId()) + ")");
            }
        }
        return names;
    }

    /** Null when unknown. */
    public static String getProjectShortName(ID<POType.Snapshot> snapshotId) {
        List<String> names = DAOHelper.getJdbcTemplate().getJdbcOperations().queryForList("select p.short_name"
            + " from snapshot s join branch b on b.branch_id = s.branch_id join project p on p.project_id = b.project_id"
            + " where s.snapshot_id = ?", String.class, ID.getDBValue(snapshotId));
        // If the join yields several rows, the first one is used. If it yields none, the result is
        // null, which string concatenation shows as "Name (null)".
        return names.isEmpty() ? null : names.get(0);
    }
}
