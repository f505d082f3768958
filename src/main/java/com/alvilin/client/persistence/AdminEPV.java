/*
 * Holds an EPV's name, reference and snapshot id, and gathers values under each variable name for
 * the admin console to compare; callers add values one at a time and then read the grouped map.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An EPV as the admin console compares it: its name and its values by variable name. */
public class AdminEPV {
    private final String name;
    private final Reference<POType.Epv> epvRef;
    private final ID<POType.Snapshot> snapshotId;
    /**
     * LinkedHashMap keeps variable names in the order their first value was added.
     */
    private final Map<String, List<String>> epvVarValues = new LinkedHashMap<String, List<String>>();

    public AdminEPV(String name, Reference<POType.Epv> epvRef, ID<POType.Snapshot> snapshotId) {
        this.name = name;
        this.epvRef = epvRef;
        this.snapshotId = snapshotId;
    }

    public void addEpvVarValue(String varName, String value) {
        // Creates the list on a name's first value, so a repeated name appends rather than
        // replaces; e.g. adding (a,1), (b,2), (a,3) gives a=[1,3], b=[2].
        epvVarValues.computeIfAbsent(varName, k -> new ArrayList<String>()).add(value);
    }

    public Map<String, List<String>> getEpvVarValueMap() {
        // Returns the live map, so the caller's changes show up here.
        return epvVarValues;
    }

    public String getEPVName() {
        return name;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }
}
