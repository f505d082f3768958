/*
 * Serves the server side of runtime administration: it finds versioning contexts for named
 * projects, reads and creates favorites that expose BPDs, services, scoreboards, reports, EPVs,
 * UCAs, web services and SLAs to participant groups, and lists installed snapshots and exposed
 * items with configured SQL. Installing a snapshot runs installation services depth-first over its
 * project dependencies, and migration then moves EPV values, environment variables,
 * participant-group membership and the active/default flags onto the destination snapshot before
 * moving or deleting process instances. migrateInstances only acts while the snapshot's
 * Installation status is GlobalAssetMigrated or IncompleteInstancesMigrated, so migrateGlobalData
 * and a status change must come first. All instances share the static InstallationDAO and
 * dependency lookup from the Registry, and each instance holds its own JDBC template and its own
 * query formats, built once from runtime configuration in the constructor.
 */
package com.alvilin.server.ejb.runtime;

import com.ibm.bpm.fds.common.DeploymentService;
import com.ibm.bpm.fds.common.DeploymentServiceFactory;
import com.ibm.bpm.fds.common.JobStatus;
import com.ibm.bpm.fds.common.ProcessApp;
import com.lombardi.langutil.collections.CollectionsFactory;
import com.lombardi.langutil.collections.Pair;
import com.lombardi.langutil.templates.UnaryFunction;
import com.lombardi.langutil.templates.UnaryPredicate;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.message.DefaultMessageRoutingCache;
import com.alvilin.bpd.runtime.engine.message.MessageRoutingCache;
import com.alvilin.client.LocaleUtils;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.EnvironmentServicesDelegate;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.common.TWEpvTreeElement;
import com.alvilin.client.delegate.common.TWReportTreeElement;
import com.alvilin.client.delegate.common.TWSLATreeElement;
import com.alvilin.client.delegate.common.TWScoreboardTreeElement;
import com.alvilin.client.delegate.common.TWTreeBPDElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.delegate.common.UCATreeElement;
import com.alvilin.client.persistence.AdminEPV;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableFactory;
import com.alvilin.client.persistence.EnvironmentVariableSet;
import com.alvilin.client.persistence.EnvironmentVariableSetFactory;
import com.alvilin.client.persistence.EnvironmentVariableValue;
import com.alvilin.client.persistence.EnvironmentVariableValueFactory;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.EpvVarValueFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.Installation;
import com.alvilin.client.persistence.InstallationFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.ScoreboardReportLink;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegateFactory;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.core.Registry;
import com.alvilin.core.TeamWorksCallable;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.TeamWorksRunnable;
import com.alvilin.core.TeamWorksRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserLocalePreferences;
import com.alvilin.core.UserPreference;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.WSHelper;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.RepositoryConfig;
import com.alvilin.core.config.server.RuntimeConfig;
import com.alvilin.core.deployment.InstallmentStateMachine;
import com.alvilin.core.routing.Address;
import com.alvilin.core.util.NameCollisionResolver;
import com.alvilin.data.ExposedItem;
import com.alvilin.data.InstalledSnapshot;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.data.ParticipantGroup;
import com.alvilin.data.SyncSnapshotPreview;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.calendar.MultiCalendarUtils;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.Messages;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.server.ejb.persistence.dao.FavoriteDAO;
import com.alvilin.server.ejb.persistence.dao.InstallationDAO;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;
import com.alvilin.server.ejb.persistence.dao.TimeSchedulePeriodDAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerInterface;
import com.alvilin.server.eventmgr.UCASchedulerHelper;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.WLELoggerUtils;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Handle;
import javax.rmi.PortableRemoteObject;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * Basic implementations of the Runtime Services.
 *
 */
@CoreBean (ejbImplClassName="com.alvilin.server.ejb.runtime.RuntimeServicesBean")
public class RuntimeServicesCore implements RuntimeServicesDelegate
{
    // The second argument names the resource bundle, so message keys logged below, such as
    // "SERVER_FAILED_CREATE_FAVORITE", are looked up in that bundle.
    private static Logger logger = Logger.getLogger(WLELoggerConstants.WLE_LOGGER, "WLEPIIMessages");
    // Passed to logp so FINE traces name this class as their source.
    private static final String CLASS_NAME = RuntimeServicesCore.class.getName();
    // Runs the raw queries for installed snapshots, exposed items, favorite flags and BPD instance
    // lists; taken from the Registry in the constructor.
    private final SimpleJdbcTemplate jdbc;
    private final RuntimeConfig runtimeConfig;
    // Holds {0} for the extra WHERE fragment and {1} for the ORDER BY text, as
    // getInstalledSnapshots fills them; the SQL text itself comes from configuration.
    private final MessageFormat findInstalledSnapshotsQueryFormat;
    // Holds four placeholders as getSpecificInstalledSnapshot fills them: {0} snapshot UUID, {1}
    // WHERE fragment, {2} ORDER BY text, {3} tip flag as a character.
    private final MessageFormat findSpecificInstalledSnapshotQueryFormat;
    // Filled like the installed-snapshots format: {0} WHERE fragment (always empty here) and {1}
    // ORDER BY text.
    private final MessageFormat findBranchTipQueryFormat;
    // Supplies the query that selects BPD instances of a deployed snapshot, shared by migrate,
    // deleteInstance and getInstanceRunningInSnapshot.
    private final RepositoryConfig repositoryConfig;

    // Returns the project dependencies of a snapshot context; executeInstallationServiceHelper
    // walks them so dependencies are installed before the snapshot that needs them.
    private static final ContextDependenciesLookup contextDependenciesLookup =
        (ContextDependenciesLookup) Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP);

    // Shared by migrateInstances, changeInstallationStatus and getInstallationStatus; favorite
    // methods declare a local variable with the same name that hides this field inside them.
    private final static InstallationDAO dao = (InstallationDAO) Registry.getInstance().getObject(PsRegistryConstants.DAO_INSTALLATION);

    /**
     * Constructor.
     */
    public RuntimeServicesCore()
    {
        // Everything is read once here, so configuration or Registry changes made after
        // construction are not seen by this instance.
        jdbc = (SimpleJdbcTemplate) Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);

        runtimeConfig = TWConfiguration.getInstance().getServer().getRuntime();
        // Each configured SQL string becomes a MessageFormat so later calls only splice clause
        // text in by index.
        findInstalledSnapshotsQueryFormat = new MessageFormat(runtimeConfig.getFindInstalledSnapshotsQuery());
        findSpecificInstalledSnapshotQueryFormat = new MessageFormat(runtimeConfig.getFindSpecificInstalledSnapshotQuery());
        findBranchTipQueryFormat = new MessageFormat(runtimeConfig.getFindBranchTipQuery());
        repositoryConfig = TWConfiguration.getInstance().getServer().getRepository();

    }

    /**
     * @see RuntimeServicesDelegate#getTestingVersioningContext()
     */
    @TransactionType (propagation = Propagation.SUPPORTS)
    public VersioningContext getTestingVersioningContext() throws TeamWorksException {
        ThunderdomeMarker.todoNeedsIssue("When legacy tests will be migrated to Thunderdome this needs to be removed.");
        // Delegates to getVersioningContextByName, so it behaves exactly like a lookup of the
        // project with short name "test", including any exception that lookup raises.
        final String shortName = "test";
        return getVersioningContextByName(shortName);
    }

    @TransactionType (propagation = Propagation.SUPPORTS)
    public VersioningContext getLegacyPortalVersioningContext() throws TeamWorksException
    {
        // Same lookup as getVersioningContextByName with the fixed short name "TWP"; no fallback
        // if the project is absent.
        final String shortName = "TWP";
        return getVersioningContextByName(shortName);
    }

    @TransactionType (propagation = Propagation.SUPPORTS)
    public VersioningContext getLegacyAdhocVersioningContext() throws TeamWorksException
    {
        // Returns null when no "ADHOC" project can be found.
        final String shortName = "ADHOC";
        VersioningContext versioningContext;
        try
        {
            versioningContext = getVersioningContextByName(shortName);
        }
        catch (TeamWorksException twe)
        {
            // Every TeamWorksException from the lookup, not only a missing project, ends up as
            // null, so callers must null-check rather than catch.
            versioningContext = null;
        }
        return versioningContext;
    }

    @TransactionType (propagation = Propagation.SUPPORTS)
    public VersioningContext getVersioningContextByName(String shortName) throws TeamWorksException
    {
        // Goes straight to SnapshotFactory on each call; nothing is cached in this class.
        return SnapshotFactory.getInstance().findVCInProject(shortName);
    }

    @TransactionType (propagation = Propagation.SUPPORTS)
    public VersioningContext getLegacyDefaultVersioningContext() throws TeamWorksException
    {
        // Uses the configured default project, its "Main" branch and the snapshot marked as default
        // there; if no snapshot is marked as default, the last snapshot of the branch is used.
        String defaultProjectAcronym = TWConfiguration.getInstance().getCommon().getTeamworks6Compatibility().getDefaultProcessAppShortName();
        // The short name comes from the compatibility section of the common configuration; a null
        // result is turned into an exception naming it.
        Project defaultProject = ProjectFactory.getInstance().findByShortName(defaultProjectAcronym);
        if (defaultProject == null)
        {
            throw new TeamWorksException("No project found with Acronym: " + defaultProjectAcronym);
        }

        List<Branch> branches = BranchFactory.getInstance().findByProject(defaultProject.getId());
        Branch defaultBranch = null;
        // The first branch whose name equals "Main" exactly (case-sensitive) wins; later branches
        // with the same name are ignored.
        for (Branch branch : branches)
        {
            if ("Main".equals(branch.getName()))
            {
                defaultBranch = branch;
                break;
            }
        }
        if (defaultBranch == null)
        {
            throw new TeamWorksException("No default branch found for project with Acronym: " + defaultProjectAcronym);
        }

        // The list order from findByBranch decides the fallback below; with an empty list,
        // get(size() - 1) becomes get(-1) and throws IndexOutOfBoundsException rather than a
        // TeamWorksException.
        List<Snapshot> snapshots = SnapshotFactory.getInstance().findByBranch(defaultBranch.getId());
        Snapshot defaultSnapshot = null;
        for (Snapshot snapshot : snapshots)
        {
            // The first snapshot flagged default wins; any later default flag on the same branch
            // is ignored.
            if (snapshot.getIsDefault())
            {
                defaultSnapshot = snapshot;
                break;
            }
        }
        if (defaultSnapshot == null)
        {
            defaultSnapshot = snapshots.get(snapshots.size() - 1);
        }

        // The result is pinned to that snapshot, not to the tip of the Main branch.
        return VersioningContext.forSnapshot(defaultSnapshot.getId());
    }

    /**
     * @see RuntimeServicesDelegate#getActiveFavoriteOfServiceExposeType
     */
    @TransactionType (propagation = Propagation.SUPPORTS)
    public List<Favorite> getActiveFavoriteOfServiceExposeType(final TWProcess.ExposedType exposedType) throws TeamWorksException {
        // The current user comes from the security delegate with a null argument; the rest is the
        // userId overload.
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        return getActiveFavoriteOfServiceExposeType(exposedType, userId);
    }

    @TransactionType (propagation = Propagation.SUPPORTS)
    public List<Favorite> getFavoriteOfServiceExposeType(TWProcess.ExposedType exposedType)
        throws TeamWorksException
    {
        // Same current-user lookup as above, then the non-active overload.
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        return getFavoriteOfServiceExposeType(exposedType, userId);
    }

    /**
     * @see RuntimeServicesDelegate#getActiveFavoriteOfServiceExposeType
     */
    @TransactionType (propagation = Propagation.SUPPORTS)
    public List<Favorite> getActiveFavoriteOfServiceExposeType(final TWProcess.ExposedType exposedType, ID<POType.User> userId) throws TeamWorksException {
        // A fresh FavoriteDAO is pulled from the Registry on each call; this local hides the
        // static InstallationDAO field of the same name.
        FavoriteDAO dao = (FavoriteDAO) Registry.getInstance().getObject(PsRegistryConstants.DAO_FAVORITE);
        // The predicate built from exposedType selects services of that exposure kind; the third
        // argument is true in every "Active" method here and false in the plain variant.
        return dao.findFavoritesExposedToUser(userId, new ExposedServiceUnaryPredicate(exposedType),  true);
    }

    @TransactionType (propagation = Propagation.SUPPORTS)
    public List<Favorite> getFavoriteOfServiceExposeType(TWProcess.ExposedType exposedType, ID<POType.User> userId)
        throws TeamWorksException
    {
        FavoriteDAO dao = (FavoriteDAO) Registry.getInstance().getObject(PsRegistryConstants.DAO_FAVORITE);
        // Same DAO call as the active variant except the trailing false.
        return dao.findFavoritesExposedToUser(userId, new ExposedServiceUnaryPredicate(exposedType),  false);
    }

    /**
     * This is a convenience method that acts the same as
     * getFavoritesWithFilter(UnaryPredicate, ID)
     * with the currently authenticated user as the user id.
     *
     * @param filter A unary predicate that is used to match POs
     * @return a List (java.util.List) of Favorite objects.
     * @throws TeamWorksException
     */
    @TransactionType (propagation = Propagation.SUPPORTS)
    public List<Favorite> getFavoritesWithFilter(UnaryPredicate<Favorite> filter) throws TeamWorksException {
        // Only resolves the current user; filtering happens in the two-argument overload.
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        return getFavoritesWithFilter(filter, userId);
    }

    /**
     * This is a convenience method that acts the same as
     * getActiveFavoritesWithFilter(UnaryPredicate, ID)
     * with the currently authenticated user as the user id, only returning active
     * favorites.
     *
     * @param filter A unary predicate that is used to match POs
     * @return a List (java.util.List) of active Favorite objects.
     * @throws TeamWorksException
     */
    @TransactionType (propagation = Propagation.SUPPORTS)
    public List<Favorite> getActiveFavoritesWithFilter(UnaryPredicate<Favorite> filter) throws TeamWorksException {
        // Only resolves the current user; the active-only flag is applied in the two-argument
        // overload.
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        return getActiveFavoritesWithFilter(filter, userId);
    }

    /**
     * Returns the active favorites exposed to the given user that match the filter.
     *
     * @param filter A unary predicate that is used to match POs
     * @param userId the user the favorites are exposed to
     * @return a List (java.util.List) of active Favorite objects.
     * @throws TeamWorksException
     */
    @TransactionType (propagation = Propagation.SUPPORTS)
    public List<Favorite> getActiveFavoritesWithFilter(UnaryPredicate<Favorite> filter, ID<POType.User> userId) throws TeamWorksException {
        FavoriteDAO dao = (FavoriteDAO) Registry.getInstance().getObject(PsRegistryConstants.DAO_FAVORITE);
        // Passes true, the same flag every active-only method here uses.
        return dao.findFavoritesExposedToUser(userId, filter, true);
    }

    /**
     * Returns the favorites exposed to the given user that match the filter.
     *
     * @param filter A unary predicate that is used to match POs
     * @param userId the user the favorites are exposed to
     * @return a List (java.util.List) of Favorite objects.
     */
    @TransactionType (propagation = Propagation.SUPPORTS)
    public List<Favorite> getFavoritesWithFilter(UnaryPredicate<Favorite> filter, ID<POType.User> userId) throws TeamWorksException {
        FavoriteDAO dao = (FavoriteDAO) Registry.getInstance().getObject(PsRegistryConstants.DAO_FAVORITE);
        // Uses the two-argument DAO overload, which takes no active flag at all.
        return dao.findFavoritesExposedToUser(userId, filter);
    }

    /**
     * @see RuntimeServicesDelegate#itemIsExposedToUser
     */
    @TransactionType (propagation = Propagation.SUPPORTS)
    public boolean itemIsExposedToUser(final Reference<?> itemRef, ID<POType.User> userId, final VersioningContext context) throws TeamWorksException {
        List<Favorite> favorites = getFavoritesWithFilter(new UnaryPredicate<Favorite>() {
            public boolean execute(Favorite fave) {
                // A tip context only matches tip favorites on the same branch; a snapshot context
                // only matches non-tip favorites of that snapshot; both also need the same item
                // reference and an enabled favorite.
                if (context.isTip()) {
                    ID<POType.Branch> branchId = context.getBranchId();
                    return fave.getTip() && branchId.equals(fave.getBranchId()) &&
                        itemRef.equals(fave.getItemRef()) && fave.getEnabled();
                } else {
                    // In a snapshot context the branch is not compared, only the snapshot id.
                    ID<POType.Snapshot> snapshotId = context.getSnapshotId();
                    return !fave.getTip() && snapshotId.equals(fave.getSnapshotId()) &&
                        itemRef.equals(fave.getItemRef()) && fave.getEnabled();
                }
            }
        }, userId);
        // Only emptiness of the filtered list matters; one enabled matching favorite is enough to
        // report the item as exposed.
        return favorites.size() > 0;
    }

    /**
     * @see RuntimeServicesDelegate#expose
     */
    @TransactionType (propagation = Propagation.REQUIRED)
    public void expose(VersioningContext context) throws TeamWorksException {
        ThunderdomeMarker.todo("THU-4420");
        // Pins a tip context to a snapshot; the snapshot id read below, and every favorite created
        // here, rely on this conversion.
        context = VersioningContext.toSnapshot(context);

        final Snapshot sn = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId(), false);
        Date d = new Date(System.currentTimeMillis());
        // An unnamed snapshot is named by today's date in java.sql.Date form (yyyy-mm-dd); the
        // name only feeds report favorite names in exposeScoreboardReports.
        final String snapshotName = (sn.getName() == null) ? d.toString(): sn.getName();
        final ID<POType.Branch> branchId = context.getBranchId();
        final ID<POType.Snapshot> snapshotId = context.getSnapshotId();
        // One effective timestamp is shared by every favorite created in this call, so all of them
        // carry the same effective date.
        final Timestamp effDate = new Timestamp(System.currentTimeMillis());

        // Collects new snapshot favorites, new tip favorites and the reused tip favorites; all of
        // them are saved together at the end.
        final List<Favorite> favorites = CollectionsFactory.newArrayList();

        // Existing tip favorites of the branch serve two purposes: their item refs stop a second
        // tip favorite for the same item, and they are revalidated and reused after the visit.
        final List<Favorite> tipFavorites = FavoriteFactory.getInstance().findByTip(true, branchId);
        // Create a set of POs that are already exposed in the tip.
        final List<Reference<?>> tipReferenceList = CollectionsFactory.transformCollection(tipFavorites,
            new UnaryFunction<Favorite, Reference<?>, TeamWorksRuntimeException>()
            {
                public Reference<?> execute(Favorite favorite)
                {
                    return favorite.getItemRef();
                }
            });

        // Read once for the snapshot update at the end; createFavorite asks the environment again
        // for each favorite it builds.
        final boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();
        // Visits the snapshot context and its dependency contexts breadth-first; the
        // DependencyPath handed to each call lets references built inside point into the right
        // dependency.
        ReferenceHelper.breadthFirstVisit(context, new ReferenceHelper.ContextPredicate()
        {
            public boolean visit(final DependencyPath path, VersioningContext context)
            {
                // Tree elements come from the lookup keyed by (context, type); a BPD can carry up
                // to three exposures and each one yields its own favorite pair.
                Collection<TWTreeElement> bpdElements = getContextAndTypeTreeElementsLookup().lookup(Pair.create(context, POType.BPD)).values();
                for (TWTreeElement element : bpdElements) {
                    TWTreeBPDElement bpdElement = (TWTreeBPDElement)element;
                    if (bpdElement.getExposedParticipantRef() != null) {
                        // The pair holds the snapshot favorite first and the tip favorite second;
                        // either may be null when creation failed or no tip favorite was needed.
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, bpdElement, bpdElement.getExposedParticipantRef());
                        if (pair.getFirst() != null) {
                            // The exposure kind is stored as its database value so the favorite
                            // records why the BPD is exposed, here as a startable process.
                            pair.getFirst().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.STARTABLE_PROCESS.getDbValue());
                            // Caching the element's version id ties the favorite to the exact BPD
                            // version that was exposed.
                            pair.getFirst().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                        if (pair.getSecond() != null) {
                            pair.getSecond().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.STARTABLE_PROCESS.getDbValue());
                            pair.getSecond().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                    }
                    if (bpdElement.getExposedBusinessDataParticipantRef() != null) {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, bpdElement, bpdElement.getExposedBusinessDataParticipantRef());
                        if (pair.getFirst() != null) {
                            // Same pattern, tagged as business-data exposure and resolved against
                            // the business-data participant.
                            pair.getFirst().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.BUSINESSDATA_PROCESS.getDbValue());
                            pair.getFirst().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                        if (pair.getSecond() != null) {
                            pair.getSecond().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.BUSINESSDATA_PROCESS.getDbValue());
                            pair.getSecond().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                    }
                    if (bpdElement.getExposedPerformanceMetricParticipantRef() != null) {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, bpdElement, bpdElement.getExposedPerformanceMetricParticipantRef());
                        if (pair.getFirst() != null) {
                            // Same pattern, tagged as a performance-metric exposure.
                            pair.getFirst().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.EXPOSE_PERF_METRIC.getDbValue());
                            pair.getFirst().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                        if (pair.getSecond() != null) {
                            pair.getSecond().setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.EXPOSE_PERF_METRIC.getDbValue());
                            pair.getSecond().setCachedBpdVersionId(bpdElement.getVersionId());
                        }
                    }
                }

                // Services copy their own exposed type onto both favorites instead of a BPD
                // exposure constant.
                Collection<TWTreeElement> serviceElements = getContextAndTypeTreeElementsLookup().lookup(Pair.create(context, POType.TWProcess)).values();
                for (TWTreeElement element : serviceElements) {
                    TWTreeProcessElement processElement = (TWTreeProcessElement)element;
                    if (processElement.getExposedParticipantRef() != null) {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, processElement, processElement.getExposedParticipantRef());
                        if (pair.getFirst() != null) {
                            pair.getFirst().setExposedServiceType(processElement.getExposedType());
                            pair.getFirst().setCachedProcessVersionId(processElement.getVersionId());
                        }
                        if (pair.getSecond() != null) {
                            pair.getSecond().setExposedServiceType(processElement.getExposedType());
                            pair.getSecond().setCachedProcessVersionId(processElement.getVersionId());
                        }
                    }
                }

                // For scoreboards, reports, EPVs, UCAs, web services and SLAs only the snapshot
                // favorite (first) gets a cached version id; a tip favorite is still created and
                // saved without one.
                Collection<TWTreeElement> scbdElements = getContextAndTypeTreeElementsLookup().lookup(Pair.create(context, POType.Scoreboard)).values();
                for (TWTreeElement element : scbdElements) {
                    TWScoreboardTreeElement scoreboardElement = (TWScoreboardTreeElement)element;
                    if (scoreboardElement.getExposedParticipantRef() != null) {
                        Pair<Favorite, Favorite> fav = createFavorite(path, context, scoreboardElement, scoreboardElement.getExposedParticipantRef());
                        if (fav.getFirst() != null) {
                            fav.getFirst().setCachedScbdVersionId(scoreboardElement.getVersionId());
                        }
                    }
                }

                Collection<TWTreeElement> reportElements = getContextAndTypeTreeElementsLookup().lookup(Pair.create(context, POType.Report)).values();
                for (TWTreeElement element : reportElements) {
                    TWReportTreeElement reportElement = (TWReportTreeElement)element;
                    if (reportElement.getExposedParticipantRef() != null) {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, reportElement, reportElement.getExposedParticipantRef());
                        if (pair.getFirst() != null) {
                            pair.getFirst().setCachedReportVersionId(reportElement.getVersionId());
                        }
                    }
                }

                Collection<TWTreeElement> epvElements = getContextAndTypeTreeElementsLookup().lookup(Pair.create(context, POType.Epv)).values();
                for (TWTreeElement element : epvElements) {
                    TWEpvTreeElement epvElement = (TWEpvTreeElement)element;
                    if (epvElement.getExposedParticipantRef() != null) {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, epvElement, epvElement.getExposedParticipantRef());
                        if (pair.getFirst() != null) {
                            pair.getFirst().setCachedEpvVersionId(epvElement.getVersionId());
                        }
                    }
                }

                // UCAs are exposed only when enabled, and without a participant.
                Collection<TWTreeElement> ucaElements = getContextAndTypeTreeElementsLookup().lookup(Pair.create(context, POType.UCA)).values();
                for (TWTreeElement element : ucaElements) {
                    UCATreeElement ucaElement = (UCATreeElement)element;
                    if (ucaElement.isEnabled()) {
                        // The participant ref doesn't matter for UCA.
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, ucaElement);
                        if (pair.getFirst() != null) {
                            pair.getFirst().setCachedUcaVersionId(ucaElement.getVersionId());
                        }
                    }
                }

                // Every web service of the context gets a favorite; there is no enabled or
                // participant condition.
                Collection<TWTreeElement> wsElements = getContextAndTypeTreeElementsLookup().lookup(Pair.create(context, POType.WebService)).values();
                for (TWTreeElement<POType.WebService> wsElement : wsElements) {
                    // The participant ref doesn't matter for Web Services
                    Pair<Favorite, Favorite> pair = createFavorite(path, context, wsElement);
                    if (pair.getFirst() != null) {
                        pair.getFirst().setCachedWsVersionId(wsElement.getVersionId());
                    }
                }

                Collection<TWTreeElement> slaElements = getContextAndTypeTreeElementsLookup().lookup(Pair.create(context, POType.SLA)).values();
                for (TWTreeElement element : slaElements) {
                    TWSLATreeElement slaElement = (TWSLATreeElement) element;
                    // SLAs use their plain participant ref rather than an exposed-participant ref.
                    if(slaElement.getParticipantRef() != null) {
                        Pair<Favorite, Favorite> pair = createFavorite(path, context, slaElement, slaElement.getParticipantRef());
                        if (pair.getFirst() != null) {
                            pair.getFirst().setCachedSlaVersionId(slaElement.getVersionId());
                        }
                    }
                }

                return false;
            }

            // Passes a null participant, which the check in the main overload only allows for UCA
            // and WebService elements.
            private Pair<Favorite, Favorite> createFavorite(final DependencyPath path,
                                          VersioningContext context, UCATreeElement element) {
                return createFavorite(path, context, element, null);
            }

            private Pair<Favorite, Favorite> createFavorite(final DependencyPath path,
                                          VersioningContext context, TWTreeElement<POType.WebService> element) {
                return createFavorite(path, context, element, null);
            }

            private Pair<Favorite, Favorite> createFavorite(final DependencyPath path,
                                          VersioningContext context, TWTreeElement element,
                                          Reference<POType.Participant> participantRef) {
                Favorite fav = null;
                POType type = element.getElementType();
                // For example, a Report element reaching here with a null participant throws
                // TeamWorksRuntimeException; it is not caught below, so it ends the visit and the
                // whole expose call.
                if (type != POType.UCA && type != POType.WebService && participantRef == null) {
                    throw new TeamWorksRuntimeException("Participant is required for non-UCA/WS Favorite");
                }
                // The same path-qualified reference is stored on both favorites and is what
                // tipReferenceList is compared against.
                Reference<?> itemRef = new Reference(path, element.getId());
                Favorite favTip = null;
                try {
                    boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();
                    // A tip favorite is made only on a repository server and only for items not
                    // yet exposed on the tip, so exposing a second snapshot of the same branch
                    // reuses the existing tip favorite instead of adding another.
                    if(isRepository && !tipReferenceList.contains(itemRef))
                    {
                        // The tip favorite's group is resolved against the branch tip, so the
                        // participant definition at the tip decides its group.
                        VersioningContext branchTipContext = VersioningContext.forTipOfBranch(context.getBranchId());
                        favTip = FavoriteFactory.getInstance().create();
                        ID<POType.UserGroup> groupId = null;
                        if (participantRef != null) {
                            groupId = resolveToGroup(branchTipContext, participantRef);
                        }
                        favTip.setName(element.getName());
                        favTip.setBranchId(branchId);
                        // The tip favorite also records the snapshot it was created from.
                        favTip.setSnapshotId(snapshotId);
                        favTip.setGroupId(groupId);
                        favTip.setEffectiveDate(effDate);
                        favTip.setItem(itemRef);
                        favTip.setTip(true);
                        favTip.setEnabled(true);

                        // Added only after every setter ran; a failure in resolveToGroup skips it
                        // entirely.
                        favorites.add(favTip);
                    }
                }
                catch(TeamWorksException se)
                {
                    WLELoggerUtils.logError(logger, "SERVER_FAILED_CREATE_FAVORITE", new Object[] { element }, se);
                    // The failure is logged and the tip favorite dropped; the snapshot favorite
                    // below is still attempted.
                    favTip = null;
                }

                try {
                    fav = FavoriteFactory.getInstance().create();
                    ID<POType.UserGroup> groupId = null;
                    if (participantRef != null) {
                        // The snapshot favorite's group is resolved in the visited context, which
                        // can differ from the tip resolution above.
                        groupId = resolveToGroup(context, participantRef);
                    }
                    fav.setName(element.getName());
                    fav.setBranchId(branchId);
                    fav.setSnapshotId(snapshotId);
                    fav.setGroupId(groupId);
                    fav.setEffectiveDate(effDate);
                    fav.setItem(itemRef);
                    // No setTip call here, so the tip flag keeps whatever FavoriteFactory.create
                    // gives.
                    fav.setEnabled(true);

                    favorites.add(fav);
                } catch (TeamWorksException te) {
                    WLELoggerUtils.logError(logger, "SERVER_FAILED_CREATE_FAVORITE", new Object[] { element }, te);
                    fav = null;
                }

                // Returned as (snapshot favorite, tip favorite); callers null-check each side.
                return Pair.create(fav, favTip);
            }

            // Builds one favorite per report linked from the scoreboard, all sharing the
            // scoreboard participant's group and named "<report name>_<snapshot name>".
            private void exposeScoreboardReports(final DependencyPath path, VersioningContext context, TWScoreboardTreeElement scoreboardElement)
            {
                try
                {
                    // The element id is local to its context, so it is prefixed with the visit
                    // path before lookup.
                    Reference<POType.Scoreboard> scoreboardRef = Reference.prepend(path, Reference.getLocalReference(scoreboardElement.getId()));
                    Scoreboard scoreboard = ScoreboardFactory.getInstance().findByPrimaryKey(context, scoreboardRef);

                    // The scoreboard's participant ref is relative to the scoreboard, so it gets
                    // the scoreboard's dependency path prepended before resolution.
                    ID<POType.UserGroup> groupId = resolveToGroup(context, Reference.prepend(scoreboardRef.getDependencyPath(), scoreboard.getParticipantRef()));
                    for(ScoreboardReportLink link : scoreboard.getScoreboardReportLinks())
                    {
                        // Report refs in the links are also relative to the scoreboard and get the
                        // same prefix for the lookup.
                        Reference<POType.Report> reportRef = Reference.prepend(scoreboardRef.getDependencyPath(), link.getReportRef());
                        Report rep = ReportFactory.getInstance().findByPrimaryKey(context, reportRef);
                        Favorite fav = FavoriteFactory.getInstance().create();
                        fav.setName(rep.getName() + "_" + snapshotName);
                        fav.setSnapshotId(snapshotId);
                        fav.setGroupId(groupId);
                        fav.setEffectiveDate(effDate);
                        fav.setItem(link.getReportRef());
                        fav.setCachedReportVersionId(rep.getVersionId());
                        favorites.add(fav);
                    }
                }
                catch(TeamWorksException e)
                {
                    // Any failure stops the remaining links of this scoreboard; report favorites
                    // already added to the list stay and are saved.
                    logger.log(Level.SEVERE, "SERVER_EXCEPTION_OCCURED_DURING_EXPOSING_REPORTS_FOR_SCOREBOARD", new Object[] { scoreboardElement });
                }
            }
        });

        // Reuse the old Favorite POs if possible.
        for (Favorite favorite : tipFavorites) {
            // Tip favorites whose item no longer resolves to a versioned PO in this snapshot are
            // removed; the rest are repointed at the new snapshot and saved with the others.
            if (!isFavoriteValid(context, favorite))
            {
                FavoriteFactory.getInstance().remove(favorite);
            } else {
                favorite.setSnapshotId(snapshotId);
                favorites.add(favorite);
            }
        }

        // Only on a repository server does exposing also mark the snapshot installed.
        if (isRepository)
        {
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId(), false);
            snapshot.setIsInstalled(true);
            SnapshotFactory.getInstance().save(snapshot);
        }
        // One bulk save for all favorites gathered in this call.
        FavoriteFactory.getInstance().save(favorites);
    }

	/**
	 * Simple method to check if the given favorite refers to a valid PO mapped to a snapshot in the given
	 * versioning context.
	 */
	private boolean isFavoriteValid(VersioningContext context, final Favorite favorite)
                    throws TeamWorksException
    {
        // resolveQuietly is used so an unresolvable reference yields null, which counts as
        // invalid, instead of raising.
        final ResolvedID resolvedID = Reference.resolveQuietly(context, favorite.getItemRef());
        if (null != resolvedID)
        {
            // The version summary is read inside readAccess for the resolved context, so the
            // thread snapshot context used by the callable belongs to that context; a null summary
            // means no version of the PO exists there.
            POVersionSummary summary = VersionedAccess.get().readAccess(resolvedID.getVersioningContext(),
                            new TeamWorksCallable<POVersionSummary, TeamWorksException>()
                                        {
                                        public POVersionSummary call() throws TeamWorksException
                                        {
                                            return VersionedAccess.get().getThreadSnapshotContext().getPOVersionSummary(resolvedID.getId());
                                        }
                                        });
            if (null == summary)
            {
                return false;
            }
            else
                return true;
        }
        else
            return false;

    }

	// Only participants that resolve to a group address can be exposed to; the group is fetched or
	// created by the address name, and any other address throws, which createFavorite logs before
	// dropping that favorite.
	private ID<POType.UserGroup> resolveToGroup(VersioningContext rootVersioningContext, Reference<POType.Participant> participantRef) throws TeamWorksException {
        Address address = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(rootVersioningContext, participantRef);
        if (address.isToGroup()) {
            return GroupCore.getOrCreateGroup(address.getName()).getId();
        } else {
            throw new TeamWorksException("Can only expose items to participant groups are defined as having members");
        }
    }

    /**
     * @see RuntimeServicesDelegate#getInstalledSnapshots
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<InstalledSnapshot> getInstalledSnapshots(SortedFilter sorter, final boolean includedBranchTip) throws TeamWorksException
    {
        // Filled by both extractors in turn, so tip rows (when requested) come before snapshot
        // rows.
        final List<InstalledSnapshot> installedSnapshots = new ArrayList<InstalledSnapshot>();
        final int WHERE_CLAUSE_INDEX = 0;
        final int ORDER_BY_CLAUSE_INDEX = 1;
        // The same args array serves both queries; each query overwrites both slots before
        // formatting.
        Object[] args = new Object[2];

        if(includedBranchTip)
        {
            // Tip rows have no filter and are ordered by project then branch name.
            args[ORDER_BY_CLAUSE_INDEX] = "projectName ASC, branchName ASC";
            args[WHERE_CLAUSE_INDEX] = "";
            String branchTipQuery = findBranchTipQueryFormat.format(args);
            // No bind parameters: all variable SQL is spliced into the text by MessageFormat.
            jdbc.getJdbcOperations().query(branchTipQuery, new Object[0], new ResultSetExtractor()
            {
                public Object extractData(ResultSet rs) throws SQLException, DataAccessException
                {
                    while (rs.next())
                    {
                        InstalledSnapshot result = new InstalledSnapshot();
                        // Tip rows carry project and branch data only; snapshot id, name, flags
                        // and instance counts stay unset.
                        result.setTip(true);
                        result.setProjectName(rs.getString("projectName"));
                        result.setProjectShortName(rs.getString("projectShortName"));
                        result.setBranchName(rs.getString("branchName"));
                        result.setBranchID(ID.get(POType.Branch, rs.getString("branchID")));
                        result.setProjectID(ID.get(POType.Project, rs.getString("projectID")));

                        installedSnapshots.add(result);
                    }
                    return null;
                }
            });
        }

        // Active and Default add a filter on the snaps alias; every other filter type adds
        // nothing.
        switch(sorter.getFilterType())
        {
            case Active:
                args[WHERE_CLAUSE_INDEX] = "and snaps.is_active='T'";
                break;
            case Default:
                args[WHERE_CLAUSE_INDEX] = "and snaps.is_default='T'";
                break;
            default:
                args[WHERE_CLAUSE_INDEX] = "";
                break;
        }
        if(sorter.getSortType().equals(SortedFilter.SortType.Date))
        {
            // Date sorting lists the newest deployment first, then breaks ties by project and
            // snapshot name.
            args[ORDER_BY_CLAUSE_INDEX] = "snapshotDeployedOn DESC, projectName ASC, snapshotName ASC";
        }
        else
        {
            args[ORDER_BY_CLAUSE_INDEX] = "projectName ASC, snapshotName ASC";
        }
        String query = findInstalledSnapshotsQueryFormat.format(args);

        jdbc.getJdbcOperations().query(query, new Object[0], new ResultSetExtractor()
        {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException
            {
                while (rs.next())
                {
                    InstalledSnapshot result = new InstalledSnapshot();
                    result.setProjectName(rs.getString("projectName"));
                    result.setProjectShortName(rs.getString("projectShortName"));
                    result.setSnapshotID(ID.get(POType.Snapshot, rs.getString("snapshotID")));
                    result.setBranchID(ID.get(POType.Branch, rs.getString("branchID")));
                    result.setBranchName(rs.getString("branchName"));
                    result.setTip(false);
                    String ssName = rs.getString("snapshotName");
                    // A null snapshot name is shown as "[Unnamed Snapshot]".
                    result.setSnapshotName(ssName != null ? ssName : "[Unnamed Snapshot]");
                    // The flag columns hold character values that DAOHelper.charToBoolean turns
                    // into booleans.
                    result.setActive(DAOHelper.charToBoolean(rs.getString("isActive")));
                    result.setDefault(DAOHelper.charToBoolean(rs.getString("isDefault")));
                    result.setInstalled(DAOHelper.charToBoolean(rs.getString("isInstalled")));
                    result.setSnapshotDeployedOn(rs.getTimestamp("snapshotDeployedOn"));
                    result.setBPDName(rs.getString("bpdName"));
                    // ResultSet.getInt returns 0 for SQL NULL, so missing counts come through as
                    // 0.
                    result.setInstancesRunning(rs.getInt("instancesRunning"));
                    result.setInstancesFailed(rs.getInt("instancesFailed"));
                    result.setAllInstancesRunning(rs.getInt("allInstancesRunning"));
                    result.setProjectID(ID.get(POType.Project, rs.getString("projectID")));
                    installedSnapshots.add(result);
                }
                return null;
            }
        });


        return installedSnapshots != null ? installedSnapshots : Collections.<InstalledSnapshot>emptyList();
    }

    /**
     * @see RuntimeServicesDelegate#getSpecificInstalledSnapshot
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<InstalledSnapshot> getSpecificInstalledSnapshot(SortedFilter sorter, ID<POType.Snapshot> id, final boolean tip) throws TeamWorksException
    {
        // Same row mapping as getInstalledSnapshots, but for one snapshot id and without a tip
        // query.
        final List<InstalledSnapshot> installedSnapshots = new ArrayList<InstalledSnapshot>();
        final int ID_CLAUSE_INDEX = 0;
        final int WHERE_CLAUSE_INDEX = 1;
        final int ORDER_BY_CLAUSE_INDEX = 2;
        final int TIP = 3;
        Object[] args = new Object[4];
        // The id is spliced in as a UUID string, not bound as a parameter.
        args[ID_CLAUSE_INDEX] = ID.getUUID(id);
        switch(sorter.getFilterType())
        {
            case Active:
                args[WHERE_CLAUSE_INDEX] = "and snaps.is_active='T'";
                break;
            case Default:
                args[WHERE_CLAUSE_INDEX] = "and snaps.is_default='T'";
                break;
            default:
                args[WHERE_CLAUSE_INDEX] = "";
                break;
        }
        if(sorter.getSortType().equals(SortedFilter.SortType.Date))
        {
            args[ORDER_BY_CLAUSE_INDEX] = "snapshotDeployedOn DESC, projectName ASC, snapshotName ASC";
        }
        else
        {
            args[ORDER_BY_CLAUSE_INDEX] = "projectName ASC, snapshotName ASC";
        }
        // The tip flag is turned into its character form before it is spliced in at {3}.
        args[TIP] = DAOHelper.booleanToChar(tip);
        String query = findSpecificInstalledSnapshotQueryFormat.format(args);

            jdbc.getJdbcOperations().query(query, new Object[0], new ResultSetExtractor()
            {
                public Object extractData(ResultSet rs) throws SQLException, DataAccessException
                {
                    while(rs.next())
                    {
                        // Unlike getInstalledSnapshots, rows here set neither the branch name nor
                        // the tip flag.
                        InstalledSnapshot result = new InstalledSnapshot();
                        result.setProjectName(rs.getString("projectName"));
                        result.setProjectShortName(rs.getString("projectShortName"));
                        result.setSnapshotID(ID.get(POType.Snapshot, rs.getString("snapshotID")));
                        result.setBranchID(ID.get(POType.Branch, rs.getString("branchID")));
                        String ssName = rs.getString("snapshotName");
                        result.setSnapshotName(ssName != null ? ssName : "[Unnamed Snapshot]");
                        result.setActive(DAOHelper.charToBoolean(rs.getString("isActive")));
                        result.setDefault(DAOHelper.charToBoolean(rs.getString("isDefault")));
                        result.setInstalled(DAOHelper.charToBoolean(rs.getString("isInstalled")));
                        result.setSnapshotDeployedOn(rs.getTimestamp("snapshotDeployedOn"));
                        result.setBPDName(rs.getString("bpdName"));
                        result.setInstancesRunning(rs.getInt("instancesRunning"));
                        result.setInstancesFailed(rs.getInt("instancesFailed"));
                        result.setAllInstancesRunning(rs.getInt("allInstancesRunning"));
                        result.setProjectID(ID.get(POType.Project, rs.getString("projectID")));
                        installedSnapshots.add(result);
                    }
                    return null;
                }
            });


        return installedSnapshots != null ? installedSnapshots : Collections.<InstalledSnapshot>emptyList();
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void installSnapshot(VersioningContext context, List<MigrationInstruction>  migrationInstructions)
        throws TeamWorksException {
        // Installation always works on a snapshot, so a tip context is pinned first.
        context = VersioningContext.toSnapshot(context);

            try {
                // Runs installation services for the snapshot and its uninstalled dependencies;
                // the returned results are not used here.
                executeInstallationService(context);
            } catch (TeamWorksException e) {
                String msg = Messages.getMessage("server.ejb.runtime.deploy.executeInstallationServiceFailed", LocaleUtils.getCurrentUserLocale(), new Object[0]);
                logger.log(Level.SEVERE, "server.ejb.runtime.deploy.executeInstallationServiceFailed", e);
                // The caller gets the localized failure message plus the original message, and the
                // original exception stays attached as cause.
                throw new TeamWorksException(msg + " Details: " + e.getMessage(), e);
            }
    }

    @TransactionType(propagation = Propagation.REQUIRED)
	public void migrateGlobalData(VersioningContext context, List<MigrationInstruction>  migrationInstructions)
	        throws TeamWorksException
	{
	    // The begin/end pair around the work records migration time even when it throws.
	    final int period = ProcessServerInstrumentations.globalMigration.begin();
	    // The context is expected to be a snapshot context; its snapshot is the migration
	    // destination.
	    final ID<POType.Snapshot> destSnapshotId = context.getSnapshotId();
	
	    try
	    {
	        performGlobalMigration(destSnapshotId, migrationInstructions);
	    }
	    finally
	    {
	        ProcessServerInstrumentations.globalMigration.end(period);
	    }
    }

	@TransactionType(propagation = Propagation.NEVER)
	public void migrateInstances(final ID<POType.Snapshot> destSnapshotId, List<MigrationInstruction>  migrationInstructions)
	        throws TeamWorksException
	{
	    // Each instruction runs in its own REQUIRES_NEW transaction with a long timeout, so work
	    // committed for earlier instructions survives a later failure; the NEVER propagation keeps
	    // the loop itself outside any transaction.
	    final String METHOD_NAME = "migrateInstances";
	
	    final int period = ProcessServerInstrumentations.instanceMigration.begin();
	
	    try
	    {
	        for (final MigrationInstruction instruction : migrationInstructions)
	        {
	            ProgrammaticTransactionSupport.get().executeWithLongTimeout(Propagation.REQUIRES_NEW, new TeamWorksCallable<Void, TeamWorksException>()
	            {
	                public Void call() throws TeamWorksException
	                {
	                    // The Installation row of the destination is read through
	                    // acquireInstallationLock inside each new transaction.
	                    Installation installationState = dao.acquireInstallationLock(destSnapshotId);
	
	                    // For example, with three instructions the first sees GlobalAssetMigrated
	                    // and sets IncompleteInstancesMigrated, so the second and third still
	                    // pass; under any other status an instruction is skipped without error.
	                    if (InstallationStatus.GlobalAssetMigrated.equals(installationState.getInstallationStatus())
	                        || InstallationStatus.IncompleteInstancesMigrated.equals(installationState.getInstallationStatus()))
	                    {
	                        performInstancesRelatedAction(destSnapshotId, instruction, installationState);
	                        installationState.setStatus(InstallationStatus.IncompleteInstancesMigrated);
	
	                        InstallationFactory.getInstance().save(installationState);
	                    }
	                    return null;
	                }
	            });
	
	        }
	
	        // Reported after the loop even when every instruction was skipped by the status check.
	        InstallmentStateMachine.reportCompletedInstallation(VersioningContext.forSnapshot(destSnapshotId));
	    }
	    catch (Exception e)
	    {
	        // Any exception, including one from reporting completion, ends the loop and marks the
	        // installation as having instance-migration errors; it is logged only at FINE and not
	        // rethrown, so the caller returns normally.
	        InstallmentStateMachine.reportInstalledWithInstanceMigrationError(VersioningContext.forSnapshot(destSnapshotId));
	        logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Unexpected runtime exception. See exception for more details.  Message:" + e.toString());
	    }
	    finally
	    {
	        ProcessServerInstrumentations.instanceMigration.end(period);
	    }
	}

	private Set<ID<POType.Snapshot>> getMigratingSnapshotIds(List<MigrationInstruction> instructions)
	{
	    return getSnapshotIds(instructions, MigrationInstruction.Action.MIGRATE);
	}

    private Set<ID<POType.Snapshot>> getDeletingSnapshotIds(List<MigrationInstruction> instructions)
    {
        return getSnapshotIds(instructions, MigrationInstruction.Action.DELETE);
    }

    // Collects the snapshot ids of instructions with the given action; the set collapses
    // duplicates, and an instruction with a null action never matches.
    private Set<ID<POType.Snapshot>> getSnapshotIds(List<MigrationInstruction> instructions, MigrationInstruction.Action action)
    {
        Set<ID<POType.Snapshot>> migratingSnapshots = new HashSet<ID<POType.Snapshot>>();
        for (MigrationInstruction instruction : instructions)
        {
            if (action.equals(instruction.getAction()))
            {
                migratingSnapshots.add(instruction.getSnapshotId());
            }
        }
        return migratingSnapshots;
    }

    private void performGlobalMigration(ID<POType.Snapshot> destSnapshotId, List<MigrationInstruction> migrationInstructions) throws TeamWorksException
	{
	    // Data migrations use only migrating sources; deleting sources join later, and only for
	    // the snapshot flag update.
	    Set<ID<POType.Snapshot>> migratingSnapshotIds = getMigratingSnapshotIds(migrationInstructions);
        Set<ID<POType.Snapshot>> deletingSnapshotIds = getDeletingSnapshotIds(migrationInstructions);
	    // Runs in the install (deploy) mode, which merges EPV values by recency rather than
	    // replacing them.
	    performEPVValueMigration(destSnapshotId, migratingSnapshotIds, true);
	    // project vars migration
	    performEnvVarMigration(destSnapshotId, migratingSnapshotIds);
	    // participant & groups migration
	    performParticipantGroupMigration(destSnapshotId, migratingSnapshotIds);

        Set<ID<POType.Snapshot>> srcSnapshotIds = CollectionsFactory.newHashSet();
        srcSnapshotIds.addAll(migratingSnapshotIds);
        srcSnapshotIds.addAll(deletingSnapshotIds);
	    // Runs last so flags flip only after all data has been copied to the destination.
	    performSnapshotStateUpdate(destSnapshotId, srcSnapshotIds);
	}

    /**
     * @param destSnapshotId The 'destination' snapshot id.  Could be one of the migrating snapshot ids or some brand new id that we just created.
     * @param srcSnapshotIds all the snapshot ids that are either migrating or deleting.  These are all set inactive.
     * @throws TeamWorksException
     */
    private void performSnapshotStateUpdate(ID<POType.Snapshot> destSnapshotId, Set<ID<POType.Snapshot>> srcSnapshotIds) throws TeamWorksException
	{
	    // The destination is loaded once and changed across the loop; it is saved together with
	    // the sources.
	    Snapshot destSnapshot = SnapshotFactory.getInstance().findByPrimaryKey(destSnapshotId);
	    List<Snapshot> toBeSaved = CollectionsFactory.newArrayList(srcSnapshotIds.size() + 1);
	    boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();
	    Snapshot defaultSnapshot = null;
        List<Snapshot> srcSnapshots = new ArrayList<Snapshot>(srcSnapshotIds.size());

        for (ID<POType.Snapshot> srcSnapshotId : srcSnapshotIds)
        {
            Snapshot srcSnapshot = SnapshotFactory.getInstance().findByPrimaryKey(srcSnapshotId);
            // If several sources are flagged default, the last one in set iteration order is the
            // one whose flag moves.
            if (srcSnapshot.getIsDefault())
            {
                defaultSnapshot = srcSnapshot;
            }
            srcSnapshots.add(srcSnapshot);
        }

	    // On runtime servers the old default's scheduled UCAs are cancelled before the flags
	    // change and activated again for the destination after the save.
	    if (defaultSnapshot != null && !isRepository)
	    {
	        UCASchedulerHelper.cancelScheduledUCAs(defaultSnapshot.getId());
	    }

        for(Snapshot srcSnapshot : srcSnapshots)
        {
            // activatedOn is stamped only while the destination is still inactive, which in
            // practice is the first pass; with no sources at all the destination is neither
            // activated nor stamped but is still saved.
            if (!destSnapshot.getIsActive())
            {
                destSnapshot.setActivatedOn(new Timestamp(UtilityAllCore.getCurrentCalendar().getTimeInMillis()));
            }
            destSnapshot.setIsActive(true);
            srcSnapshot.setIsActive(false);
            toBeSaved.add(srcSnapshot);
        }
	    if (defaultSnapshot != null)
	    {
	        // The default flag moves from the old default source to the destination; with no
	        // default among the sources, default flags stay as they are.
	        destSnapshot.setIsDefault(true);
	        defaultSnapshot.setIsDefault(false);
	    }
	
	    toBeSaved.add(destSnapshot);
	    // Sources and destination are saved in one call.
	    SnapshotFactory.getInstance().save(toBeSaved);

        MessageRoutingCache routingCache = (MessageRoutingCache) Registry.getInstance().getObject(PsRegistryConstants.MESSAGE_ROUTING_CACHE);
        ((DefaultMessageRoutingCache)routingCache).resetCache();

	    if (defaultSnapshot != null && !isRepository)
	    {
	        UCASchedulerHelper.activateScheduledUCAs(destSnapshotId);
	    }
	}
	
	private void performParticipantGroupMigration(ID<POType.Snapshot> destSnapshotId, Set<ID<POType.Snapshot>> migratingSnapshots) throws TeamWorksException
	{
	    // Sources are handled one after another in set iteration order, each through the same
	    // routine used by syncSnapshotSettings.
	    VersioningContext targetContext = VersioningContext.forSnapshot(destSnapshotId);
	    for (ID<POType.Snapshot> srcSnapshotId : migratingSnapshots) {
	    	VersioningContext sourceContext = VersioningContext.forSnapshot(srcSnapshotId);
			syncParticipantGroups(sourceContext, targetContext);
	    }
	}
	
	private void performEnvVarMigration(ID<POType.Snapshot> destinationSnapshotId, Set<ID<POType.Snapshot>> snapshots) throws TeamWorksException
	{
	    // Variables are gathered from the destination and its dependency contexts, so values of
	    // variables in dependencies migrate too.
	    VersioningContext vContext = VersioningContext.forSnapshot(destinationSnapshotId);
	
	    // A HashSet, so values that compare equal are copied once.
	    Set<EnvironmentVariableValue> valuesToBeCopied = new HashSet<EnvironmentVariableValue>();
	    final Set<Reference<POType.EnvironmentVariable>> variables = new HashSet<Reference<POType.EnvironmentVariable>>();
	    ReferenceHelper.breadthFirstVisit(vContext, new ReferenceHelper.ContextPredicate()
	    {
    		public boolean visit(final DependencyPath path, VersioningContext context) {
    			EnvironmentVariableSet set = EnvironmentVariableSetFactory.getInstance().find(context);
    			// A context without a variable set adds no variables.
    			if (set == null) {
    				return false;
    			}
    			for(EnvironmentVariable variable : set.getEnvironmentVariables()) {
    				// The reference carries the visit path, so values are looked up per
    				// dependency.
    				variables.add(new Reference<POType.EnvironmentVariable>(path, variable.getId()));
    			}
    			return false;
    		}
	    });
	    for (Reference<POType.EnvironmentVariable> envVarRef : variables) {
	        List<EnvironmentVariableValue> values = new ArrayList<EnvironmentVariableValue>();
	        for(ID<POType.Snapshot> snapshotId : snapshots) {
	            try {
	                List<EnvironmentVariableValue> varValues = EnvironmentVariableValueFactory.getInstance().findBySnapshotAndEnvVarRef(snapshotId, envVarRef);
	                // Only the first value each source snapshot returns is considered for that
	                // variable.
	                if (varValues.size() > 0) {
	                    values.add(varValues.get(0));
	                }
	            } catch (TeamWorksException e) {
	                logger.log(Level.SEVERE, "SERVER_EXCEPTION_FIND_ENV_VAR", new Object[] { envVarRef.toString() });
	                // A lookup failure is logged and rethrown unchecked, which stops the whole
	                // migration.
	                throw TeamWorksRuntimeException.asTeamWorksRuntimeException(e);
	            }
	        }
	
	        EnvironmentVariableValue latest = null;
	        for (EnvironmentVariableValue value : values) {
	            // The most recently modified value wins: if source A changed it at 10:00 and B at
	            // 11:00, B's value is copied; on equal times the first one found stays, since
	            // before() is strict.
	            if (latest == null || latest.getLastModified().before(value.getLastModified())) {
	                latest = value;
	            }
	        }
	
	        if (latest != null) {
	            valuesToBeCopied.add(latest);
	        }
	    }
	
	    List<EnvironmentVariableValue> valuesToBeSaved = new ArrayList<EnvironmentVariableValue>(valuesToBeCopied.size());
	    for (EnvironmentVariableValue value : valuesToBeCopied) {
	        // Each winner is cloned, retargeted to the destination and stamped with the current
	        // user and server time; existing destination values are not removed here.
	        EnvironmentVariableValue clone = value.clonePO();
	        clone.setSnapshotId(destinationSnapshotId);
	        clone.setLastModifiedByUserId(((SecurityContext)Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT)).getCurrentUserId());
	        clone.setLastModified(new Timestamp(ClientServicesDelegateFactory.getInstance().newInstance().getServerTime().getTime()));
	        valuesToBeSaved.add(clone);
	    }
	
	    EnvironmentVariableValueFactory.getInstance().save(valuesToBeSaved);
	}
	
	// With deploy true, source values are merged into the destination by recency; with deploy
	// false (syncEpvs), the destination is replaced from a single source.
	private void performEPVValueMigration(ID<POType.Snapshot> destinationSnapshotId, Set<ID<POType.Snapshot>> migratingSnapshots, boolean deploy) throws TeamWorksException
	{
	    VersioningContext vContext = VersioningContext.forSnapshot(destinationSnapshotId);
	
	    Set<EpvVarValue> valuesToBeCopied = new HashSet<EpvVarValue>();
	    final Set<Reference<POType.EpvVar>> epvVarRefs = new HashSet<Reference<POType.EpvVar>>();
	    ReferenceHelper.breadthFirstVisit(vContext, new ReferenceHelper.ContextPredicate()
	    {
	        public boolean visit(final DependencyPath path, VersioningContext context)
	        {
	            List<Epv> epvs;
	            try
	            {
	                epvs = EpvFactory.getInstance().findAll(context);
	            }
	            catch (TeamWorksException e)
	            {
	                // visit cannot throw a checked exception, so failures are wrapped and escape
	                // breadthFirstVisit unchecked.
	                throw TeamWorksRuntimeException.asTeamWorksRuntimeException(e);
	            }
	            for(Epv epv : epvs) {
	                for(EpvVar epvVar : epv.getEpvVars()) {
	                    epvVarRefs.add(new Reference<POType.EpvVar>(path, epvVar.getId()));
	                }
	            }
	            return false;
	        }
	    });
	    // One server time serves as the cutoff for every variable in this run.
	    java.util.Date now = ClientServicesDelegateFactory.getInstance().newInstance().getServerTime();
	
	    if(deploy) {
            for (Reference<POType.EpvVar> epvVarRef : epvVarRefs) {
                List<EpvVarValue> dstEpvVarValues = EpvVarValueFactory.getInstance().findBySnapshotAndEpvVarRef(destinationSnapshotId, epvVarRef);
                boolean valuesAddedInDestination = dstEpvVarValues.size() > 0;

                // Sorted newest lastModified first, so index 0 is the destination's latest change.
                Collections.sort(dstEpvVarValues, epvLastModifiedByComparator);

                for(ID<POType.Snapshot> srcSnapshotId : migratingSnapshots) {
                    List<EpvVarValue> srcEpvVarValues = EpvVarValueFactory.getInstance().findBySnapshotAndEpvVarRef(srcSnapshotId, epvVarRef);
                    // First checks the source has any values at all, then narrows to the values
                    // findValuesAfterCutoffBySnapshotAndEpvVarRef returns for now.
                    boolean valuesAdded = srcEpvVarValues.size() > 0;

                    if (valuesAdded) {

                        srcEpvVarValues =  EpvVarValueFactory.getInstance().findValuesAfterCutoffBySnapshotAndEpvVarRef(srcSnapshotId, epvVarRef, now);

                        // A source with values but none past the cutoff contributes nothing here.
                        if (srcEpvVarValues.isEmpty()) {
                            continue;
                        }

                        Collections.sort(srcEpvVarValues, epvLastModifiedByComparator);

                        if (valuesAddedInDestination) {
                            // If the destination's newest change is older, say 09:00 against a
                            // source 10:00, destination values are removed and all these source
                            // values queued; if it is newer or equal the source is skipped.
                            // dstEpvVarValues is read once, so every source is compared with the
                            // destination's original newest value.
                            if (dstEpvVarValues.get(0).getLastModified().before(srcEpvVarValues.get(0).getLastModified())) {
                                // reset destination value
                                resetEpvValue(epvVarRef, destinationSnapshotId);
                                // add all values from migrating version
                                valuesToBeCopied.addAll(srcEpvVarValues);
                            }
                        } else {
                            // An empty destination simply takes every such source value.
                            valuesToBeCopied.addAll(srcEpvVarValues);
                        }

                    }
                }
                // Also copy the most recently effective explicitly set current value among the
                // migrating snapshots, so the destination has a value for now.
                EpvVarValue latestNonDefaultValueToBeMigrated = null;
                for (ID<POType.Snapshot> srcSnapshotId : migratingSnapshots) {
                    EpvVarValue temp = EpvVarValueFactory.getInstance().getCurrentValueNoDefault(epvVarRef, srcSnapshotId, now);
                    // Among the migrating sources, the current explicit value with the latest
                    // effectiveOn wins; on equal times the first found stays.
                    if (temp != null && (latestNonDefaultValueToBeMigrated == null || temp.getEffectiveOn().after(latestNonDefaultValueToBeMigrated.getEffectiveOn()))) {
                        latestNonDefaultValueToBeMigrated = temp;
                    }
                }
                if (latestNonDefaultValueToBeMigrated != null) {
                    valuesToBeCopied.add(latestNonDefaultValueToBeMigrated);
                }

            }
        } else {
            for (Reference<POType.EpvVar> epvVarRef : epvVarRefs) {
                // Only the first element of the set is used; syncEpvs passes a singleton, and an
                // empty set would throw NoSuchElementException here.
                ID<POType.Snapshot> srcSnapshotId = migratingSnapshots.iterator().next();
                if (srcSnapshotId == null) {
                    continue;
                }
                boolean valuesAdded =  EpvVarValueFactory.getInstance().findBySnapshotAndEpvVarRef(srcSnapshotId, epvVarRef).size() > 0;
                // If the source has any values the destination is reset unconditionally, then gets
                // the source's values past the cutoff plus its current explicit value.
                if (valuesAdded) {
                    // reset destination value
                    resetEpvValue(epvVarRef, destinationSnapshotId);
                    // Adding only future values
                    valuesToBeCopied.addAll(EpvVarValueFactory.getInstance().findValuesAfterCutoffBySnapshotAndEpvVarRef(srcSnapshotId, epvVarRef, now));
                    EpvVarValue current = EpvVarValueFactory.getInstance().getCurrentValueNoDefault(epvVarRef, srcSnapshotId, now);
                    if (current != null) {
                        valuesToBeCopied.add(current);
                    }
                }
            }
        }

        List<EpvVarValue> valuesToBeSaved = new ArrayList<EpvVarValue>(valuesToBeCopied.size());
        // Every queued value is cloned into the destination with the current user and server time
        // as last-modified data.
        for (EpvVarValue value : valuesToBeCopied) {
            EpvVarValue clone = value.clonePO();
            clone.setSnapshotId(destinationSnapshotId);
            clone.setLastModifiedByUserId(((SecurityContext)Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT)).getCurrentUserId());
            clone.setLastModified(new Timestamp(ClientServicesDelegateFactory.getInstance().newInstance().getServerTime().getTime()));
            valuesToBeSaved.add(clone);
        }

        EpvVarValueFactory.getInstance().save(valuesToBeSaved);
	}

    private void resetEpvValue(Reference<POType.EpvVar> epvVarRef, ID<POType.Snapshot> snapshotId) throws TeamWorksException {
        // reset epv var values
        List<EpvVarValue> oldValues =  EpvVarValueFactory.getInstance().findBySnapshotAndEpvVarRef(snapshotId, epvVarRef);
        // Removes all of the snapshot's values for the variable by collecting their value ids.
        EpvVarValueFactory.getInstance().remove(CollectionsFactory.transformCollection(oldValues, new UnaryFunction<EpvVarValue, ID<POType.EpvVarValue>,TeamWorksException>() {
            public ID<POType.EpvVarValue> execute(EpvVarValue value) throws TeamWorksException
            {
                return value.getEpvVarValueId();
            }
        }));
    }

    private void performInstancesRelatedAction(ID<POType.Snapshot> destinationSnapshotID, MigrationInstruction instruction, Installation state)
	        throws TeamWorksException
	{
	    // MIGRATE records the source on the Installation before moving its instances; DELETE
	    // removes the source's instances; any other action does nothing.
	    if (MigrationInstruction.Action.MIGRATE.equals(instruction.getAction()))
	    {
	        state.addSnapshotMigratingInstances(instruction.getSnapshotId());
	        migrate(instruction.getSnapshotId(), destinationSnapshotID);
	    }
	    else if (MigrationInstruction.Action.DELETE.equals(instruction.getAction()))
	    {
	        deleteInstance(instruction.getSnapshotId());
	    }
	}

    /**
	 * @see RuntimeServicesDelegate#executeInstallationService
	 */
	@TransactionType(propagation = Propagation.REQUIRED)
	public List<EJBWorkflowManagerResult> executeInstallationService(VersioningContext vc) throws TeamWorksException
	{
        // Each top-level call starts with an empty visited list.
        return executeInstallationServiceHelper(vc, new ArrayList<ProjectDependency>());
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public EJBWorkflowManagerResult executeSingleInstallationService(VersioningContext vc) throws TeamWorksException
    {
        // Timing and the execution count are recorded in the finally block, so failed runs count
        // too.
        int period = ProcessServerInstrumentations.installationServiceExecution.begin();
        try
        {
            vc = VersioningContext.toSnapshot(vc);
            EJBWorkflowManagerResult result = null;

            // A snapshot without an installation service skips the run and is still marked
            // installed below.
            TWProcess installationService = TWProcessFactory.getInstance().findInstallation(vc);

            if (installationService != null)
            {
                Reference<POType.TWProcess> serviceRef = Reference.getLocalReference(installationService.getId());

                BasedReference<POType.TWProcess> serviceBasedRef = BasedReference.get(vc, serviceRef);

                // The service reference is made relative to the snapshot and checked before the
                // run.
                BasedReference.check(vc, serviceBasedRef);

                EJBWorkflowManagerDelegate workflowManager = EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
                try
                {
                    UserPreference preference = new UserPreference();
                    // The service runs under the current user's name.
                    preference.setAssumeName(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserName(null));

                    // Started with an empty input map; cleanup always runs afterwards, even if the
                    // run throws.
                    result = workflowManager.runProcessInTX(vc, serviceBasedRef,
                            new HashMap<>(), preference, false);
                } finally
                {
                    workflowManager.cleanup();
                }
            }
            // If the service was successful or if no installation service was found
            if ((result != null && result.getResult() == 1) ||
                     installationService == null)
            {
                final Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(vc.getSnapshotId(), false);
                snapshot.setIsInstalled(true);
                SnapshotFactory.getInstance().save(snapshot);
            }
            return result;
        } finally
        {
            ProcessServerInstrumentations.installationServiceExecution.end(period);
            ProcessServerInstrumentations.installationServiceExecutionCount.increment();
        }
    }

    private List<EJBWorkflowManagerResult> executeInstallationServiceHelper(VersioningContext vc, List<ProjectDependency> visitedList)
        throws TeamWorksException {

         // Dependencies are read before the installed check, though only used after it.
         List<ProjectDependency> dependencyList = contextDependenciesLookup.lookup(vc);
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(vc.getSnapshotId(), false);

        // if the snapshot has been deployed, we return an empty list.
        if (snapshot.getIsInstalled())
            return new ArrayList<EJBWorkflowManagerResult>();

        // if there's no dependency, we just do the deployment
        if (dependencyList.isEmpty()) {
            final EJBWorkflowManagerResult res = executeSingleInstallationService(vc);
            if (res!=null) {
            return Collections.singletonList(res);
        } else {
            return new ArrayList<EJBWorkflowManagerResult>();
        }
        }
        List<EJBWorkflowManagerResult> current = new ArrayList<EJBWorkflowManagerResult>();

        // first do the deployment for the dependencies
        for (ProjectDependency pd : dependencyList) {
            // Dependencies run depth-first before this snapshot, and the shared visited list stops
            // repeats. Example: A needs B and C, B needs C; A visits B, B runs C then itself, A
            // skips C as visited, then A runs.
            if (visited(pd, visitedList))
                continue;

            // A dependency is marked visited even when already installed, so it is not looked up
            // again on another path.
            visitedList.add(pd);
            VersioningContext cxt = pd.getTarget();

            Snapshot snapshotPD = SnapshotFactory.getInstance().findByPrimaryKey(cxt.getSnapshotId(), false);
            // Installed dependencies are skipped; their own dependencies are not examined.
            if (!snapshotPD.getIsInstalled())
                current.addAll(executeInstallationServiceHelper(cxt, visitedList));
        }

        // then the deployment for this snapshot
        final EJBWorkflowManagerResult res = executeSingleInstallationService(vc);
        if (res!=null)
            current.add(res);
        return current;
    }

    // Two dependencies count as the same when their target snapshots share a UUID string, whatever
    // their branch.
    private boolean visited(ProjectDependency pd, List<ProjectDependency> visitedList) {
        VersioningContext pdContext = pd.getTarget();
        ID<POType.Snapshot> snapshotId = pdContext.getSnapshotId();
        String snapshotUUID = ID.getUUID(snapshotId);
        for (ProjectDependency p : visitedList) {
            VersioningContext tmpContext = p.getTarget();
            ID<POType.Snapshot> tmpSnapshotId = tmpContext.getSnapshotId();
            String tmpUUID = ID.getUUID(tmpSnapshotId);

            if (snapshotUUID.equals(tmpUUID))
                return true;
        }
        return false;
    }

	/**
	 * @see RuntimeServicesDelegate#migrate
	 */
    @TransactionType(propagation = Propagation.REQUIRED)
	public void migrate(ID<POType.Snapshot> from, final ID<POType.Snapshot> to) throws TeamWorksException
	{
	    final String METHOD_NAME = "migrate";
	    if (logger.isLoggable(Level.FINE))
	    {
	        logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Starting to migrate ...");
	    }

        // Instance ids are gathered first, then migrated one by one after the query has finished.
        String query = repositoryConfig.getSelectBpdInstanceFromDeployedSnapshot();
        final List<BigDecimal> instanceIds = CollectionsFactory.newArrayList();

        // The source snapshot is bound as a parameter in its database form.
        jdbc.getJdbcOperations().query(query, new Object[]{ID.getDBValue(from)}, new ResultSetExtractor(){
                 public Object extractData(ResultSet rs) throws SQLException, DataAccessException
                 {
                     while (rs.next())
                     {
                         BigDecimal instanceId = rs.getBigDecimal("bpd_instance_id");
                         instanceIds.add(instanceId);
                     }
                    return null;
                 }
             });

	
	    for (BigDecimal instanceId : instanceIds)
	    {
	        try
	        {
	            final BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
                if (logger.isLoggable(Level.FINE))
	            {
	                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Migrating " + instance.getInstanceName() + " with bpd_instance_id " + instanceId );
	            }
	            // Each instance moves in its own REQUIRES_NEW transaction, so one failure is
	            // logged and the rest still migrate, and finished moves stay committed.
	            ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new TeamWorksRunnable()
	            {
	                public void run() throws TeamWorksException
	                {
                        BPDInstanceDAO.migrateToNewSnapshot(instance, to);
	                }
	            });
	        }
	        catch (TeamWorksException e)
	        {
	            logger.log(Level.SEVERE, "SERVER_MIGRATION_FAILURE", e);
	        }
	    }
	}

	/**
	 * @see RuntimeServicesDelegate#deleteInstance
	 */
    @TransactionType(propagation = Propagation.REQUIRED)
	public void deleteInstance(ID<POType.Snapshot> snapshot) throws TeamWorksException
    {

        String METHOD_NAME = "deleteInstance";
        logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Deleting instances.........");

        EnvironmentServicesDelegate environmentDelegate = EnvironmentServicesDelegateFactory.getInstance().newInstance();
        EnvironmentType serverEnvironment = environmentDelegate.getServerEnvironment();

        // In a production environment nothing is deleted; the attempt is logged at SEVERE and the
        // method returns normally.
        if (serverEnvironment.getType().equals(EnvironmentType.BasicType.Production)) {
            logger.log(Level.SEVERE, "SERVER_ATTEMPT_DELETE_INSTANCES_DURING_MIGRATION");
        } else {

	        String query = repositoryConfig.getSelectBpdInstanceFromDeployedSnapshot();
	        // Instances are deleted while the result set is still being read, one at a time.
	        jdbc.getJdbcOperations().query(query, new Object[]{ID.getDBValue(snapshot)}, new ResultSetExtractor()
	                {
	                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException
	                    {
	                        String METHOD_NAME = "extractData";
	                        while (rs.next())
	                        {
	                            try
	                            {
	                                BigDecimal instanceId = rs.getBigDecimal("bpd_instance_id");
                                    BPDInstanceDAO.delete(new BPDInstanceId(instanceId));
	                                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "BPD_ISNTANCE with BPD_INSTANCE_ID " + instanceId + " deleted");
	                            }
	                            catch (TeamWorksException e)
	                            {
	                                // A failed delete is logged and the loop goes on with the next
	                                // instance.
	                                logger.log(Level.SEVERE, "exception.no.data", new Object[]{e});
	                            }
	                        }
	                        return null;
	                    }
	                });
        }

	}

	/**
	 * @see RuntimeServicesDelegate#getInstanceRunningInSnapshot
	 */
    @TransactionType(propagation = Propagation.SUPPORTS)
	public List<String> getInstanceRunningInSnapshot(ID<POType.Snapshot> from) throws TeamWorksException
	{
	        String query = repositoryConfig.getSelectBpdInstanceFromDeployedSnapshot();
        final List<String> result = CollectionsFactory.newArrayList();
	        jdbc.getJdbcOperations().query(query, new Object[]{ID.getDBValue(from)}, new ResultSetExtractor()
	                {
	                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException
	                    {
	                        String METHOD_NAME = "extractData";
	                        while (rs.next())
	                        {
                                String bpdName = rs.getString("bpd_name");
                                BigDecimal instanceId = rs.getBigDecimal("bpd_instance_id");
	                            // Each entry is "<bpd name>%<instance id>", for example
	                            // "Order%42".
	                            String instanceName = rs.getString("bpd_name") + "%" + instanceId;
                                if (logger.isLoggable(Level.FINE))
                                {
                                    logger.logp(Level.FINE,  CLASS_NAME, METHOD_NAME, bpdName + " running --- id " + instanceId.toString());
                                }
	                            result.add(instanceName);
	                        }
	                        return null;
	                    }
	                });

	    return result;
	}
	
    /**
     * @see RuntimeServicesDelegate#changeInstallationStatus
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void changeInstallationStatus(VersioningContext context, InstallationStatus status)
        throws TeamWorksException
    {
        // Creates the Installation row on first use, so the status can be set before any install
        // work exists.
        Installation installation = dao.acquireInstallationLock(context.getSnapshotId());
        if (installation == null)
        {
            installation = InstallationFactory.getInstance().create();
            installation.setSnapshotId(context.getSnapshotId());
        }

        installation.setStatus(status);
        InstallationFactory.getInstance().save(installation);
    }

    /**
     * @see RuntimeServicesDelegate#getInstallationStatus
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public InstallationStatus getInstallationStatus(VersioningContext context) throws TeamWorksException
    {
        // No row means no status, returned as null; otherwise the stored number is mapped back
        // through InstallationStatus.valueOf.
        Installation installation = dao.findByInstalledSnapshotId(context.getSnapshotId(), false);
        if (installation == null)
        {
            return null;
        }

        return InstallationStatus.valueOf(installation.getStatus().intValue());
    }

    /**
     * @see RuntimeServicesDelegate#getSnapshotsMigratingInstances
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Set<ID<POType.Snapshot>> getSnapshotsMigratingInstances(VersioningContext context) throws TeamWorksException
    {
        // Looks at the latest named snapshot of the context's branch, not at the context's own
        // snapshot; either missing piece gives null.
        Snapshot snapshot = SnapshotFactory.getInstance().findLatestNamedSnapshot(context.getBranchId());
        if (snapshot == null)
        {
            return null;
        }

        Installation installation = InstallationFactory.getInstance().findBySnapshotId(snapshot.getId());
        if (installation == null)
        {
            return null;
        }

        return installation.getSnapshotsMigratingInstances();
    }
    
    @TransactionType(propagation = Propagation.REQUIRED)
    public void addTimePeriodToTimeSchedule(ID<POType.TimePeriod> timePeriodId, ID<POType.TimeSchedule> timeScheduleId)
        throws TeamWorksException{
    	
    	// A new TimeSchedulePeriodDAO serves each call; this method adds the link between schedule
    	// and period.
    	TimeSchedulePeriodDAO dao = new TimeSchedulePeriodDAO();
    	dao.insert(timeScheduleId, timePeriodId);
    }
    
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<ID<POType.TimePeriod>> listTimePeriod(ID<POType.TimeSchedule> timeScheduleId)
        throws TeamWorksException{
    	
    	TimeSchedulePeriodDAO dao = new TimeSchedulePeriodDAO();
    	// Returns the ids of the time periods linked to the schedule.
    	return dao.selectTimePeriod(timeScheduleId);
    }
    
    @TransactionType(propagation = Propagation.REQUIRED)
    public void removeTimePeriod(ID<POType.TimePeriod> timePeriodId, ID<POType.TimeSchedule> timeScheduleId)
        throws TeamWorksException{

        TimeSchedulePeriodDAO dao = new TimeSchedulePeriodDAO();
		// Removes the link between schedule and period.
		dao.delete(timeScheduleId, timePeriodId);
    	
    }
    
    @TransactionType(propagation = Propagation.SUPPORTS)
    public TimeSchedule getDefaultTimeSchedule() throws TeamWorksException{
    	
    	// The three default-calendar getters delegate straight to MultiCalendarUtils.
    	return MultiCalendarUtils.getDefaultTimeSchedule();
    	
    }
    
    @TransactionType(propagation = Propagation.SUPPORTS)
    public HolidaySchedule getDefaultHolidaySchedule() throws TeamWorksException{
    	
    	return MultiCalendarUtils.getDefaultHolidaySchedule();
    	
    }
    
    @TransactionType(propagation = Propagation.SUPPORTS)
    public String getDefaultTimeZone() throws TeamWorksException{
    	
    	return MultiCalendarUtils.getDefaultTimezone();
    	
    }

    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void setActiveStatus(ID<POType.Snapshot> snapshotId, boolean active)
        throws TeamWorksException
    {
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
        // activatedOn is stamped only on an inactive-to-active change; deactivating leaves it as
        // it was.
        if (active && !snapshot.getIsActive())
        {
            snapshot.setActivatedOn(new Timestamp(UtilityAllCore.getCurrentCalendar().getTimeInMillis()));
        }
        snapshot.setIsActive(active);
        SnapshotFactory.getInstance().internalSave(snapshot);
    }

    private boolean isExposed(VersioningContext versioningContext, Reference reference)
        throws TeamWorksException
    {
        // True when any favorite exists for the reference in that snapshot and tip mode.
        return FavoriteFactory.getInstance().findByItemRef(reference, versioningContext.getSnapshotId(), versioningContext.isTip()) != null;
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void setActiveStatus(VersioningContext versioningContext, Reference reference)
        throws TeamWorksException
    {
        final String METHOD_NAME = "setActiveStatus";
        // Tip contexts never trigger activation; only a snapshot that holds a favorite for the
        // reference is considered.
        if (!versioningContext.isTip() && isExposed(versioningContext, reference))
        {

            // The only way active status is set here is if the item we are viewing
            // is in an exposed snapshot (i.e. not tip context) AND that exposed snapshot
            // is inactive

            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(versioningContext.getSnapshotId());
            if (!snapshot.getIsActive())
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Activate snapshot " + snapshot);
                }

                // Calls through a fresh delegate instance rather than this object.
                RuntimeServicesDelegateFactory.getInstance().newInstance().setActiveStatus(versioningContext.getSnapshotId(), true);
            }
        }
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<ExposedItem> getExposedItems(ID<POType.Snapshot> snapshotId, boolean tip) throws TeamWorksException
    {
        List<ExposedItem> exposedItems = new ArrayList<ExposedItem>();

        String query;
        Object[] queryParams;

        // Tip listings query by the branch of the snapshot; otherwise by the snapshot itself.
        if (tip)
        {
            query = runtimeConfig.getSelectTipExposedItems();
            ID<POType.Branch> branchId = VersioningContext.forSnapshot(snapshotId).getBranchId();
            queryParams = new Object[] { ID.getDBValue(branchId) };
        }
        else
        {
            query = runtimeConfig.getSelectExposedItems();
            queryParams = new Object[] { ID.getDBValue(snapshotId) };
        }
        jdbc.getJdbcOperations().query(query, queryParams,  new ResultSetExtractor() {

            public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException
            {
                while(resultSet.next())
                {
                    ExposedItem<?> item;
                    // Each row's kind is chosen by the first non-null id column in the order BPD,
                    // process, report, scoreboard, EPV, UCA, web service; rows with none are
                    // skipped.
                    if(resultSet.getString("bpdId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.BPD, resultSet.getString("bpdId")));
                        item.setName(resultSet.getString("bpdName"));
                        item.setExposedType(resultSet.getString("bpdExposedType"));
                    }
                    else if(resultSet.getString("processId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.TWProcess, resultSet.getString("processId")));
                        item.setName(resultSet.getString("processName"));
                        item.setExposedType(resultSet.getString("processExposedType"));
                    }
                    else if(resultSet.getString("reportId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.Report, resultSet.getString("reportId")));
                        item.setName(resultSet.getString("reportName"));
                    }
                    else if(resultSet.getString("scoreboardId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.Scoreboard, resultSet.getString("scoreboardId")));
                        item.setName(resultSet.getString("scoreboardName"));
                    }
                    else if(resultSet.getString("epvId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.Epv, resultSet.getString("epvId")));
                        item.setName(resultSet.getString("epvName"));
                    }
                    else if(resultSet.getString("ucaId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.UCA, resultSet.getString("ucaId")));
                        item.setName(resultSet.getString("ucaName"));
                        // Event-scheduled UCAs show their event name; every other schedule type
                        // shows "Scheduled".
                        item.setUcaDetail(UtilityAllCore.SCHED_TYPE_EVENT_BD.equals(resultSet.getBigDecimal("sched_type"))
                                ? resultSet.getString("sched_event_name") : "Scheduled");
                    }
                    else if(resultSet.getString("wsId") != null)
                    {
                        item = ExposedItem.newInstance(ID.get(POType.WebService, resultSet.getString("wsId")));
                        item.setName(resultSet.getString("wsName"));
                        // The WSDL URI is built from the snapshot context and the service name.
                        item.setWsdlURI(WSHelper.getWSDLURI(VersioningContext.forSnapshot(snapshotId), item.getName()));
                    } else {
                        continue;
                    }

                    // The enabled column decides whether the item shows as exposed.
                    item.setExposed(DAOHelper.charToBoolean(resultSet.getString("enabled")));
                    item.setFavoriteId(ID.get(POType.Favorite, resultSet.getBigDecimal("favoriteId")));
                    String groupName = resultSet.getString("groupName");
                        item.setParticipantGroupName(groupName);
                        int groupType = resultSet.getInt("groupType");

                        // group type 1 is displayed by its description
                        if (groupType == 1) {
                          item.setParticipantDisplayName(resultSet.getString("groupDescription"));
                        } else {
                          item.setParticipantDisplayName(groupName);
                        }

                    exposedItems.add(item);
                }

                return null;
            }
        });
        return exposedItems;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public boolean isUCAFavoriteEnabled(final ID<POType.UCA> ucaId,
                                                  final ID<POType.Snapshot> snapshotId) {
        final String query = runtimeConfig.getUcaFavoriteEnabled();
        // Parameters are bound as snapshot then UCA; with no matching row the UCA counts as
        // enabled, otherwise only the value "T" means enabled.
        return (Boolean) jdbc.getJdbcOperations().query(query,
                new Object[]{ID.getDBValue(snapshotId), ID.getDBValue(ucaId)},
                new ResultSetExtractor() {
                    public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
                        if (resultSet.next()) {
                            return resultSet.getString("enabled").equals("T");
                        }
                        return true;
                    }
                });
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public boolean isWebServiceFavoriteEnabled(final ID<POType.WebService> webServiceId,
                                               final ID<POType.Snapshot> snapshotId) {
        final String query = runtimeConfig.getWebServiceFavoriteEnabled();
        // Same rule as for UCAs: no row means enabled, otherwise the column must be "T".
        return (Boolean) jdbc.getJdbcOperations().query(query,
                new Object[]{ID.getDBValue(snapshotId), ID.getDBValue(webServiceId)},
                new ResultSetExtractor() {
                    public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
                        if (resultSet.next()) {
                            return resultSet.getString("enabled").equals("T");
                        }
                        return true;
                    }
                });
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void syncSnapshotSettings(ID<POType.Snapshot> syncSource,
								ID<POType.Snapshot> syncTarget,
								boolean syncEnvironmentVariables,
								boolean syncParticipantGroups,
                                boolean syncEPVValues)
		throws TeamWorksException
	{
    	// Each kind of setting syncs only when its flag is set, in the order environment
    	// variables, participant groups, EPVs.
    	VersioningContext srcContext = VersioningContext.forSnapshot(syncSource);
    	VersioningContext targetContext = VersioningContext.forSnapshot(syncTarget);
    	
		if (syncEnvironmentVariables)
		{
			syncEnvironmentVariables(srcContext, targetContext);
		}
		if (syncParticipantGroups)
		{
			syncParticipantGroups(srcContext, targetContext);
		}
        if (syncEPVValues)
        {
            syncEpvs(srcContext, targetContext);
        }
	}

    private void syncEpvs(VersioningContext srcContext, VersioningContext targetContext)
            throws TeamWorksException {
        // Uses the replace mode (deploy false) with the source as the only migrating snapshot.
        performEPVValueMigration(targetContext.getSnapshotId(), Collections.singleton(srcContext.getSnapshotId()), false);
    }

    private void syncParticipantGroups(VersioningContext srcContext, VersioningContext targetContext)
			throws TeamWorksException {
		List<ParticipantGroup> srcParticipantGroups = ParticipantGroupsDelegateFactory.getInstance().newInstance().listParticipantGroups(srcContext);
		// Source groups are keyed by participant id so target groups can be matched to them.
		Map<ID<POType.Participant>, ParticipantGroup> srcParticipantGroupMap = CollectionsFactory.newHashMap(srcParticipantGroups.size());
		for (ParticipantGroup p : srcParticipantGroups)
		{
			srcParticipantGroupMap.put(p.getParticipantId(), p);
		}
		List<ParticipantGroup> targetParticipantGroups = ParticipantGroupsDelegateFactory.getInstance().newInstance().listParticipantGroups(targetContext);
		for (ParticipantGroup targetParticipantGroup : targetParticipantGroups)
		{
			ParticipantGroup srcParticipantGroup = srcParticipantGroupMap.get(targetParticipantGroup.getParticipantId());
			// Target participants with no counterpart in the source are left untouched.
			if (srcParticipantGroup == null)
			{
				continue;
			}
			// Only groups still at their default are overwritten; a target group someone changed
			// keeps its members.
			if (!ParticipantGroupsDelegateFactory.getInstance().newInstance().isParticipantGroupChangedFromDefault(targetParticipantGroup))
			{
				UserGroup targetUserGroup = UserGroupFactory.getInstance().findByPrimaryKey(targetParticipantGroup.getGroupId());
				List<UserInfo> userMembers = SecurityDelegateFactory.getInstance().newInstance().listUserChildrenByGroup(srcParticipantGroup.getGroupId());
				List<UserGroup> groupMembers = SecurityDelegateFactory.getInstance().newInstance().listGroupChildrenByGroup(srcParticipantGroup.getGroupId());
				// Membership is cleared, then refilled with the source group's direct user and
				// group children, so the target ends with exactly the source's members.
				ParticipantGroupsDelegateFactory.getInstance().newInstance().clearParticipantGroupMembership(targetUserGroup);
				for (UserInfo user : userMembers)
				{
					InternalGroupsDelegateFactory.getInstance().newInstance().addUserToInternalGroup(user.getUserId(), targetParticipantGroup.getGroupId());
				}
				for (UserGroup group : groupMembers)
				{
					InternalGroupsDelegateFactory.getInstance().newInstance().addGroupToInternalGroup(group.getGroupId(), targetParticipantGroup.getGroupId());
				}
			}
		}
	}

	private void syncEnvironmentVariables(VersioningContext srcContext, VersioningContext targetContext)
			throws TeamWorksException {
		EnvironmentServicesDelegate delegate = EnvironmentServicesDelegateFactory.getInstance().newInstance();
		List<AdminEnvironmentVariable> srcEnvVariables = delegate.getAdminEnvironmentVariables(srcContext);
		
		for (AdminEnvironmentVariable envVarEntry : srcEnvVariables)
		{
			List<EnvironmentVariableValue> srcVarValues = EnvironmentVariableValueFactory.getInstance().findBySnapshotAndEnvVarRef(srcContext.getSnapshotId(), envVarEntry.getEnvVarRef());
			// Only variables with stored values in the source snapshot are copied.
			if (srcVarValues != null && !srcVarValues.isEmpty()) {
				Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> envVariable = delegate.lookupVariable(targetContext, envVarEntry.getName());
				// The target must resolve the name to a variable that is not intermediate; the
				// value written is the source admin entry's value.
				if (envVariable != null && envVariable.getSecond() != null && !envVariable.getSecond().isIntermediate()) {
					delegate.setNamedValue(targetContext, envVarEntry.getName(), envVarEntry.getValue());
				}
			}
		}
	}

    @TransactionType(propagation = Propagation.SUPPORTS)
    public SyncSnapshotPreview getSyncSnapshotPreview(ID<POType.Snapshot> syncSource,
			ID<POType.Snapshot> syncTarget)
	throws TeamWorksException
	{
		// Builds a preview only; nothing is written. Sections are added as environment variables,
		// EPVs, then participant groups.
		SyncSnapshotPreview preview = new SyncSnapshotPreview();

        syncEnvironmentVariablePreview(preview, syncSource, syncTarget);
        syncEPVPreview(preview, syncSource, syncTarget);

		syncParticipantGroupPreview(preview, syncSource,	syncTarget);
		
		return preview;
	}

    private void syncEnvironmentVariablePreview(final SyncSnapshotPreview preview, ID<POType.Snapshot> syncSource, ID<POType.Snapshot> syncTarget) throws TeamWorksException
	{
        final VersioningContext syncTargetContext = VersioningContext.forSnapshot(syncTarget);
        final VersioningContext syncSourceContext = VersioningContext.forSnapshot(syncSource);
        // Walks the target's contexts, so only variables that exist in the target are considered.
        ReferenceHelper.breadthFirstVisit(syncTargetContext, new ReferenceHelper.ContextPredicate()
        {
            public boolean visit(final DependencyPath path, VersioningContext context)
            {
                EnvironmentVariableSet set = EnvironmentVariableSetFactory.getInstance().find(context);
                if (set == null) {
                    return false;
                }

                for (EnvironmentVariable variable : set.getEnvironmentVariables()) {
                    Reference<POType.EnvironmentVariable> envVarRef =  new Reference<POType.EnvironmentVariable>(path, variable.getId());
                    try {
                        List<EnvironmentVariableValue> srcVarValues = EnvironmentVariableValueFactory.getInstance().findBySnapshotAndEnvVarRef(syncSourceContext.getSnapshotId(),envVarRef);
                        // The first stored source value is used; a variable with no source value
                        // is left out.
                        EnvironmentVariableValue srcEnvValue = (srcVarValues==null||srcVarValues.isEmpty()) ? null : srcVarValues.get(0);
                        if (srcEnvValue != null) {
                            final EnvironmentVariable dstEnvVar = EnvironmentVariableFactory.getInstance().findQuietlyByPrimaryKey(syncTargetContext,envVarRef);
                            if (dstEnvVar != null) {
                                // The target side shows the target's effective value, not a stored
                                // row.
                                String dstValue = EnvironmentServicesDelegateFactory.getInstance().newInstance().getVariableValue(syncTargetContext, envVarRef);
                                final AdminEnvironmentVariable src = new AdminEnvironmentVariable(srcEnvValue.getName(), srcEnvValue.getValue(), envVarRef);
                                final AdminEnvironmentVariable dst = new AdminEnvironmentVariable(dstEnvVar.getName(), dstValue, envVarRef);
                                preview.addEnvironmentVariable(src, dst);
                            }
                        }
                    } catch (TeamWorksException e) {
                        // Wrapped unchecked so the failure escapes the visitor.
                        throw TeamWorksRuntimeException.asTeamWorksRuntimeException(e);
                    }
                }
                return false;
            }
        });
	}


    private void syncEPVPreview(final SyncSnapshotPreview preview, ID<POType.Snapshot> syncSource, ID<POType.Snapshot> syncTarget) throws TeamWorksException
    {
        VersioningContext syncTargetContext = VersioningContext.forSnapshot(syncTarget);
        // One server time is used for every current-value and cutoff lookup in the preview.
        final java.util.Date now = ClientServicesDelegateFactory.getInstance().newInstance().getServerTime();
        ReferenceHelper.breadthFirstVisit(syncTargetContext, new ReferenceHelper.ContextPredicate()
        {
            public boolean visit(final DependencyPath path, VersioningContext context)
            {
                try {
                    List<Epv> epvs = EpvFactory.getInstance().findAll(context);
                    for(Epv epv : epvs) {
                        Reference<POType.Epv> epvRef = new Reference<POType.Epv>(path, epv.getEpvId());
                        // Both wrappers are built from the visited target context's snapshot id;
                        // only their value lists differ.
                        final AdminEPV sourceEpvWrapper = new AdminEPV(epv.getName(), epvRef, context.getSnapshotId());
                        final AdminEPV targetEpvWrapper = new AdminEPV(epv.getName(), epvRef, context.getSnapshotId());
                        for(EpvVar epvVar : epv.getEpvVars()) {
                            Reference<POType.EpvVar> epvVarRef = new Reference<POType.EpvVar>(path, epvVar.getId());

                            EpvVarValue current = EpvVarValueFactory.getInstance().getCurrentValueNoDefault(epvVarRef, syncSource, now);
                            EpvVarValue targetCurrent = EpvVarValueFactory.getInstance().getCurrentValueNoDefault(epvVarRef, syncTarget, now);

                            // A variable's target current value is shown only when the source also
                            // has a current explicit value.
                            if (current != null)
                            {
                                sourceEpvWrapper.addEpvVarValue(epvVar.getName(), current.getValue());
                                
                                if (targetCurrent != null)
                                {
                                	targetEpvWrapper.addEpvVarValue(epvVar.getName(), targetCurrent.getValue());
                                }

                            }

                            // Values returned by the after-cutoff lookup for now are appended for
                            // both source and target.
                            List<EpvVarValue> sourceEpvVarVal = EpvVarValueFactory.getInstance().findValuesAfterCutoffBySnapshotAndEpvVarRef(syncSource, epvVarRef, now);
                            for (EpvVarValue epvVarValue : sourceEpvVarVal)
                            {
                                sourceEpvWrapper.addEpvVarValue(epvVar.getName(), epvVarValue.getValue());
                            }
                            
                            List<EpvVarValue> targetEpvVarVal = EpvVarValueFactory.getInstance().findValuesAfterCutoffBySnapshotAndEpvVarRef(syncTarget, epvVarRef, now);
                            for (EpvVarValue epvVarValue : targetEpvVarVal)
                            {
                            	targetEpvWrapper.addEpvVarValue(epvVar.getName(), epvVarValue.getValue());
                            }
                        }
                        // An EPV appears in the preview only when the source side collected at
                        // least one value.
                        if (sourceEpvWrapper.getEpvVarValueMap().size()!=0) {
                        	preview.addEPV(sourceEpvWrapper,targetEpvWrapper);
                        }
                    }
                    return false;
                }
                catch (TeamWorksException e)
                {
                    throw TeamWorksRuntimeException.asTeamWorksRuntimeException(e);
                }
            }
        });
    }


    private void syncParticipantGroupPreview(SyncSnapshotPreview preview, ID<POType.Snapshot> syncSource,
			ID<POType.Snapshot> syncTarget)
			throws TeamWorksException
	{
    	VersioningContext srcContext = VersioningContext.forSnapshot(syncSource);
    	VersioningContext targetContext = VersioningContext.forSnapshot(syncTarget);
    	
		List<ParticipantGroup> srcParticipantGroups = ParticipantGroupsDelegateFactory.getInstance().newInstance().listParticipantGroups(srcContext);
		// Pairs groups by participant id, as syncParticipantGroups does, but without the
		// changed-from-default check.
		Map<ID<POType.Participant>, ParticipantGroup> srcParticipantGroupMap = CollectionsFactory.newHashMap(srcParticipantGroups.size());
		for (ParticipantGroup p : srcParticipantGroups)
		{
			srcParticipantGroupMap.put(p.getParticipantId(), p);
		}
		
		List<ParticipantGroup> targetParticipantGroups = ParticipantGroupsDelegateFactory.getInstance().newInstance().listParticipantGroups(targetContext);
		for (ParticipantGroup targetParticipantGroup : targetParticipantGroups)
		{
			ParticipantGroup srcParticipantGroup = srcParticipantGroupMap.get(targetParticipantGroup.getParticipantId());
			if (srcParticipantGroup == null)
			{
				continue;
			}
			preview.addParticipantGroup(srcParticipantGroup, targetParticipantGroup);
		}
	}
	
    // Looked up with the client-side PsRegistryConstants key, fully qualified because the server
    // class of the same name is imported.
    private static ContextAndTypeTreeElementsLookup getContextAndTypeTreeElementsLookup() {
        return (ContextAndTypeTreeElementsLookup)Registry.getInstance().getObject(com.alvilin.client.PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
    }

	@TransactionType(propagation = Propagation.SUPPORTS)
	public String evaluateExpression(Handle ejbWorkflowManagerHandle, String script)
		throws TeamWorksException
	{
		EJBWorkflowManagerInterface ejbWorkflowManager;
		try
		{
			Object remoteObject = ejbWorkflowManagerHandle.getEJBObject();
			// PortableRemoteObject.narrow is used instead of a plain cast, as RMI-IIOP requires
			// for remote EJB references.
			ejbWorkflowManager = (EJBWorkflowManagerInterface)PortableRemoteObject.narrow(remoteObject, EJBWorkflowManagerInterface.class);
		}
		catch (Exception e)
		{
			throw TeamWorksException.asTeamWorksException(e);
		}
		try
		{
			return ejbWorkflowManager.evaluateExpression(script);
		}
		catch (NoSuchObjectException e)
		{
			// NoSuchObjectException means the remote bean is gone; the caller gets this text
			// instead of an error. It is caught before RemoteException, its superclass.
			return "<Service no longer active>";
		}
		catch (RemoteException e)
		{
			throw TeamWorksException.asTeamWorksException(e);
		}
	}

    @TransactionType(propagation = Propagation.REQUIRED)
    public void activateScheduledUCAs(ID<POType.Snapshot> snapshotId) throws TeamWorksException
    {
        // The single-argument form passes assumeSnapshotActive false.
        activateScheduledUCAsInternal(snapshotId, false);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void activateScheduledUCAs(ID<POType.Snapshot> snapshotId, boolean assumeSnapshotActive) throws TeamWorksException
    {
        activateScheduledUCAsInternal(snapshotId, assumeSnapshotActive);
    }

	private void activateScheduledUCAsInternal(ID<POType.Snapshot> snapshotId, boolean assumeSnapshotActive)
        throws TeamWorksException
    {
        // Scheduled UCAs are only activated on runtime servers, never on repositories.
        if (!EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository())
        {
            UCASchedulerHelper.activateScheduledUCAs(snapshotId, assumeSnapshotActive);
        }
    }

    @TransactionType (propagation = Propagation.SUPPORTS)
    public <X extends AbstractLibraryPO> Map<String,String> resolveAmbiguousNames(List<X> poList) throws TeamWorksException {
        // Uses the current user's locale preference to resolve duplicate names among the given
        // POs.
        UserLocalePreferences localePrefs = SecurityDelegateFactory.getInstance().newInstance().getUserLocalePreferences(null);
        Locale locale = com.alvilin.utility.i18n.LocaleUtils.parseLocale(localePrefs.getLocale());
        return new NameCollisionResolver(poList, locale).resolve();
    }

	@TransactionType(propagation = Propagation.SUPPORTS)
	public ID<POType.RTReference> getId(Reference ref) throws TeamWorksException
	{

		// Maps a Reference to its runtime id; getReference below does the reverse.
		return RTReferenceDAO.getId(ref);
	}

	@TransactionType(propagation = Propagation.SUPPORTS)
	public Reference getReference(ID<POType.RTReference> id) throws TeamWorksException
	{
		return RTReferenceDAO.getReference(id);
	}

	@TransactionType(propagation = Propagation.SUPPORTS)
    public JobStatus setupSnapshotInstallation(VersioningContext context) throws TeamWorksException {

        final ID<POType.Branch> branchId = context.getBranchId();
        final ID<POType.Snapshot> snapshotId = context.getSnapshotId();
        final Branch branch = BranchFactory.getInstance().findByPrimaryKey(branchId);
        // The project id is taken from the branch, not from the context.
        final ID<POType.Project> projectId = branch.getProjectId();

        // The three ids are written to standard output as UUID strings.
        System.out.println("setupSnapshotInstallation:projectId = " + ID.getUUID(projectId));
        System.out.println("setupSnapshotInstallation:branchId = " + ID.getUUID(branchId));
        System.out.println("setupSnapshotInstallation:snapshotId = " + ID.getUUID(snapshotId));

        DeploymentService deploymentService = DeploymentServiceFactory.INSTANCE.getDeploymentService();
        JobStatus status = new JobStatus();

        // Preset to SUCCEEDED, so without a deployment service the call reports success without
        // deploying.
        status.setStatus(JobStatus.Status.SUCCEEDED);
        // Built from project, branch and snapshot UUIDs in that order; deploy is called with null
        // as its second argument.
        ProcessApp pApp = new ProcessApp(ID.getUUID(projectId), ID.getUUID(branchId), ID.getUUID(snapshotId));

        if (deploymentService != null) {
            status = deploymentService.deploy(pApp, null);
        }

        return status;
    }

    // Orders values by lastModified, newest first, equal times comparing as 0, so index 0 after
    // sorting is the most recent change.
    private final Comparator<EpvVarValue> epvLastModifiedByComparator = new Comparator<EpvVarValue>() {
        public int compare(EpvVarValue v1, EpvVarValue v2) {
            if (v1.getLastModified().after(v2.getLastModified())) {
                return -1;
            } else if (v1.getLastModified().before(v2.getLastModified())) {
                return 1;
            }
            return 0;
        }
    };

}
