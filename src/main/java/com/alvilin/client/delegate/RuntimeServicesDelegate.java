/*
 * Interface to runtime operations of the process server: versioning contexts, exposed favorites,
 * snapshot installation and instance migration, time schedules, activation, syncing snapshot
 * settings, and converting between references and ids. RuntimeServicesDelegateFactory hands out a
 * proxy that finds the RuntimeServicesCore method with the same name and parameter types, so each
 * method declared here needs a public match there, or calling it fails with NoSuchMethodException.
 * Overloads are matched by exact parameter types, so each overload needs its own matching core
 * method.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.core.TeamWorksException;
import com.alvilin.data.ExposedItem;
import com.alvilin.data.InstalledSnapshot;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.data.SyncSnapshotPreview;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.ibm.bpm.fds.common.JobStatus;
import com.lombardi.langutil.templates.UnaryPredicate;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Handle;

/** The runtime services of the process server. */
@SuppressWarnings("rawtypes")
public interface RuntimeServicesDelegate {

    /**
     * Several ways to obtain a VersioningContext: fixed ones for testing and legacy use, and one
     * looked up by short name.
     */
    VersioningContext getTestingVersioningContext() throws TeamWorksException;
    VersioningContext getLegacyPortalVersioningContext() throws TeamWorksException;
    VersioningContext getLegacyAdhocVersioningContext() throws TeamWorksException;
    VersioningContext getVersioningContextByName(String shortName) throws TeamWorksException;
    VersioningContext getLegacyDefaultVersioningContext() throws TeamWorksException;
    /**
     * Favorite lookups come in pairs with and without an ID<POType.User>, and in active and
     * non-active forms, each pair needing both overloads in the core.
     */
    List<Favorite> getActiveFavoriteOfServiceExposeType(TWProcess.ExposedType exposedType) throws TeamWorksException;
    List<Favorite> getFavoriteOfServiceExposeType(TWProcess.ExposedType exposedType) throws TeamWorksException;
    List<Favorite> getActiveFavoriteOfServiceExposeType(TWProcess.ExposedType exposedType, ID<POType.User> userId)
        throws TeamWorksException;
    List<Favorite> getFavoriteOfServiceExposeType(TWProcess.ExposedType exposedType, ID<POType.User> userId)
        throws TeamWorksException;
    /**
     * Selects favorites by any UnaryPredicate over Favorite rather than by exposed type.
     */
    List<Favorite> getFavoritesWithFilter(UnaryPredicate<Favorite> filter) throws TeamWorksException;
    List<Favorite> getActiveFavoritesWithFilter(UnaryPredicate<Favorite> filter) throws TeamWorksException;
    List<Favorite> getActiveFavoritesWithFilter(UnaryPredicate<Favorite> filter, ID<POType.User> userId)
        throws TeamWorksException;
    List<Favorite> getFavoritesWithFilter(UnaryPredicate<Favorite> filter, ID<POType.User> userId)
        throws TeamWorksException;
    /**
     * The wildcard Reference lets any item type be checked against a user in a given context.
     */
    boolean itemIsExposedToUser(Reference<?> itemRef, ID<POType.User> userId, VersioningContext context)
        throws TeamWorksException;
    void expose(VersioningContext context) throws TeamWorksException;
    List<InstalledSnapshot> getInstalledSnapshots(SortedFilter sorter, boolean includedBranchTip)
        throws TeamWorksException;
    List<InstalledSnapshot> getSpecificInstalledSnapshot(SortedFilter sorter, ID<POType.Snapshot> id, boolean tip)
        throws TeamWorksException;
    /**
     * installSnapshot and migrateGlobalData take a context, migrateInstances a destination
     * snapshot id, all with the same list of MigrationInstruction.
     */
    void installSnapshot(VersioningContext context, List<MigrationInstruction> migrationInstructions)
        throws TeamWorksException;
    void migrateGlobalData(VersioningContext context, List<MigrationInstruction> migrationInstructions)
        throws TeamWorksException;
    void migrateInstances(ID<POType.Snapshot> destSnapshotId, List<MigrationInstruction> migrationInstructions)
        throws TeamWorksException;
    /**
     * Returns one EJBWorkflowManagerResult per run in a list; the single variant below returns
     * just one result.
     */
    List<EJBWorkflowManagerResult> executeInstallationService(VersioningContext vc) throws TeamWorksException;
    EJBWorkflowManagerResult executeSingleInstallationService(VersioningContext vc) throws TeamWorksException;
    void migrate(ID<POType.Snapshot> from, ID<POType.Snapshot> to) throws TeamWorksException;
    void deleteInstance(ID<POType.Snapshot> snapshot) throws TeamWorksException;
    List<String> getInstanceRunningInSnapshot(ID<POType.Snapshot> from) throws TeamWorksException;
    /**
     * Paired with getInstallationStatus, which reads back the status this sets for the same
     * context.
     */
    void changeInstallationStatus(VersioningContext context, InstallationStatus status) throws TeamWorksException;
    InstallationStatus getInstallationStatus(VersioningContext context) throws TeamWorksException;
    Set<ID<POType.Snapshot>> getSnapshotsMigratingInstances(VersioningContext context) throws TeamWorksException;
    /**
     * Time periods are added, listed and removed by id against a time schedule id.
     */
    void addTimePeriodToTimeSchedule(ID<POType.TimePeriod> timePeriodId, ID<POType.TimeSchedule> timeScheduleId)
        throws TeamWorksException;
    List<ID<POType.TimePeriod>> listTimePeriod(ID<POType.TimeSchedule> timeScheduleId) throws TeamWorksException;
    void removeTimePeriod(ID<POType.TimePeriod> timePeriodId, ID<POType.TimeSchedule> timeScheduleId)
        throws TeamWorksException;
    TimeSchedule getDefaultTimeSchedule() throws TeamWorksException;
    HolidaySchedule getDefaultHolidaySchedule() throws TeamWorksException;
    String getDefaultTimeZone() throws TeamWorksException;
    /**
     * Two overloads: one sets a snapshot's status from a boolean, the other takes a context and a
     * raw Reference.
     */
    void setActiveStatus(ID<POType.Snapshot> snapshotId, boolean active) throws TeamWorksException;
    /**
     * The raw Reference here and in getId and getReference is what the interface-level rawtypes
     * suppression covers.
     */
    void setActiveStatus(VersioningContext versioningContext, Reference reference) throws TeamWorksException;
    List<ExposedItem> getExposedItems(ID<POType.Snapshot> snapshotId, boolean tip) throws TeamWorksException;
    /**
     * Unlike the other methods here, these two declare no TeamWorksException, so through the
     * factory's proxy a checked exception from the core would reach the caller wrapped in
     * UndeclaredThrowableException.
     */
    boolean isUCAFavoriteEnabled(ID<POType.UCA> ucaId, ID<POType.Snapshot> snapshotId);
    boolean isWebServiceFavoriteEnabled(ID<POType.WebService> webServiceId, ID<POType.Snapshot> snapshotId);
    /**
     * The three booleans choose independently which settings are synced from source to target;
     * getSyncSnapshotPreview takes the same source and target pair.
     */
    void syncSnapshotSettings(ID<POType.Snapshot> syncSource, ID<POType.Snapshot> syncTarget,
        boolean syncEnvironmentVariables, boolean syncParticipantGroups, boolean syncEPVValues)
        throws TeamWorksException;
    SyncSnapshotPreview getSyncSnapshotPreview(ID<POType.Snapshot> syncSource, ID<POType.Snapshot> syncTarget)
        throws TeamWorksException;
    /**
     * Takes a javax.ejb.Handle to a workflow manager and returns the script's result as a string.
     */
    String evaluateExpression(Handle ejbWorkflowManagerHandle, String script) throws TeamWorksException;
    void activateScheduledUCAs(ID<POType.Snapshot> snapshotId) throws TeamWorksException;
    /**
     * Same as the one-argument form but with an explicit assumeSnapshotActive flag; the proxy
     * matches each form by its own parameter list.
     */
    void activateScheduledUCAs(ID<POType.Snapshot> snapshotId, boolean assumeSnapshotActive) throws TeamWorksException;
    <X extends AbstractLibraryPO> Map<String, String> resolveAmbiguousNames(List<X> poList) throws TeamWorksException;
    /**
     * getId and getReference convert in opposite directions between a Reference and an
     * ID<POType.RTReference>.
     */
    ID<POType.RTReference> getId(Reference ref) throws TeamWorksException;
    Reference getReference(ID<POType.RTReference> id) throws TeamWorksException;
    /**
     * Returns a JobStatus rather than completing the installation in the call.
     */
    JobStatus setupSnapshotInstallation(VersioningContext context) throws TeamWorksException;
}
