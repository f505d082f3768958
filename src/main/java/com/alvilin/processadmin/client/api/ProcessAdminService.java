/*
 * Declares the GWT RPC calls of the Process Admin Console, served at the relative path
 * processadmin. The calls cover paged data queries with a filter and sorter, changes to installed
 * snapshots, group and membership edits, environment variables, migration, syncing snapshot
 * settings with a preview, exposure of items, and user preferences. Snapshots, principals and
 * other entries are passed either as client objects or as external id strings, and the
 * snapshot-changing calls report failures as RepositoryException.
 */
package com.alvilin.processadmin.client.api;

import com.alvilin.gwtcommon.client.RepositoryException;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.gwtcommon.client.preferences.PreferencesDataObject;
import com.alvilin.processadmin.client.clientObjects.ClientEnvironmentVariable;
import com.alvilin.processadmin.client.clientObjects.ClientExposedItem;
import com.alvilin.processadmin.client.clientObjects.ClientFolder;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;
import com.alvilin.processadmin.client.clientObjects.ClientRoleBindingEntry;
import com.alvilin.processadmin.client.clientObjects.ClientSyncSnapshotPreview;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

/** GWT RPC service of the Process Admin Console. */
@RemoteServiceRelativePath("processadmin")
public interface ProcessAdminService extends RemoteService {

    <T extends AbstractClientObject> ComplexResult<T> getData(T clientObject, int start, int maxItems,
            Filter filter, Sorter sorter);

    /**
     * The action names the change requested, MAKE_DEFAULT or FLIP_ACTIVATION_STATE.
     */
    ClientInstalledSnapshot modifySnapshot(ClientInstalledSnapshot clientSnapshot, SnapshotAction typeOfAction)
            throws RepositoryException;

    ClientInstalledSnapshot removeSnapshot(ClientInstalledSnapshot snapshot) throws RepositoryException;

    ClientInstalledSnapshot stopSnapshot(ClientInstalledSnapshot currentSnapshot) throws RepositoryException;

    boolean hasActiveInstances(ClientInstalledSnapshot snapshot);

    boolean isOnlySnapInApp(ClientInstalledSnapshot clientSnap);

    void refreshParticipantGroupMembers(ClientRoleBindingEntry clientObject);

    void updateGroup(ClientPrincipal group);

    void addToGroup(List<ClientPrincipal> principals, String groupId);

    void removeFromGroup(List<ClientPrincipal> principals, String groupId);

    ClientPrincipal createGroup(String name, String description);

    void deleteGroup(String id);

    ClientFolder getNavTree();

    ClientPrincipal getCurrentUser();

    Integer getUserListLimitFromExternalSecurityProvider();

    List<Object> getUserListLimitAndPreserveInput(String prefix);

    String getCurrentServerName();

    List<ClientEnvironmentVariable> getEnvironmentVariables(String snapshotID);

    void setEnvironmentVariableValue(String snapshotID, String externalEnvVarRef, String value);

    void migrate(String from, String to);

    /**
     * The three flags pick which of the kinds held by SyncSnapshotPreview are synced: environment
     * variables, participant groups and EPV values.
     */
    void syncSnapshotSettings(String srcSnapshotId, String targetSnapshotId, boolean syncEnvironmentVariables,
            boolean syncParticipantGroups, boolean syncEPVValues);

    /**
     * Takes the same pair of snapshot ids as syncSnapshotSettings.
     */
    ClientSyncSnapshotPreview getSyncSnapshotsPreview(String srcSnapshotId, String targetSnapshotId);

    void setExposed(String favoriteId, boolean exposed, ClientExposedItem item);

    boolean isAdmin();

    boolean sendTrackingDefinitions(String srcSnapshotId);

    PreferencesDataObject getUserPreferences();

    void setUserPreferences(PreferencesDataObject prefs);
}
