/*
 * Holds one favorite's item reference, snapshot id, favorite id, tip flag and the display, project
 * and snapshot names; ClientServicesDelegate returns it in maps and lists. All fields are final
 * and there are no setters, so renameFavorites has to return new instances to change a display
 * name.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/** A favorite as the navigation shows it. */
public class FavoriteDetails {
    /**
     * A wildcard reference, so a favorite may point at an item of any type.
     */
    private final Reference<?> itemRef;
    private final ID<POType.Snapshot> snapshotId;
    private final ID<POType.Favorite> favoriteId;
    private final boolean tip;
    private final String displayName;
    private final String projectName;
    private final String snapshotName;

    /**
     * No argument is checked, so any of them may be null.
     */
    public FavoriteDetails(Reference<?> itemRef, ID<POType.Snapshot> snapshotId, ID<POType.Favorite> favoriteId,
        boolean tip, String displayName, String projectName, String snapshotName) {
        this.itemRef = itemRef;
        this.snapshotId = snapshotId;
        this.favoriteId = favoriteId;
        this.tip = tip;
        this.displayName = displayName;
        this.projectName = projectName;
        this.snapshotName = snapshotName;
    }

    public Reference<?> getItemRef() {
        return itemRef;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public ID<POType.Favorite> getFavoriteId() {
        return favoriteId;
    }

    public boolean isTip() {
        return tip;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getSnapshotName() {
        return snapshotName;
    }
}
