package com.alvilin.core.config.server;

import org.jdom.Element;

/** The SQL of the runtime services; the queries read through MessageFormat write each single quote twice. */
public class RuntimeConfig {
    private final String findInstalledSnapshotsQuery;
    private final String findSpecificInstalledSnapshotQuery;
    private final String findBranchTipQuery;
    private final String selectExposedItems;
    private final String selectTipExposedItems;
    private final String ucaFavoriteEnabled;
    private final String webServiceFavoriteEnabled;

    RuntimeConfig(Element e) {
        findInstalledSnapshotsQuery = e.getChildTextTrim("find-installed-snapshots");
        findSpecificInstalledSnapshotQuery = e.getChildTextTrim("find-specific-installed-snapshot");
        findBranchTipQuery = e.getChildTextTrim("find-branch-tip");
        selectExposedItems = e.getChildTextTrim("select-exposed-items");
        selectTipExposedItems = e.getChildTextTrim("select-tip-exposed-items");
        ucaFavoriteEnabled = e.getChildTextTrim("uca-favorite-enabled");
        webServiceFavoriteEnabled = e.getChildTextTrim("web-service-favorite-enabled");
    }

    /** Installed named snapshots, a row per snapshot and BPD; {0} where clause, {1} order by. */
    public String getFindInstalledSnapshotsQuery() {
        return findInstalledSnapshotsQuery;
    }

    /** As the installed snapshots, for snapshot {0} and tip flag {3}; {1} where, {2} order by. */
    public String getFindSpecificInstalledSnapshotQuery() {
        return findSpecificInstalledSnapshotQuery;
    }

    /** A row per branch tip; {0} where clause, {1} order by. */
    public String getFindBranchTipQuery() {
        return findBranchTipQuery;
    }

    /** The favorites of a snapshot (parameter) with their items and groups. */
    public String getSelectExposedItems() {
        return selectExposedItems;
    }

    /** The tip favorites of a branch (parameter) with their items and groups. */
    public String getSelectTipExposedItems() {
        return selectTipExposedItems;
    }

    /** Column enabled of the UCA's favorite; parameters snapshot and UCA. */
    public String getUcaFavoriteEnabled() {
        return ucaFavoriteEnabled;
    }

    /** Column enabled of the web service's favorite; parameters snapshot and web service. */
    public String getWebServiceFavoriteEnabled() {
        return webServiceFavoriteEnabled;
    }
}
