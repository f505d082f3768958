/*
 * Holds one favorite row: a library item exposed to a user group, either in a snapshot or at its
 * branch's tip, with flags, exposure types and a cached version id. FavoriteFactory's row mapper
 * fills the package-private fields directly and its save reads them; other callers use the
 * setters. The item is kept three ways, as a type name, a target UUID and an external reference
 * string, and setItem sets all three together.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.sql.Timestamp;

/** A library item exposed to a group in a snapshot or its branch's tip (table favorite); one cached version column. */
public class Favorite {
    /**
     * Null until FavoriteFactory.save inserts the row and stores the generated key here.
     */
    ID<POType.Favorite> id;
    String name;
    String itemType;
    String itemId;
    String itemRef;
    ID<POType.Branch> branchId;
    ID<POType.Snapshot> snapshotId;
    ID<POType.UserGroup> groupId;
    boolean tip;
    /**
     * True by default, so a new favorite is enabled unless set otherwise; the mapper overwrites it
     * for stored rows.
     */
    boolean enabled = true;
    Timestamp effectiveDate;
    String exposedProcessType;
    String exposedServiceType;
    String cachedVersionId;

    Favorite() {
    }

    public ID<POType.Favorite> getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItem(Reference<?> ref) {
        // Sets all three item fields from one reference so that they match; needs a non-null ref,
        // since it calls getTargetType on it.
        itemRef = Reference.toExternalString(ref);
        itemType = ref.getTargetType().getName();
        itemId = ID.getUUID(Reference.getTargetId(ref));
    }

    public Reference<?> getItemRef() {
        return Reference.fromExternalString(itemRef);
    }

    public POType<?> getItemType() {
        // A null type name gives null instead of a POType lookup.
        return itemType == null ? null : POType.fromName(itemType);
    }

    public ID<POType.Branch> getBranchId() {
        return branchId;
    }

    public void setBranchId(ID<POType.Branch> branchId) {
        this.branchId = branchId;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> snapshotId) {
        this.snapshotId = snapshotId;
    }

    public void setGroupId(ID<POType.UserGroup> groupId) {
        this.groupId = groupId;
    }

    public boolean getTip() {
        return tip;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEffectiveDate(Timestamp effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setExposedProcessType(String exposedProcessType) {
        this.exposedProcessType = exposedProcessType;
    }

    public String getExposedServiceType() {
        return exposedServiceType;
    }

    public void setExposedServiceType(String exposedServiceType) {
        this.exposedServiceType = exposedServiceType;
    }

    /**
     * All eight cached setters write the same single field, so the last call wins; e.g.
     * setCachedBpdVersionId("a") then setCachedSlaVersionId("b") keeps only "b".
     */
    public void setCachedBpdVersionId(String versionId) {
        cachedVersionId = versionId;
    }

    public void setCachedProcessVersionId(String versionId) {
        cachedVersionId = versionId;
    }

    public void setCachedScbdVersionId(String versionId) {
        cachedVersionId = versionId;
    }

    public void setCachedReportVersionId(String versionId) {
        cachedVersionId = versionId;
    }

    public void setCachedEpvVersionId(String versionId) {
        cachedVersionId = versionId;
    }

    public void setCachedUcaVersionId(String versionId) {
        cachedVersionId = versionId;
    }

    public void setCachedWsVersionId(String versionId) {
        cachedVersionId = versionId;
    }

    public void setCachedSlaVersionId(String versionId) {
        cachedVersionId = versionId;
    }

    @Override
    public String toString() {
        // Shows the id, the name and the item's external reference string.
        return "Favorite[" + id + ", " + name + ", " + itemRef + "]";
    }
}
