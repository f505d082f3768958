package com.alvilin.processadmin.server;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.ibm.bpm.pal.Action;
import com.ibm.bpm.pal.Actions;
import com.ibm.bpm.pal.Container;
import com.ibm.bpm.pal.PAL;
import com.ibm.bpm.pal.PALException;
import com.ibm.bpm.pal.Server;
import com.ibm.bpm.pal.State;
import com.ibm.ffdc.Manager;
import com.ibm.icu.text.DateFormat;
import com.lombardi.langutil.collections.CollectionsFactory;
import com.lombardi.langutil.collections.Pair;
import com.lombardi.langutil.templates.UnaryFunction;
import com.alvilin.api.tracking.LoadResult;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.client.DateFormatUtils;
import com.alvilin.client.LocaleUtils;
import com.alvilin.client.SortUtils;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.ClientServicesDelegate;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.EnvironmentServicesDelegate;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.InternalGroupsDelegate;
import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.common.FavoriteDetails;
import com.alvilin.client.i18n.UIMessages;
import com.alvilin.client.persistence.AdminEPV;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.UnderCoverAgentDefFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.LibraryNLS;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.TeamWorksRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserLocalePreferences;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.ExposedItem;
import com.alvilin.data.InstalledSnapshot;
import com.alvilin.data.ParticipantGroup;
import com.alvilin.data.SyncSnapshotPreview;
import com.alvilin.gwtcommon.client.RepositoryException;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.gwtcommon.client.preferences.DisplayLocale;
import com.alvilin.gwtcommon.client.preferences.PreferencesDataObject;
import com.alvilin.gwtcommon.client.preferences.UserPreferences;
import com.alvilin.gwtcommon.server.CommonService;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.processadmin.client.api.ProcessAdminService;
import com.alvilin.processadmin.client.api.SnapshotAction;
import com.alvilin.processadmin.client.clientObjects.ClientEPV;
import com.alvilin.processadmin.client.clientObjects.ClientEPVVarValue;
import com.alvilin.processadmin.client.clientObjects.ClientEPVVariable;
import com.alvilin.processadmin.client.clientObjects.ClientEnvironmentVariable;
import com.alvilin.processadmin.client.clientObjects.ClientExposedItem;
import com.alvilin.processadmin.client.clientObjects.ClientFolder;
import com.alvilin.processadmin.client.clientObjects.ClientFolderItem;
import com.alvilin.processadmin.client.clientObjects.ClientFolderNode;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;
import com.alvilin.processadmin.client.clientObjects.ClientParticipantGroup;
import com.alvilin.processadmin.client.clientObjects.ClientRoleBindingEntry;
import com.alvilin.processadmin.client.clientObjects.ClientSecurityGroup;
import com.alvilin.processadmin.client.clientObjects.ClientSnapshotBPD;
import com.alvilin.processadmin.client.clientObjects.ClientSyncSnapshotPreview;
import com.alvilin.server.core.ParticipantGroupsCore;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.server.eventmgr.UCASchedulerHelper;
import com.alvilin.server.scheduler.TaskManager;
import com.alvilin.utility.WLELoggerUtils;
import com.alvilin.utility.XMLBuilderFactory;
import com.alvilin.utility.db.SpringConnectionFactory;
import com.alvilin.utility.ui.Folder;
import com.alvilin.utility.ui.FolderItem;
import com.alvilin.utility.ui.FolderNode;
import com.alvilin.utility.ui.NavigationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ProcessAdminServiceImpl extends RemoteServiceServlet implements ProcessAdminService {
	/**
	 * Logger bound to the "WLEPIIMessages" resource bundle, so the upper-case strings passed to
	 * log calls below are message keys resolved from that bundle, with the Object arrays as their
	 * parameters.
	 */
	private static Logger logger = Logger.getLogger(WLELoggerConstants.WLE_LOGGER, "WLEPIIMessages");
	private static final String CLASS_NAME = ProcessAdminServiceImpl.class.getName();
	/**
	 * One engine delegate created at class load and shared by every request thread; getProcessName
	 * uses it, while hasActiveInstances asks the factory for its own.
	 */
	private static final BPDEngineServicesDelegate engineServicesAPI = BPDEngineServicesDelegateFactory.getInstance()
			.newInstance();
	/**
	 * Static, so it serializes the monitoring update and lifecycle trigger in
	 * sendTrackingDefinitions across all instances of this servlet class in the class loader, not
	 * just across the threads of one instance.
	 */
	private static final Object MONITOR_LOCK = new Object();

	/**
	 * Per-servlet cache of the parsed console XML; getNavTree reads it on every call, and it
	 * reparses itself only when the file's modification time moves forward.
	 */
	private ConsoleConfig consoleConfig = new ConsoleConfig();

	/**
	 * Single entry point for the console's list views. Sort type codes map as 0 recently opened, 1
	 * recently updated, 2 name, 3 date; any other code leaves the sort type unset by this method.
	 * start and maxItems are only passed through to the loaders. Returns null when the client
	 * object's type matches none of the six loaders; the unchecked casts rely on each loader
	 * returning results of the same class as the object it was handed.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends AbstractClientObject> ComplexResult<T> getData(T clientObject, int start, int maxItems,
			Filter filter, Sorter sorter) {
		// todo: start and maxItems should be used

		// convert the sorter to the sorted filter
		SortedFilter sortedFilter = new SortedFilter();

		switch (sorter.getSortType()) {
		case 0:
			sortedFilter.setSortType(SortedFilter.SortType.Recently_Opened);
			break;
		case 1:
			sortedFilter.setSortType(SortedFilter.SortType.Recently_Updated);
			break;
		case 2:
			sortedFilter.setSortType(SortedFilter.SortType.Name);
			break;
		case 3:
			sortedFilter.setSortType(SortedFilter.SortType.Date);
			break;
		}

		if (sorter.isAscendingOrder()) {
			sortedFilter.setSortOrder(SortedFilter.SortOrder.ASC);
		} else {
			sortedFilter.setSortOrder(SortedFilter.SortOrder.DESC);
		}

		// convert the filter to sorted filter
		if (Filter.FAVORITES.equals(filter)) {
			sortedFilter.setFilterType(SortedFilter.FilterType.Favorites);
		} else if (Filter.ARCHIVED.equals(filter)) {
			sortedFilter.setFilterType(SortedFilter.FilterType.Archived);
		} else if (Filter.INSTALLED.equals(filter)) {
			sortedFilter.setFilterType(SortedFilter.FilterType.Installed);
		} else if (Filter.ACTIVE.equals(filter)) {
			sortedFilter.setFilterType(SortedFilter.FilterType.Active);
		} else if (Filter.DEFAULT.equals(filter)) {
			sortedFilter.setFilterType(SortedFilter.FilterType.Default);
		} else if (Filter.RELEASED.equals(filter)) {
			throw new UnsupportedOperationException("Released Filter is not yet implemented");
		} else if (Filter.BPDS.equals(filter)) {
			sortedFilter.setDataType(POType.BPD);
		} else if (Filter.SERVICES.equals(filter)) {
			sortedFilter.setDataType(POType.TWProcess);
		} else if (Filter.UCAS.equals(filter)) {
			sortedFilter.setDataType(POType.UCA);
		} else if (Filter.WEBSERVICES.equals(filter)) {
			sortedFilter.setDataType(POType.WebService);
		} else if (Filter.EPVS.equals(filter)) {
			sortedFilter.setDataType(POType.Epv);
		} else {
			sortedFilter.setFilterType(SortedFilter.FilterType.All);
		}

		// Checked in this order with instanceof, so an object that is an instance of more than one
		// of these types is routed to the first match.
		if (clientObject instanceof ClientInstalledSnapshot) {
			return (ComplexResult<T>) getInstalledSnapshots((ClientInstalledSnapshot) clientObject, start, maxItems,
					sortedFilter);
		} else if (clientObject instanceof ClientPrincipal) {
			return (ComplexResult<T>) getPrincipals((ClientPrincipal) clientObject, start, maxItems, sortedFilter);
		} else if (clientObject instanceof ClientExposedItem) {
			return (ComplexResult<T>) getExposedItems((ClientExposedItem) clientObject, start, maxItems, sortedFilter);
		} else if (clientObject instanceof ClientRoleBindingEntry){
			return (ComplexResult<T>) getRoleBindings((ClientRoleBindingEntry)clientObject,start,maxItems,sortedFilter);
		} else if (clientObject instanceof ClientSecurityGroup){
			return (ComplexResult<T>)getSecurityGroups((ClientSecurityGroup)clientObject,start,maxItems,sortedFilter);
		} else if (clientObject instanceof ClientEPV){
			return (ComplexResult<T>) getEpvs((ClientEPV) clientObject, start, maxItems, sortedFilter);
		}

		return null;
	}

	/**
	 * Returns null, not an empty result, when the snapshot id is missing. With an EPV id it
	 * returns at most that one EPV; without one it returns all EPVs of the snapshot sorted by
	 * name. A lookup failure is logged and yields an empty result rather than an exception.
	 */
	private ComplexResult<ClientEPV> getEpvs(ClientEPV clientObject, int start, int maxItems,
			SortedFilter sortedFilter) {

		// return a ClientEPV for each EPV of the snapshot, or only the one with the given id;
		// the EPVs are read from the database and converted to client EPVs

		if (clientObject.getSnapshotId() == null) {
			logger.log(Level.SEVERE, "NULL_SNAPSHOT_ID_IN_EPV_QUERY");
			return null;
		}

		ComplexResult<ClientEPV> result = new ComplexResult<ClientEPV>();
		// The snapshot id arrives as an external string and is parsed and narrowed to a snapshot
		// ID; the versioning context built from it serves both the lookup here and the value reads
		// inside fromEpv.
		ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(clientObject.getSnapshotId()));
		VersioningContext context = VersioningContext.forSnapshot(snapshotId);

		List<Epv> epvs;

		if (clientObject.getId() != null) {
			ID<POType.Epv> epvId = POType.Epv.cast(ID.fromExternalString(clientObject.getId()));
			try {
				Epv epv = EpvFactory.getInstance().findByPrimaryKey(context, epvId);
				result.add(fromEpv(epv, snapshotId));
			} catch (TeamWorksException e) {
				WLELoggerUtils.logError(logger, "EXCEPTION_TRY_TO_QUERY_EPV", new Object[] { epvId }, e);
			}
		} else {
			try {
				epvs = EpvFactory.getInstance().findAll(context);
				// Orders by name with null names last: names "b", null, "a" come out as "a", "b",
				// null. compareTo is case-sensitive, so "Zeta" sorts before "alpha".
				Collections.sort(epvs, new Comparator<Epv>() {
					@Override
					public int compare(Epv epv1, Epv epv2) {
						String epv1Name = epv1.getName();
						String epv2Name = epv2.getName();
						if (epv1Name == null && epv2Name == null)
							return 0;
						if (epv1Name == null)
							return 1;
						if (epv2Name == null)
							return -1;
						return epv1Name.compareTo(epv2Name);
					}
				});
				for (Epv epv : epvs) {
					result.add(fromEpv(epv, snapshotId));
				}
			} catch (TeamWorksException e) {
				WLELoggerUtils.logError(logger, "EXCEPTION_TRY_TO_QUERY_EPV_IN_SNAPSHOT",
						new Object[] { clientObject.getSnapshotId() }, e);
			}
		}

		return result;
	}

	/**
	 * Loads every installed snapshot row from the runtime delegate and folds consecutive rows with
	 * the same snapshot id into one ClientInstalledSnapshot, whose BPD list grows by one entry per
	 * row that carries a BPD name. Snapshots on archived branches are dropped. When maxItems is 1
	 * and the client object names a snapshot, only that snapshot's rows are kept; start and other
	 * maxItems values do not limit the result. State and possible actions are filled in at the
	 * end, and a TeamWorksException yields null.
	 */
	public ComplexResult<ClientInstalledSnapshot> getInstalledSnapshots(ClientInstalledSnapshot clientObject, int start,
			int maxItems, SortedFilter sorter) {
		try {
			List<InstalledSnapshot> serverSnapshots = getRuntimeDelegate().getInstalledSnapshots(sorter, false);

			/* The projects are displayed in localized alphabetical order unless sorted by date */
			if (!sorter.getSortType().equals(SortedFilter.SortType.Date)) {
				// Unless date order was requested, rows are re-sorted by project name through
				// SortUtils; rows of one snapshot are merged below only when they are adjacent
				// after this sort.
				SortUtils.sort(serverSnapshots, new SortUtils.FieldSelector<InstalledSnapshot>() {
					@Override
					public String getValue(InstalledSnapshot item) {
						return item.getProjectName();
					}
				});
			}

			List<ClientInstalledSnapshot> clientSnapshots = new ArrayList<ClientInstalledSnapshot>(serverSnapshots
					.size());
			Map<String, Set<ClientInstalledSnapshot>> snapshotNameToClientInstalledSnapshot = CollectionsFactory
					.<String, Set<ClientInstalledSnapshot>> newHashMap();
			// Id of the snapshot whose entry was appended last; a row with the same id adds a BPD
			// to that entry instead of creating a new one.
			String lastSS = "";
			for (InstalledSnapshot snapshot : serverSnapshots) {
				String snapshotId = ID.toExternalString(snapshot.getSnapshotID());
				// the client may ask for a single snapshot; skip all others in that case
				if (maxItems == 1 && clientObject.getSnapshotID() != null
						&& !snapshotId.equals(clientObject.getSnapshotID())) {
					continue;
				}

				// Example: rows (S1, BPD A), (S1, BPD B), (S2, no BPD) produce S1 with BPDs A and
				// B, then S2 with an empty BPD list.
				if (snapshotId.equals(lastSS)) {
					if (snapshot.getBPDName() != null) {
						ClientInstalledSnapshot clientSnapshot = clientSnapshots.get(clientSnapshots.size() - 1);
						clientSnapshot.addBPD(buildClientSnapshotBpd(snapshot));
					}
				} else {

					// A branch lookup is made for each row that would open a snapshot. A row on an
					// archived branch is skipped before lastSS is updated, so every further row of
					// that snapshot repeats the lookup and is skipped too.
					Branch branch = BranchFactory.getInstance().findByBranchId(snapshot.getBranchID());
					if (branch.getIsArchived())
						continue;

					String snapshotName = snapshot.getSnapshotName();
					String projectName = snapshot.getProjectName();
					String projectShortName = snapshot.getProjectShortName();
					{
						// The started flag comes from a separate persistence lookup of the
						// snapshot by id, not from the installed-snapshot row.
						ClientInstalledSnapshot newCIS = new ClientInstalledSnapshot(projectName, projectShortName, ID
								.toExternalString(snapshot.getProjectID()), branch.getName(), ID
								.toExternalString(snapshot.getBranchID()), ID.toExternalString(snapshot
								.getSnapshotID()), snapshotName, snapshot.getSnapshotDeployedOn().getTime(), snapshot
								.isActive(), snapshot.isDefault(), snapshot.isInstalled(),
								SnapshotFactory.getInstance().findQuietlyByPrimaryKey(
										snapshot.getSnapshotID()).getIsStarted(), new ArrayList<ClientSnapshotBPD>(),
								false);
						// Snapshot-wide totals come from getAllInstancesRunning, while
						// buildClientSnapshotBpd uses the per-row getInstancesRunning for each
						// BPD.
						newCIS.setInstancesRunning(snapshot.getAllInstancesRunning());
						newCIS.setInstancesFailed(snapshot.getInstancesFailed());
						Set<ClientInstalledSnapshot> displayedCIS = snapshotNameToClientInstalledSnapshot
								.get(snapshotName);
						if (displayedCIS != null) {
							displayedCIS.add(newCIS);
						} else {
							displayedCIS = CollectionsFactory.<ClientInstalledSnapshot> newHashSet();
							displayedCIS.add(newCIS);
						}

						snapshotNameToClientInstalledSnapshot.put(snapshotName, displayedCIS);
						if (snapshot.getBPDName() != null) {
							newCIS.addBPD(buildClientSnapshotBpd(snapshot));
						}

						clientSnapshots.add(newCIS);
						lastSS = newCIS.getSnapshotID();

					}
				}
			}

			// One batched PAL call covers all snapshots assembled above; if it fails, the entries
			// are still returned, only without state and actions.
			setStateAndPossibleActions(clientSnapshots);

			ComplexResult<ClientInstalledSnapshot> result = new ComplexResult<ClientInstalledSnapshot>();
			result.addAll(clientSnapshots);
			return result;
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
			return null;
		}
	}

	/**
	 * Re-reads the full listing (maxItems -1, so the single-snapshot shortcut in
	 * getInstalledSnapshots is not taken) and returns the entry whose snapshot id matches the
	 * given object's, or null if none matches. The lifecycle methods call this after a PAL action
	 * to hand back the fresh state.
	 */
	private ClientInstalledSnapshot getInstalledSnapshot(ClientInstalledSnapshot clientObject) {
		ClientInstalledSnapshot returningSnapshot = null;

		SortedFilter sortedFilter = new SortedFilter();
		sortedFilter.setFilterType(SortedFilter.FilterType.All);
		ComplexResult<ClientInstalledSnapshot> result = getInstalledSnapshots(clientObject, 0, -1, sortedFilter);
		List<ClientInstalledSnapshot> listCIS = result.getList();
		Iterator<ClientInstalledSnapshot> i = listCIS.iterator();
		ClientInstalledSnapshot temp = null;
		while (i.hasNext()) {
			temp = i.next();
			if (temp.getSnapshotID().equals(clientObject.getSnapshotID())) {
				returningSnapshot = temp;
				break;
			}

		}

		return returningSnapshot;

	}

	/** server side javabean creator : */
	private static ClientSnapshotBPD buildClientSnapshotBpd(InstalledSnapshot snapshot) {
		// Copies one row's BPD name and its running and failed instance counts.
		return new ClientSnapshotBPD(snapshot.getBPDName(), snapshot.getInstancesRunning(), snapshot.getInstancesFailed());
	}

	/**
	 * Delegates to the shared CommonService, passing the converted SortedFilter unchanged.
	 */
	private ComplexResult<ClientPrincipal> getPrincipals(ClientPrincipal principal, int start, int maxItems,
			SortedFilter sortedFilter) {
		return CommonService.getPrincipals(principal, start, maxItems, sortedFilter);
	}

	/**
	 * The client object's id field carries the snapshot id, while the participant reference is
	 * parsed from its own external string. Membership is recomputed within that snapshot's
	 * versioning context, and a failure is only logged.
	 */
	public void refreshParticipantGroupMembers(ClientRoleBindingEntry clientObject) {
		try {
			ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(clientObject.getId()));
			VersioningContext rootVersioningContext = VersioningContext.forSnapshot(snapshotId);
			Reference<POType.Participant> participantRef = POType.Participant.cast(Reference
					.fromExternalString(clientObject.getParticipantRef()));
			ParticipantGroupsDelegateFactory.getInstance().newInstance().updateParticipantGroupMembership(
					rootVersioningContext, participantRef);
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}
	}
	
	/**
	 * Builds one entry per participant group of the snapshot named by clientObject's id: display
	 * name, group id and type, a "where used" list of favorites and tasks, and the user and group
	 * members. An exception part-way stops the loop, but entries built before it are kept and
	 * still sorted by group name at the end.
	 */
	private ComplexResult<ClientRoleBindingEntry> getRoleBindings(ClientRoleBindingEntry clientObject, int start,
			int maxItems, SortedFilter sortedFilter) {
		ComplexResult<ClientRoleBindingEntry> roleBindings = new ComplexResult<ClientRoleBindingEntry>();
		try {
			ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(
					clientObject.getId()));
			VersioningContext rootVersioningContext = VersioningContext.forSnapshot(snapshotId);
			List<ParticipantGroup> participantGroups = ParticipantGroupsDelegateFactory.getInstance().newInstance()
				.listParticipantGroups(rootVersioningContext);
			for (ParticipantGroup participantGroup : participantGroups) {
				ClientRoleBindingEntry entry = new ClientRoleBindingEntry();
				entry.setId(clientObject.getId());
				// getDisplayName prefers a localized library name for the participant and falls
				// back to the stored participant name.
				entry.setGroupName(getDisplayName(participantGroup.getParticipantId(), participantGroup.getParticipantName()));
				entry.setGroupId(ID.toExternalString(participantGroup.getGroupId()));
				Reference<POType.Participant> participantRef = ReferenceHelper.breadthFirstIdSearch(
						rootVersioningContext, participantGroup.getParticipantId());
				entry.setParticipantRef(Reference.toExternalString(participantRef));
				UserGroup userGroup = SecurityDelegateFactory.getInstance().newInstance().getGroup(
						participantGroup.getGroupId());
				// Group type 1 marks a group whose type equals
				// ParticipantGroupsCore.PARTICIPANT_GROUP_TYPE; any other type, including null,
				// gives 0, since Integer.equals returns false for null.
				if (Integer.valueOf(ParticipantGroupsCore.PARTICIPANT_GROUP_TYPE).equals(userGroup.getGroupType())) {
					entry.setGroupType(1);
				} else {
					entry.setGroupType(0);
				}
				List<Favorite> favorites = FavoriteFactory.getInstance().findByGroupId(participantGroup.getGroupId());
				// Maps each favorite's display name to the set of POTypes that use that name, so
				// names shared across types can be told apart below.
				Map<String, Set<POType<?>>> equalNameCounts = new HashMap<String, Set<POType<?>>>();
				// The raw casts let the differently typed POType constants share one
				// List<POType<?>>. Only favorites of these five types are resolved to their
				// target's name.
				List<POType<?>> knownFavoriteTypes = Arrays.asList((POType) POType.BPD, (POType) POType.TWProcess,
						(POType) POType.Report, (POType) POType.Scoreboard, (POType) POType.Epv);
				for (Favorite favorite : favorites) {
					POType type = favorite.getItemType();
					String name;
					if (knownFavoriteTypes.contains(type)) {
						// compute the favorite name from its target
						VersioningContext context = VersioningContext.forRuntime(favorite.getSnapshotId(), favorite
								.getTip());
						@SuppressWarnings("unchecked")
						AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(type);
						@SuppressWarnings("unchecked")
						NamedPO po = (NamedPO) factory.findByPrimaryKey(context, favorite.getItemRef());
						name = po.getName();
					} else {
						// otherwise use the favorite's own name
						name = favorite.getName();
					}
					// Example: a BPD and a service both named "Orders" give {"Orders" -> {BPD,
					// TWProcess}}; a second BPD favorite named "Orders" adds nothing, since the
					// set keeps one entry per type.
					Set<POType<?>> count = equalNameCounts.get(name);
					if (count == null) {
						count = new HashSet<POType<?>>();
						equalNameCounts.put(name, count);
					}
					count.add(type);
				}
				List<String> formattedNames = new ArrayList<String>();
				for (Map.Entry<String, Set<POType<?>>> count : equalNameCounts.entrySet()) {
					String name = count.getKey();
					// add a POType qualifier if there are multiple favorites with the same name
					boolean disambiguateTypeName = count.getValue().size() > 1;
					for (POType<?> type : count.getValue()) {
						formattedNames.add(getFormattedName(type, name, disambiguateTypeName));
					}
				}

				// now get the tasks
				List<Task> tasks = TaskFactory.getInstance().findByGroupId(participantGroup.getGroupId());
				for (Task task : tasks) {
					// Names are HTML-escaped before being wrapped in bold tags because the list is
					// HTML markup; String.valueOf turns a null name into the text "null".
					formattedNames.add("Receive <b>" + SafeHtmlUtils.htmlEscape(String.valueOf(task.getActivityName()))
							+ "</b> in <b>" + SafeHtmlUtils.htmlEscape(String.valueOf(getProcessName(task))) + "</b>");
				}
				// Plain string sort of the markup, so entries group by their leading text ("<b>",
				// "Edit", "Receive", "Starts", "View") before the names are compared.
				Collections.sort(formattedNames);

				entry.setWhereUsed(formattedNames);
				List<ClientPrincipal> members = new ArrayList<ClientPrincipal>();
				List<UserInfo> userMembers = SecurityDelegateFactory.getInstance().newInstance()
						.listUserChildrenByGroup(participantGroup.getGroupId());
				for (UserInfo userMember : userMembers) {
					members.add(new ClientPrincipal(ClientPrincipal.Type.USER, ID.toExternalString(userMember
							.getUserId()), userMember.getUsername(), userMember.getFullname(), userMember
							.getFullname()));
				}
				List<UserGroup> groupMembers = SecurityDelegateFactory.getInstance().newInstance()
						.listGroupChildrenByGroup(participantGroup.getGroupId());
				for (UserGroup groupMember : groupMembers) {
					members.add(new ClientPrincipal(ClientPrincipal.Type.GROUP, ID.toExternalString(groupMember.getId()),
							groupMember.getGroupName(), groupMember.getGroupName(), groupMember.getDescription()));
				}
				// Members are sorted by full name, or by account name when the full name is null;
				// users and groups are mixed in one order.
				SortUtils.sort(members, new SortUtils.FieldSelector<ClientPrincipal>() {
					public String getValue(ClientPrincipal item) {
						return item.getFullName() != null ? item.getFullName() : item.getName();
					}
				});
				entry.setMembers(members);
				entry.setNumberMembers(members.size());
				entry.setNumberTasks(tasks.size());
				roleBindings.add(entry);
			}
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}
		SortUtils.sort(roleBindings.getList(), new SortUtils.FieldSelector<ClientRoleBindingEntry>(){
			@Override
			public String getValue(ClientRoleBindingEntry item) {
				return item.getGroupName();
			}
		});
		return roleBindings;
	}
	
	/**
	 * Produces one HTML line for a favorite: a verb chosen by POType, the escaped name in bold,
	 * and a type suffix only when addTypeName is set. Types outside the five known ones get only
	 * the bold name.
	 */
	private String getFormattedName(POType<?> type, String name, boolean addTypeName) {
		name = SafeHtmlUtils.htmlEscape(String.valueOf(name));
		if (POType.BPD.equals(type)) {
			return "Starts <b>" + name + "</b>" + (addTypeName ? " BPD" : "");
		} else if (POType.TWProcess.equals(type)) {
			return "Starts <b>" + name + "</b>" + (addTypeName ? " service" : "");
		} else if (POType.Report.equals(type)) {
			return "View <b>" + name + "</b>" + (addTypeName ? " report" : "");
		} else if (POType.Scoreboard.equals(type)) {
			return "View <b>" + name + "</b>" + (addTypeName ? " scoreboard" : "");
		} else if (POType.Epv.equals(type)) {
			return "Edit <b>" + name + "</b>" + (addTypeName ? " EPV" : "");
		} else {
			return "<b>" + name + "</b>";
		}
	}

	/**
	 * Searches the engine for the task's BPD instance by id and returns the BPD name of the first
	 * result. The assert states the expectation of exactly one match and is checked only when
	 * assertions are enabled.
	 */
	private String getProcessName(Task task) throws TeamWorksException {
		BPDInstanceSearchFilter filter = new BPDInstanceSearchFilter();
		filter.setBpdInstanceId(new BPDInstanceId(task.getBpdInstanceId()));
		List<BPDInstanceSearchResult> bpdInstances = engineServicesAPI.findBPDInstances(filter, 0, 0);
		assert bpdInstances.size() == 1 : "There should be one instance.";
		BPDInstanceSearchResult instance = bpdInstances.get(0);
		// todo:check localization when retrieving the process name
		return instance.getBpdName();
	}

	/**
	 * Reloads the group, sets its parent to the client's team manager group id or clears it when
	 * that id is null, and writes the whole group back; other client fields are ignored. Errors
	 * are logged only.
	 */
	public void updateGroup(ClientPrincipal group) {
		try {
			ID<POType.UserGroup> groupId = POType.UserGroup.cast(ID.fromExternalString(group.getId()));
			UserGroup userGroup = getSecurityDelegate().getGroup(groupId);
			if(group.getTeamManagerGroupId() != null){
				userGroup.setParentGroupId(POType.UserGroup.cast(ID.fromExternalString(group.getTeamManagerGroupId())));
			} else {
				userGroup.setParentGroupId(null);
			}
			getInternalGroupsDelegate().updateInternalGroup(userGroup);
		} catch (TeamWorksException ex) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", ex);
		}
	}
	/**
	 * Lists the items exposed in a snapshot, tip or not as the client object says, keeps only
	 * those of the requested data type when one is set, and sorts by name under name sort and by
	 * expose type otherwise. start and maxItems do not limit the list.
	 */
	private ComplexResult<ClientExposedItem> getExposedItems(ClientExposedItem item, int start, final int maxItems,
			final SortedFilter sortedFilter) {
		ComplexResult<ClientExposedItem> items = new ComplexResult<ClientExposedItem>();
		try {
			List<ExposedItem> exposedItems = getRuntimeDelegate().getExposedItems(
					POType.Snapshot.cast(ID.fromExternalString(item.getId())), item.isTip());
			for (ExposedItem exposedItem : exposedItems) {
				// A null data type, as left by the state filters in getData, keeps every item; a
				// content filter keeps only items whose id has that POType.
				if (sortedFilter.getDataType() == null || sortedFilter.getDataType() == exposedItem.getItemId().getType()) {
					items.add(fromExposedItem(exposedItem));
				}
			}

			SortUtils.sort(items.getList(), new SortUtils.FieldSelector<ClientExposedItem>() {
				public String getValue(ClientExposedItem item){
					// The key is chosen per item but depends only on the shared sortedFilter, so
					// every item is sorted by the same field.
					if (sortedFilter.getSortType() == SortedFilter.SortType.Name) {
						return item.getName();
					} else {
						return item.getExposeType();
					}
				}
			});
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}
		return items;
	}

	/**
	 * MAKE_DEFAULT goes through the repository delegate; FLIP_ACTIVATION_STATE activates or
	 * deactivates through PAL; other actions only refresh. The refreshed snapshot is returned. Any
	 * exception becomes a RepositoryException with a localized message: palAction records which
	 * PAL call was attempted and stays null for MAKE_DEFAULT, so getUIMessage gives its generic
	 * text then.
	 */
	public ClientInstalledSnapshot modifySnapshot(ClientInstalledSnapshot clientSnapshot, SnapshotAction typeOfAction)
			throws RepositoryException {
		Action palAction = null;
		try {
			ID<POType.Snapshot> id = POType.Snapshot.cast(ID.fromExternalString(clientSnapshot.getId()));

			if (typeOfAction.equals( SnapshotAction.MAKE_DEFAULT) ) {
				RepositoryServicesDelegateFactory.getInstance().newInstance().setDefaultSnapshot(id);
			} else if ( typeOfAction.equals( SnapshotAction.FLIP_ACTIVATION_STATE) ) {
				// The direction follows the active flag sent by the client: an inactive snapshot
				// is activated, an active one deactivated.
				if ( !clientSnapshot.getIsActive() ) {
					palAction = Action.ProcessServerActivate;
					PAL.INSTANCE.getProcessServerActions().activate( getPALContainerObject(clientSnapshot));
				} else {
					palAction = Action.ProcessServerDeactivate;
					PAL.INSTANCE.getProcessServerActions().deactivate( getPALContainerObject(clientSnapshot));
				}
			}

			return getInstalledSnapshot(clientSnapshot);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION_WHILE_MODIFYING_SNAPSHOT", e);
			throw new RepositoryException( getUIMessage(clientSnapshot, palAction, e ) );
		}

	}

	/*
	 * Undeploys the snapshot from the process server.
	 */
	public ClientInstalledSnapshot removeSnapshot(ClientInstalledSnapshot snapshot) throws RepositoryException {
		// Undeploys through PAL and returns the refreshed entry, which is null when the snapshot
		// no longer appears in the listing. Failures become a RepositoryException with the
		// undeploy-specific message.
		Action palAction = Action.ProcessServerUndeploy;
		try {
			PAL.INSTANCE.getProcessServerActions().undeploy( getPALContainerObject(snapshot) );
			return getInstalledSnapshot(snapshot);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
			throw new RepositoryException( getUIMessage( snapshot, palAction, e ) );
		}
	}

	/**
	 * True when the engine finds at least one BPD instance in the snapshot; a lookup failure is
	 * logged and reported as false. setStateAndPossibleActions calls this once per snapshot to
	 * decide whether Stop may be offered.
	 */
	public boolean hasActiveInstances(ClientInstalledSnapshot snapshot) {
		boolean hasInstances = false;
		try {
			BPDInstanceSearchFilter filter = new BPDInstanceSearchFilter();
			BPDEngineServicesDelegate bpdEngine = BPDEngineServicesDelegateFactory.getInstance().newInstance();
			filter.addSnapshot(POType.Snapshot.cast(ID.fromExternalString(snapshot.getId())));
			List<BPDInstanceSearchResult> bpds = bpdEngine.findBPDInstances(filter, -1, 0);
			if (bpds.size() > 0) {
				hasInstances = true;
			}
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}
		return hasInstances;
	}

	/**
	 * Copies an Epv into a ClientEPV with its variables, each variable's current value and its
	 * full dated value history. A variable whose value history can't be read is left out, because
	 * the continue comes before vars.add. Dates use the short date and medium time formats from
	 * DateFormatUtils.
	 */
	private ClientEPV fromEpv(Epv epv, ID<POType.Snapshot> snapshotId) {
		VersioningContext context = VersioningContext.forSnapshot(snapshotId);
		ClientEPV result = new ClientEPV();
		result.setId(ID.toExternalString(epv.getId()));
		result.setSnapshotId(ID.toExternalString(snapshotId));
		result.setEpvName(epv.getName());
		result.setEpvDescription(epv.getDescription());
		
		DateFormat fDate = DateFormatUtils.getDateFormat("short");
		DateFormat fTime = DateFormatUtils.getTimeFormat("medium");

		List<ClientEPVVariable> vars = new ArrayList<ClientEPVVariable>(epv.getEpvVars().size());
		result.setVariables(vars);
		for (EpvVar epvVar : epv.getEpvVars()) {
			ClientEPVVariable var = new ClientEPVVariable();
			var.setId(ID.toExternalString(epvVar.getId()));
			var.setName(epvVar.getName());
			var.setDescription(epvVar.getExtDescription());
			var.setEpvId(ID.toExternalString(epv.getId()));
			var.setSnapshotId(ID.toExternalString(snapshotId));
			EpvVarValue currentValue = epvVar.getCurrentValue(context);
			if (null != currentValue) {
				var.setCurrentValue(currentValue.getValue());
			}
			List<EpvVarValue> epvValues = null;
			try {
				epvValues = epvVar.getEpvVarValues(context);
			} catch (TeamWorksException e1) {
				logger.log(Level.SEVERE, "EXCEPTION_GET_EPV_VAR_VALUES", new Object[] { epvVar.getId() });
				// skip variables whose values can't be read
				continue;
			}
			vars.add(var);
			List<ClientEPVVarValue> values = new ArrayList<ClientEPVVarValue>(epvValues.size());
			var.setValues(values);
			for (EpvVarValue epvValue : epvValues) {
				ClientEPVVarValue value = new ClientEPVVarValue();
				value.setId(ID.toExternalString(epvValue.getId()));
				value.setValue(epvValue.getValue());
				value.setEffectiveDate(epvValue.getEffectiveOn().getTime());
				value.setLocalizedDateEffectiveDate(fDate.format(epvValue.getEffectiveOn()));
				value.setLocalizedTimeEffectiveDate(fTime.format(epvValue.getEffectiveOn()));
				// The modifier and modification date come from the variable, not the value, so
				// every value of one variable shows the same modifier and date. A failed user
				// lookup is logged and shown as "Unknown".
				ID<POType.User> userId = epvVar.getLastModifiedByUserId();
				SecurityDelegate securityDelegate = SecurityDelegateFactory.getInstance().newInstance();
				try {
					value.setModifiedBy(securityDelegate.getUserInformation(userId, null).getUsername());
				} catch (TeamWorksException e) {
					logger.log(Level.SEVERE, "EXCEPTION_TRYING_TO_GET_USER_NAME", e);
					value.setModifiedBy("Unknown");
				}
				value.setModifiedDate(epvVar.getLastModified().getTime());
				value.setLocalizedDateModifiedDate(fDate.format(epvVar.getLastModified()));
				value.setLocalizedTimeModifiedDate(fTime.format(epvVar.getLastModified()));
				values.add(value);
			}
		}
		return result;
	}

	/**
	 * The name prefers a localized library name for the item id. BPDs, services, reports,
	 * scoreboards and EPVs also carry the participant group and its display name; UCAs show their
	 * detail text and web services their WSDL URI; any other type is returned with its type unset.
	 */
	private ClientExposedItem fromExposedItem(ExposedItem<?> item) {
		ClientExposedItem clientExposedItem = new ClientExposedItem(ID.toExternalString(item.getItemId()),getDisplayName(item.getItemId(), item.getName()));
		clientExposedItem.setExposeType(item.getExposedType());
		clientExposedItem.setExposed(item.isExposed());
		clientExposedItem.setFavoriteId(ID.toExternalString(item.getFavoriteId()));

		if (item.getItemId().getType().equals(POType.BPD)) {
			clientExposedItem.setType(ClientExposedItem.Type.BPD);
			clientExposedItem.setGroupName(item.getParticipantGroupName());
			clientExposedItem.setDisplayName(item.getParticipantDisplayName());
		} else if (item.getItemId().getType().equals(POType.TWProcess)) {
			clientExposedItem.setType(ClientExposedItem.Type.SERVICE);
			clientExposedItem.setGroupName(item.getParticipantGroupName());
			clientExposedItem.setDisplayName(item.getParticipantDisplayName());
		} else if (item.getItemId().getType().equals(POType.Report)) {
			clientExposedItem.setType(ClientExposedItem.Type.REPORT);
			clientExposedItem.setGroupName(item.getParticipantGroupName());
			clientExposedItem.setDisplayName(item.getParticipantDisplayName());
		} else if (item.getItemId().getType().equals(POType.Scoreboard)) {
			clientExposedItem.setType(ClientExposedItem.Type.SCOREBOARD);
			clientExposedItem.setGroupName(item.getParticipantGroupName());
			clientExposedItem.setDisplayName(item.getParticipantDisplayName());
		} else if (item.getItemId().getType().equals(POType.Epv)) {
			clientExposedItem.setType(ClientExposedItem.Type.EPV);
			clientExposedItem.setGroupName(item.getParticipantGroupName());
			clientExposedItem.setDisplayName(item.getParticipantDisplayName());
		} else if (item.getItemId().getType().equals(POType.UCA)) {
			clientExposedItem.setType(ClientExposedItem.Type.UCA);
			clientExposedItem.setDisplayName(item.getUcaDetail());
		}  else if (item.getItemId().getType().equals(POType.WebService)) {
			clientExposedItem.setType(ClientExposedItem.Type.WEB_SERVICE);
			clientExposedItem.setDisplayName(item.getWsdlURI());

		}

		return clientExposedItem;
	}

	/**
	 * Adds each principal to the internal group according to its kind. The first failure ends the
	 * loop and is only logged, so principals before it stay added and those after it are not
	 * processed.
	 */
	public void addToGroup(List<ClientPrincipal> principals, String groupId) {
		ID<POType.UserGroup> group = POType.UserGroup.cast(ID.fromExternalString(groupId));
		try {
			for (ClientPrincipal principal : principals) {
				switch (principal.getType()) {
				case GROUP:
					ID<POType.UserGroup> member = POType.UserGroup.cast(ID.fromExternalString(principal.getId()));
					getInternalGroupsDelegate().addGroupToInternalGroup(member, group);
					break;
				case USER:
					ID<POType.User> user = POType.User.cast(ID.fromExternalString(principal.getId()));
					getInternalGroupsDelegate().addUserToInternalGroup(user, group);
					break;
				}
			}
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}
	}

	/**
	 * Mirror of addToGroup: removes each principal by kind, stopping at the first failure with
	 * earlier removals kept.
	 */
	public void removeFromGroup(List<ClientPrincipal> principals, String groupId) {
		ID<POType.UserGroup> group = POType.UserGroup.cast(ID.fromExternalString(groupId));
		try {
			for (ClientPrincipal principal : principals) {
				switch (principal.getType()) {
				case GROUP:
					ID<POType.UserGroup> member = POType.UserGroup.cast(ID.fromExternalString(principal.getId()));
					getInternalGroupsDelegate().removeGroupFromInternalGroup(member, group);
					break;
				case USER:
					ID<POType.User> user = POType.User.cast(ID.fromExternalString(principal.getId()));
					getInternalGroupsDelegate().removeUserFromInternalGroup(user, group);
					break;
				}
			}
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}

	}

	/*
	 * The following methods are used for getting the navigation hierarchy
	 * for the tree on the left side of the page
	 */
	public ClientFolder getNavTree() {
		// Uses the current user's name and security group names as roles to filter the navigation
		// XML, then appends one folder per project of active administration-service favorites. Any
		// Throwable, including a missing or unreadable console file, is logged and gives null.
		try {
			SecurityDelegate securityDelegate = SecurityDelegateFactory.getInstance().newInstance();
			String userName = securityDelegate.getCurrentUserName(null);
			List<UserGroup> securityGroups = securityDelegate.listCurrentUserSecurityGroupMemberships(null);

			List<String> roles = CollectionsFactory.<UserGroup, String, TeamWorksException> transformCollection(
					securityGroups, new UnaryFunction<UserGroup, String, TeamWorksException>() {
						public String execute(UserGroup group) throws TeamWorksException {
							return group.getName();
						}
					});
			NavigationUtil csn = new NavigationUtil(userName, roles);
			// getElement throws when the config file can't be found or parsed; the Throwable
			// handler below catches that.
			Folder tempFolder = csn.parseNavigationXML(consoleConfig.getElement());

			List<Favorite> adminFavorites = getAdminServices();
			List<FavoriteDetails> favoriteDetailList = CollectionsFactory.<FavoriteDetails> newArrayList(ClientServicesDelegateFactory
					.getInstance().newInstance().getFavoriteDetailsList(adminFavorites).values());
			// Display names pass through renameFavorites before the folders are built, so the tree
			// shows the renamed values.
			favoriteDetailList = ClientServicesDelegateFactory.getInstance().newInstance().renameFavorites(
					favoriteDetailList);

			// Folders are appended only when the raw favorite list is non-null and non-empty.
			if (adminFavorites != null && adminFavorites.isEmpty() == false) {
				tempFolder.addElements(getAdminServices(favoriteDetailList));
			}

			return convertTree(tempFolder);

		} catch (Throwable e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}

		return null;
	}

	/**
	 * Copies the leaf's display and link fields, including its localizable flag, into the client
	 * form.
	 */
	private ClientFolderItem toClientFolderItem(FolderItem convertee) {
		ClientFolderItem converted = new ClientFolderItem();

		converted.setName(convertee.getName());
		converted.setLink(convertee.getLink());
		converted.setType(convertee.getType());
		converted.setCodeType(convertee.getCodeType());
		converted.setGwtClass(convertee.getGwtClass());

		converted.setLocalizable(convertee.isLocalizable());

		return converted;
	}

	/**
	 * Recursive copy of the folder tree: leaves become ClientFolderItem, every other node is cast
	 * to Folder and converted in turn, keeping child order.
	 */
	private ClientFolder convertTree(Folder root) {

		List<ClientFolderNode> newList = new ArrayList<ClientFolderNode>();
		for (FolderNode node : root.getElements()) {
			if (node instanceof FolderItem) {
				newList.add(toClientFolderItem((FolderItem) node));
			} else {
				newList.add(convertTree((Folder) node));
			}
		}

		ClientFolder converted = new ClientFolder();
		converted.setName(root.getName());
		converted.setElements(newList);

		converted.setLocalizable(root.isLocalizable());

		return converted;
	}

	/**
	 * On failure returns a fixed anonymous principal instead of null, so the client always
	 * receives a user object.
	 */
	public ClientPrincipal getCurrentUser() {
		try {
			SecurityDelegate securityDelegate = SecurityDelegateFactory.getInstance().newInstance();
			return new ClientPrincipal(ClientPrincipal.Type.USER, ID.toExternalString(securityDelegate
					.getCurrentUserId(null)), securityDelegate.getCurrentUserName(null), securityDelegate
					.getCurrentUserName(null), "");
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}
		return new ClientPrincipal(ClientPrincipal.Type.USER, "0L", "Anonymous", "Anonymous", "Anonymous User");
	}

	public Integer getUserListLimitFromExternalSecurityProvider() {
		return TWConfiguration.getInstance().getCommon().getUserListLimitFromExternalSecurityProvider();
	}

	/**
	 * Returns the given prefix together with the user list limit of the external security provider.
	 */
	public List<Object> getUserListLimitAndPreserveInput(String prefix) {
		// Index 0 holds the prefix unchanged and index 1 the configured limit.
		List<Object> list = new ArrayList<Object>(2);
		list.add(prefix);
		list.add(getUserListLimitFromExternalSecurityProvider());
		return list;
	}

	/**
	 * Returns an empty string rather than null when the configuration lookup throws.
	 */
	public String getCurrentServerName() {
		try {
			return TWConfiguration.getInstance().getServer().getServerName();
		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}
		return "";
	}

	/**
	 * Asks the factory for a delegate on every call; unlike engineServicesAPI, nothing is kept in
	 * a field.
	 */
	private RuntimeServicesDelegate getRuntimeDelegate() {
		return RuntimeServicesDelegateFactory.getInstance().newInstance();
	}

	/**
	 * Returns the active favorites whose exposed type is administration service; callers receive
	 * null on failure.
	 */
	private List<Favorite> getAdminServices() {

		String METHOD_NAME = "getAdminServices";

		RuntimeServicesDelegate delegate = RuntimeServicesDelegateFactory.getInstance().newInstance();
		try {
			List<Favorite> list = delegate.getActiveFavoriteOfServiceExposeType(TWProcess.ExposedType.ADMINISTRATION_SERVICE);
			// The message is built from list.toString() on every call, whether or not FINE logging
			// is on.
			logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Called getAdminServices, resulting list is:/n"
					+ list.toString());
			return list;
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}
		return null;
	}

	/**
	 * Groups the admin services into one folder per project name, each item linking to the
	 * service's launch URL; folders and items are marked non-localizable. Folders come back in
	 * HashMap iteration order, not input or name order.
	 */
	private List<Folder> getAdminServices(List<FavoriteDetails> services) {
		Map<String, Folder> foldersMap = CollectionsFactory.<String, Folder> newHashMap();
		for (FavoriteDetails service : services) {
			Reference<POType.TWProcess> processRef = (Reference<POType.TWProcess>) service.getItemRef();
			String url = toAdminServiceURL(processRef, service.getSnapshotId(), service.getFavoriteId(), service.isTip());
			FolderItem newItem = new FolderItem(service.getDisplayName(), url);
			newItem.setLocalizable(false);
			logger.log(Level.INFO, "FOLDER_CREATED_PROCESS_NAME_URL", new Object[] { service.getDisplayName(), url });

			String currentProjId = service.getProjectName();
			// The project name is the grouping key, so two projects with the same name share one
			// folder.
			Folder folder = foldersMap.get(currentProjId);
			if (folder == null) {
				folder = new Folder(service.getProjectName());
				folder.setLocalizable(false);
				foldersMap.put(currentProjId, folder);
			}
			folder.addElement(newItem);
		}
		return new ArrayList<Folder>(foldersMap.values());
	}

	/**
	 * Builds the relative URL that launches the service: process reference, runtime context for
	 * the snapshot and tip flag, target process id and favorite id. Only the part after the first
	 * dot of the favorite's external id is appended: "prefix.42" contributes "42", and a string
	 * without a dot is kept whole because indexOf returns -1 and substring(0) is the full string.
	 */
	private static String toAdminServiceURL(Reference<POType.TWProcess> processRef, ID<POType.Snapshot> ssId,
			ID<POType.Favorite> favoriteId, boolean tipFlag) {
		StringBuffer base = new StringBuffer();
		base.append("/teamworks/process.lsw?zWorkflowState=5");
		base.append("&zProcessRef=");
		base.append(Reference.toExternalString(processRef));
		base.append("&zBaseContext=");
		base.append(VersioningContext.toExternalString(VersioningContext.forRuntime(ssId, tipFlag)));
		base.append("&zProcessId=");
		base.append(ID.toExternalString(Reference.getTargetId(processRef)));
		base.append("&zNoTaskFav=true&zFavId=");
		String favExtStr = ID.toExternalString(favoriteId);
		base.append(favExtStr.substring(favExtStr.indexOf(".") + 1));
		return base.toString();
	}

	private SecurityDelegate getSecurityDelegate() {
		return SecurityDelegateFactory.getInstance().newInstance();
	}

	/**
	 * Returns the snapshot's admin environment variables sorted by name with case-sensitive
	 * compareTo, each carrying its own value since no source variable is passed. On failure the
	 * list is empty.
	 */
	public List<ClientEnvironmentVariable> getEnvironmentVariables(String snapshotID) {
		List<ClientEnvironmentVariable> environmentVariables = new ArrayList<ClientEnvironmentVariable>();
		List<AdminEnvironmentVariable> environmentVariablesList = new ArrayList<AdminEnvironmentVariable>();
		try {
			VersioningContext targetContext = VersioningContext.forSnapshot(POType.Snapshot.cast(ID
					.fromExternalString(snapshotID)));
			environmentVariablesList = EnvironmentServicesDelegateFactory.getInstance().newInstance()
					.getAdminEnvironmentVariables(targetContext);

			Collections.sort(environmentVariablesList, new Comparator<AdminEnvironmentVariable>() {
				public int compare(AdminEnvironmentVariable o1, AdminEnvironmentVariable o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});

			for (AdminEnvironmentVariable envVarEntry : environmentVariablesList) {
				environmentVariables.add(fromAdminEnvironmentVariable(envVarEntry, null));
			}
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}
		return environmentVariables;
	}

	/**
	 * The reference and snapshot id are parsed from the client's external strings; failures
	 * reported as TeamWorksException are only logged.
	 */
	public void setEnvironmentVariableValue(String snapshotID, String externalEnvVarRef, String value) {
		try {
			Reference<POType.EnvironmentVariable> envVarRef = POType.EnvironmentVariable.cast(Reference
					.fromExternalString(externalEnvVarRef));
			VersioningContext context = VersioningContext.forSnapshot(POType.Snapshot.cast(ID.fromExternalString(snapshotID)));
			getEnvironmentDelegate().setValue(context, envVarRef, value);
		} catch (TeamWorksException e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", e);
		}
	}

	/**
	 * Name and reference always come from envVar; the value comes from sourceVar when given, else
	 * from envVar. The sync preview uses this to show one side's variable with the other side's
	 * value.
	 */
	private ClientEnvironmentVariable fromAdminEnvironmentVariable(AdminEnvironmentVariable envVar,
			AdminEnvironmentVariable sourceVar) throws TeamWorksException {
		return new ClientEnvironmentVariable(envVar.getName(),
				sourceVar != null ? sourceVar.getValue() : envVar.getValue(), Reference.toExternalString(envVar
						.getEnvVarRef()));
	}

	private EnvironmentServicesDelegate getEnvironmentDelegate() {
		return EnvironmentServicesDelegateFactory.getInstance().newInstance();
	}

	private InternalGroupsDelegate getInternalGroupsDelegate() {
		return InternalGroupsDelegateFactory.getInstance().newInstance();
	}

	/**
	 * Returns a single-entry result for the group named by item's id: its user members sorted by
	 * user name, followed by its group members sorted by group name. A failure gives an empty
	 * result.
	 */
	private ComplexResult<ClientSecurityGroup> getSecurityGroups(ClientSecurityGroup item, int start, int maxItems,
			SortedFilter sortedFilter) {
		ComplexResult<ClientSecurityGroup> groups = new ComplexResult<ClientSecurityGroup>();
		try {

			ClientSecurityGroup group = new ClientSecurityGroup();
			group.setId(item.getId());
			ID<POType.UserGroup> groupId = POType.UserGroup.cast(ID.fromExternalString(item.getId()));
			List<ClientPrincipal> members = new ArrayList<ClientPrincipal>();
			// get the member users
			List<UserInfo> userMembers = SecurityDelegateFactory.getInstance().newInstance().listUserChildrenByGroup(
					groupId);
			SortUtils.sort(userMembers, new SortUtils.FieldSelector<UserInfo>(){
				public String getValue(UserInfo item){
					return item.getUsername();
				}
			});

			for (UserInfo userMember : userMembers) {
				members.add(new ClientPrincipal(ClientPrincipal.Type.USER, ID.toExternalString(userMember.getUserId()),
						userMember.getUsername(), userMember.getFullname(), userMember.getFullname()));
			}

			// get the member groups
			List<UserGroup> groupMembers = SecurityDelegateFactory.getInstance().newInstance().listGroupChildrenByGroup(
					groupId);
			SortUtils.sort(groupMembers, new SortUtils.FieldSelector<UserGroup>(){
				public String getValue(UserGroup item){
					return item.getGroupName();
				}
			});
			for (UserGroup groupMember : groupMembers) {
				// Member groups carry their description in both the full-name and description
				// slots, unlike getRoleBindings, which puts the group name in the full-name slot.
				members.add(new ClientPrincipal(ClientPrincipal.Type.GROUP, ID.toExternalString(groupMember.getId()),
						groupMember.getGroupName(), groupMember.getDescription(), groupMember.getDescription()));
			}
			group.setMembers(members);

			groups.add(group);
		} catch (TeamWorksException ex) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", ex);
		}
		return groups;
	}

	/**
	 * Creates an internal group using name as both group and display name and returns the stored
	 * group as a principal, or null on failure.
	 */
	public ClientPrincipal createGroup(String name, String description) {
		try {
			UserGroup group = new UserGroup();
			group.setGroupName(name);
			group.setDisplayName(name);
			group.setDescription(description);
			group = getInternalGroupsDelegate().createInternalGroup(group);
			return new ClientPrincipal(ClientPrincipal.Type.GROUP, ID.toExternalString(group.getId()),
					group.getGroupName(), group.getDescription(), group.getDescription());
		} catch (TeamWorksException ex) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", ex);
		}
		return null;
	}

	/**
	 * Deletes by id; a failure is logged only.
	 */
	public void deleteGroup(String id) {
		try {
			ID<POType.UserGroup> groupId = POType.UserGroup.cast(ID.fromExternalString(id));
			getInternalGroupsDelegate().deleteInternalGroup(groupId);
		} catch (TeamWorksException ex) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION", ex);
		}
	}

	/**
	 * Migrates from one snapshot to another through the runtime delegate; failures are logged with
	 * both ids and not reported to the client.
	 */
	public void migrate(String from, String to) {
		try {
			RuntimeServicesDelegateFactory.getInstance().newInstance().migrate(POType.Snapshot.cast(ID.fromExternalString(from)),
					POType.Snapshot.cast(ID.fromExternalString(to)));
		} catch (TeamWorksException e) {
			WLELoggerUtils.logError(logger, "MIGRATION_EXCEPTION", new Object[] { from, to }, e);
		}

	}

	private PersistenceServicesDelegate getPersistenceDelegate() {
		return PersistenceServicesDelegateFactory.getInstance().newInstance();
	}

	/**
	 * Copies the chosen kinds of settings from the source snapshot to the target; each flag
	 * enables one kind. Any exception is logged and swallowed.
	 */
	public void syncSnapshotSettings(String srcSnapshotId, String targetSnapshotId, boolean syncEnvironmentVariables,
			boolean syncParticipantGroups, boolean syncEPVValues) {
		ID<POType.Snapshot> srcSnapshot = POType.Snapshot.cast(ID.fromExternalString(srcSnapshotId));
		ID<POType.Snapshot> targetSnapshot = POType.Snapshot.cast(ID.fromExternalString(targetSnapshotId));
		try {
			getRuntimeDelegate().syncSnapshotSettings(srcSnapshot, targetSnapshot, syncEnvironmentVariables,
					syncParticipantGroups, syncEPVValues);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "SNAP_SHOT_SETTINGS_EXCEPTION", e);
		}

	}

	/**
	 * Fetches the runtime's sync preview for the two snapshots and converts it, returning null on
	 * any failure.
	 */
	public ClientSyncSnapshotPreview getSyncSnapshotsPreview(String srcSnapshotId, String targetSnapshotId) {
		ID<POType.Snapshot> srcSnapshot = POType.Snapshot.cast(ID.fromExternalString(srcSnapshotId));
		ID<POType.Snapshot> targetSnapshot = POType.Snapshot.cast(ID.fromExternalString(targetSnapshotId));
		try {
			return fromSyncSnapshotPreview(getRuntimeDelegate().getSyncSnapshotPreview(srcSnapshot, targetSnapshot));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "GET_SNAP_SHOTS_PREVIEW_EXCEPTION", e);
			return null;
		}
	}

	/**
	 * Each preview map pairs two server objects under one key. In every conversion the pair's
	 * second element supplies identity and names, and the first, when non-null, supplies the
	 * compared data: environment variable values, participant member counts and EPV variables.
	 */
	private ClientSyncSnapshotPreview fromSyncSnapshotPreview(SyncSnapshotPreview preview) {
		try {
			Set<Map.Entry<String, Pair<AdminEnvironmentVariable, AdminEnvironmentVariable>>> environmentVariables = preview
					.getEnvironmentVariables().entrySet();
			Map<String, ClientEnvironmentVariable> clientEnvironmentVariables = CollectionsFactory
					.<String, ClientEnvironmentVariable> newHashMap();
			for (Map.Entry<String, Pair<AdminEnvironmentVariable, AdminEnvironmentVariable>> entry : environmentVariables) {
				Pair<AdminEnvironmentVariable, AdminEnvironmentVariable> serverPair = entry.getValue();
				clientEnvironmentVariables.put(entry.getKey(), fromAdminEnvironmentVariable(serverPair.getSecond(),
						serverPair.getFirst()));
			}
			Set<Map.Entry<String, Pair<ParticipantGroup, ParticipantGroup>>> participantGroups = preview
					.getParticipantGroups().entrySet();
			Map<String, ClientParticipantGroup> clientParticipantGroups = CollectionsFactory
					.<String, ClientParticipantGroup> newHashMap();
			for (Map.Entry<String, Pair<ParticipantGroup, ParticipantGroup>> entry : participantGroups) {
				Pair<ParticipantGroup, ParticipantGroup> serverPair = entry.getValue();
				clientParticipantGroups.put(entry.getKey(), fromParticipantGroup(serverPair.getSecond(), serverPair
						.getFirst()));
			}
			Set<Map.Entry<String, Pair<AdminEPV, AdminEPV>>> epvValues = preview.getEPVValues().entrySet();
			Map<String, ClientEPV> clientEPVValues = CollectionsFactory.<String, ClientEPV> newHashMap();
			for (Map.Entry<String, Pair<AdminEPV, AdminEPV>> entry : epvValues) {
				Pair<AdminEPV, AdminEPV> serverPair = entry.getValue();
				clientEPVValues.put(entry.getKey(), fromAdminEPV(serverPair.getSecond(), serverPair.getFirst()));
			}

			ClientSyncSnapshotPreview clientPreview = new ClientSyncSnapshotPreview();
			clientPreview.setClientEnvironmentVariables(clientEnvironmentVariables);
			clientPreview.setClientParticipantGroups(clientParticipantGroups);
			clientPreview.setClientEPVs(clientEPVValues);

			return clientPreview;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "SNAP_SHOT_PREVIEW_EXCEPTION", e);
			return null;
		}
	}

	/**
	 * Name and group id come from partGroup; the user and group member counts are taken from
	 * sourceGroup's group when it is given, otherwise from partGroup's.
	 */
	private ClientParticipantGroup fromParticipantGroup(ParticipantGroup partGroup, ParticipantGroup sourceGroup)
			throws TeamWorksException {
		ClientParticipantGroup targetGroup = new ClientParticipantGroup();
		targetGroup.setGroupName(partGroup.getParticipantName());
		targetGroup.setGroupId(ID.toExternalString(partGroup.getGroupId()));
		ID<POType.UserGroup> groupId = sourceGroup != null ? sourceGroup.getGroupId() : partGroup.getGroupId();
		targetGroup.setNumMembers(SecurityDelegateFactory.getInstance().newInstance().listUserChildrenByGroup(groupId)
				.size());
		targetGroup.setNumGroups(SecurityDelegateFactory.getInstance().newInstance().listGroupChildrenByGroup(groupId)
				.size());
		return targetGroup;
	}

	/**
	 * Name and snapshot id come from epv, the variables and their values from sourceEpv when
	 * given. Each variable name maps to a list of strings, turned into one ClientEPVVarValue per
	 * string with no ids or dates.
	 */
	private ClientEPV fromAdminEPV(AdminEPV epv, AdminEPV sourceEpv) {
		ClientEPV clientEPV = new ClientEPV();
		clientEPV.setEpvName(epv.getEPVName());
		clientEPV.setSnapshotId(ID.toExternalString(epv.getSnapshotId()));
		List<ClientEPVVariable> variables = CollectionsFactory.<ClientEPVVariable> newArrayList();
		for (Map.Entry<String, List<String>> epvVar : (sourceEpv != null ? sourceEpv : epv).getEpvVarValueMap().entrySet()) {
			ClientEPVVariable clientEPVVariable = new ClientEPVVariable();
			clientEPVVariable.setName(epvVar.getKey());
			List<ClientEPVVarValue> varValues = CollectionsFactory.<ClientEPVVarValue> newArrayList();
			for (String value : epvVar.getValue()) {
				ClientEPVVarValue varValue = new ClientEPVVarValue();
				varValue.setValue(value);
				varValues.add(varValue);
			}

			clientEPVVariable.setValues(varValues);
			variables.add(clientEPVVariable);
		}

		clientEPV.setVariables(variables);
		return clientEPV;
	}

	/**
	 * Saves the favorite's enabled flag first; for a UCA item it then loads the UCA in the item's
	 * snapshot and either cancels its scheduled tasks and marks it disabled, or marks it enabled
	 * and reactivates the snapshot's scheduled UCAs. Any exception is logged and swallowed, so the
	 * saved favorite change stays even if the UCA step fails.
	 */
	public void setExposed(String favoriteId, boolean exposed, ClientExposedItem item) {
		try {
			Favorite favorite = FavoriteFactory.getInstance().findByPrimaryKey(POType.Favorite.cast(ID.fromExternalString(favoriteId)));
			favorite.setEnabled(exposed);
			FavoriteFactory.getInstance().save(favorite);

			if(item.getType() == ClientExposedItem.Type.UCA){
				ID<POType.UCA> ucaId = ID.fromExternalString(item.getId());
				ID<POType.Snapshot> snapshotId = ID.fromExternalString(item.getSnapshot().getSnapshotID());
				UnderCoverAgentDef uca = UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(
						VersioningContext.forSnapshot(snapshotId), 
						ucaId);
				if(!exposed) {
					logger.log(Level.INFO, "UCAId is " + item.getId());
					// Scheduled tasks are cancelled by keyword, formed as "uca" followed by the
					// UCA's external id.
					List<String> keywords = Collections.singletonList("uca"+item.getId());
					logger.log(Level.INFO, "Keywords set " + keywords.size());
					logger.log(Level.INFO, keywords.get(0));
					TaskManager.getInstance().cancelTasks(new SpringConnectionFactory(), keywords);
					uca.setIsEnabled(false);
				} else {
					logger.log(Level.INFO, "Enabling UCA "+uca);
					uca.setIsEnabled(true);
					UCASchedulerHelper.activateScheduledUCAs(snapshotId);
				}				
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "SET_EXPOSED_EXCEPTION", e);
		}
	}

	/**
	 * True only when exactly one snapshot shares this snapshot's project; false on any failure.
	 */
	public boolean isOnlySnapInApp(ClientInstalledSnapshot clientSnap) {
		boolean isOnly = false;
		try {
			Snapshot snap = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(
					POType.Snapshot.cast(ID.fromExternalString(clientSnap.getId())));
			ID<POType.Project> projectId = snap.getProjectId();
			SortedFilter projectSortedFilter = new SortedFilter();
			projectSortedFilter.addExtraFilter(new FindByProjectIdFilter(projectId));
			List<Snapshot> snapshotsInProject = getPersistenceDelegate().findByFilter(VersioningContext.none(),
					POType.Snapshot, projectSortedFilter);
			isOnly = snapshotsInProject.size() == 1;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "IS_ONLY_SNAP_IN_APP_EXCEPTION", e);
		}
		return isOnly;
	}

	/**
	 * Errors are logged and treated as not admin.
	 */
	public boolean isAdmin() {
		try {
			return getSecurityDelegate().isAdminUser(null);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "IS_ADMIN_EXCEPTION", e);
		}
		return false;
	}

	/**
	 * Sends the snapshot's tracking definitions under a fresh synchronization GUID, then updates
	 * monitoring definitions and triggers the monitoring lifecycle; the second step runs even if
	 * sending failed. Returns true only when a load result came back and reports OK.
	 */
	public boolean sendTrackingDefinitions(String srcSnapshotId) {
		String synchronizationId = GUID.generateGUID();
		// Send the tracking definitions through the Client Services delegate
		ClientServicesDelegate csDelegate = ClientServicesDelegateFactory.getInstance().newInstance();
		VersioningContext context = VersioningContext.forSnapshot(POType.Snapshot.cast(ID.fromExternalString(srcSnapshotId)),
				true);
		LoadResult result = null;
		try {
			result = csDelegate.sendTrackingDefinitions(context, synchronizationId);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "SEND_TRACKING_DEFINITIONS_EXCEPTION", ex);
		}
		// Only this step is locked; the send above runs outside MONITOR_LOCK and may overlap with
		// other calls.
		synchronized (MONITOR_LOCK) {
			try {
				csDelegate.updateMonitoringDefinitions(context);
				csDelegate.triggerMonitoringLifecycle(context);
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "SEND_TRACKING_DEFINITIONS_EXCEPTION", ex);
			}
		}

		if (result != null && result.isOK()) {
			return true;
		}

		logger.log(Level.SEVERE, "ERROR_SENDING_TRACKING_DEFINITION", new Object[] { srcSnapshotId });
		return false;
	}

	/**
	 * Lists each installed locale by its string form with a display name in that same locale, e.g.
	 * German as "Deutsch". The stored locale is null when the lookup fails; locales collected
	 * before a failure are kept.
	 */
	public PreferencesDataObject getUserPreferences() {
		SecurityDelegate securityDelegate = SecurityDelegateFactory.getInstance().newInstance();
		ArrayList<DisplayLocale> supportedLocales = new ArrayList<DisplayLocale>();
		UserLocalePreferences localePrefs = null;
		try {
			List<Locale> locales = securityDelegate.getInstalledLocales();
			for (Locale locale : locales) {
				supportedLocales.add(new DisplayLocale(locale.toString(), locale.getDisplayName(locale)));
			}

			ID<POType.User> currentUserId = securityDelegate.getCurrentUserId(null);
			localePrefs = securityDelegate.getUserLocalePreferences(currentUserId);

		} catch (TeamWorksException ex) {
			logger.log(Level.SEVERE, "FAILED_TO_LOAD_USER_LOCALE_PREFERENCE");
		}

		PreferencesDataObject prefs = new PreferencesDataObject();
		prefs.setSupportedLocales(supportedLocales);
		prefs.putPreference(UserPreferences.PropertyName.LOCALE, localePrefs == null ? null : localePrefs.getLocale());
		return prefs;
	}

	/**
	 * Stores the new locale for the current user, then copies it into the HTTP session attribute
	 * and a cookie on the response. A failure while storing skips the session and cookie updates.
	 */
	public void setUserPreferences(PreferencesDataObject prefs) {
		try {
			SecurityDelegate securityDelegate = SecurityDelegateFactory.getInstance().newInstance();
			ID<POType.User> currentUserId = securityDelegate.getCurrentUserId(null);
			UserLocalePreferences localePrefs = securityDelegate.getUserLocalePreferences(currentUserId);

			String newLocale = prefs.getPreferenceValue(UserPreferences.PropertyName.LOCALE);
			localePrefs.setLocale(newLocale);
			securityDelegate.setUserLocalePreferences(currentUserId, localePrefs);

			// getThreadLocalRequest is only valid while this RPC call is being served on the
			// current thread.
			getThreadLocalRequest().getSession().setAttribute("org.apache.struts.action.LOCALE", newLocale);

			LocaleUtils.saveLocaleToCookies(newLocale, getThreadLocalResponse());

			logger.log(Level.INFO, "LOCALE_PREFERENCE_CHANGED", new Object[] { newLocale });
		} catch (TeamWorksException ex) {
			logger.log(Level.SEVERE, "CANNOT_STORE_NEW_USER_PREFERENCE", ex);
		}
	}

	// Stops the snapshot
	public ClientInstalledSnapshot stopSnapshot(ClientInstalledSnapshot currentSnapshot) throws RepositoryException  {
		// Stops through PAL and returns the refreshed entry; failures become a RepositoryException
		// with the stop message.
		Action palAction = Action.ProcessServerStop;
		try {
			PAL.INSTANCE.getProcessServerActions().stop( getPALContainerObject(currentSnapshot));
			return getInstalledSnapshot(currentSnapshot);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "RECEIVED_EXCEPTION_WHILE_STOPPING_SNAPSHOT", e);
			throw new RepositoryException( getUIMessage(currentSnapshot, palAction, e ) );
		}
	}

	/**
	 * Builds a PAL container per snapshot, asks PAL for all of them in one call and applies each
	 * response. Any exception, including one from a single container lookup, abandons the
	 * remaining work and is logged with an Ffdc record.
	 */
	private void setStateAndPossibleActions(List<ClientInstalledSnapshot> snapshots) {

		String METHOD_NAME = "setStateAndPossibleActions";

		try {
			// Keys are the client snapshot objects themselves, so the lookups below depend on
			// ClientInstalledSnapshot's equals and hashCode staying stable between put and get.
			Map<ClientInstalledSnapshot, Container> snapshotContainerMap = new HashMap<ClientInstalledSnapshot, Container>();

			for (ClientInstalledSnapshot snapshot : snapshots) {
				snapshotContainerMap.put(snapshot, getPALContainerObject(snapshot));
			}
			Map<Container, Map<String, Object>> responseMaps = PAL.INSTANCE.getProcessServerActions()
					.getStateAndPossibleActions(new ArrayList<Container>(snapshotContainerMap.values()));

			for (ClientInstalledSnapshot snapshot : snapshots) {
				Container container = snapshotContainerMap.get(snapshot);
				setStateAndPossibleActions(snapshot, responseMaps.get(container));
			}
		} catch (Exception e) {
			logger.severe("Can't get the possible actions for the snapshots : " + e.getMessage());
			Manager.Ffdc.log(e, this, CLASS_NAME, METHOD_NAME, new Object[] { snapshots });
		}
	}

	/**
	 * Same as the batched form for one snapshot, with its own PAL call.
	 */
	private void setStateAndPossibleActions(ClientInstalledSnapshot snapshot) {

		String METHOD_NAME = "setStateAndPossibleActions";

		try {
			Map<String, Object> responseMap = PAL.INSTANCE.getProcessServerActions().getStateAndPossibleActions(
					getPALContainerObject(snapshot));
			setStateAndPossibleActions(snapshot, responseMap);

		} catch (Exception e) {
			logger.severe("Can't get the possible actions for the snapshot " + snapshot.getDisplayName() + ": "
					+ e.getMessage());
			Manager.Ffdc.log(e, this, CLASS_NAME, METHOD_NAME, new Object[] { snapshot });

		}
	}

	/**
	 * The state shown is PAL's dynamic state when present, else the repository state. Stop is
	 * dropped from the allowed actions while the snapshot has BPD instances. When PAL reports a
	 * deployment error, the message is worded for the first of Undeploy, Activate or Stop that is
	 * allowed.
	 */
	private void setStateAndPossibleActions(ClientInstalledSnapshot snapshot, Map<String, Object> responseMap) {

		final String METHOD_NAME = "setStateAndPossibleActions";

		List<String> strActions = new ArrayList<String>();

		State dynamicState = (State) responseMap.get(Actions.Parameters.DynamicState);
		State repositoryState = (State) responseMap.get(Actions.Parameters.RepositoryState);
		Set<Action> actions = (Set<Action>) responseMap.get(Actions.Parameters.PossibleActions_RepositoryState);
		PALException deploymentError = (PALException) responseMap.get(Actions.Parameters.Deployment_Error);
		String strState;

		if (dynamicState != null)
			strState = dynamicState.name();
		else
			strState = repositoryState.name();

		snapshot.setState(strState);

		// One BPD instance search per snapshot, so a listing of many snapshots costs one engine
		// query each.
		boolean hasBPDInstances = hasActiveInstances(snapshot);

		for (Action action : actions) {
			if (hasBPDInstances && action == Action.ProcessServerStop)
				continue;

			strActions.add(action.name());
		}

		snapshot.setPossibleActions(strActions);

		if (deploymentError != null) {
			String uiMessage = null;
			if (actions.contains(Action.ProcessServerUndeploy)) {
				uiMessage = getUIMessage(snapshot, Action.ProcessServerUndeploy, deploymentError);
			} else if (actions.contains(Action.ProcessServerActivate)) {
				uiMessage = getUIMessage(snapshot, Action.ProcessServerActivate, deploymentError);
			} else if (actions.contains(Action.ProcessServerStop)) {
				uiMessage = getUIMessage(snapshot, Action.ProcessServerStop, deploymentError);

			}

			// The error text is the action-specific message followed by PAL's own message
			// localized for the current user.
			snapshot.setError(uiMessage + ": " + deploymentError.getMessage(LocaleUtils.getCurrentUserLocale()));

		}
	}

	/** Loads the console configuration and reloads it when the file has changed. */
	private static class ConsoleConfig {

		/**
		 * Parsed document, null until the first successful load; written together with
		 * lastTimestamp under this object's monitor in checkConfig.
		 */
		private Document config;
		/**
		 * Modification time of the loaded file; starting at 0 makes the first check load the file
		 * whenever its modification time is positive.
		 */
		private long lastTimestamp = 0;

		public ConsoleConfig() {
		}

		/**
		 * Reloads if needed and returns the document's root element; checkConfig throws before
		 * this returns if the file is missing.
		 */
		public Element getElement() {
			checkConfig();
			return config != null ? config.getRootElement() : null;
		}

		/**
		 * Reads the server home system property and the console.xml under its config directory,
		 * throwing TeamWorksRuntimeException when either is absent. The file is re-parsed only
		 * when its modification time is strictly later than the one last loaded; the compare and
		 * update happen under this object's lock, so concurrent requests don't parse it twice for
		 * one change.
		 */
		private void checkConfig() {
			String serverHome = System.getProperty("teamworks.server.home");
			if (serverHome == null) {
				throw new TeamWorksRuntimeException("Couldn't load console configuration: "
						+ "system property teamworks.server.home is not set");
			}
			File configFile = new File(serverHome + "/config", "console.xml");
			if (!configFile.exists()) {
				throw new TeamWorksRuntimeException("Couldn't load console configuration: " + "file " + configFile
						+ " doesn't exist.");
			}

			long configFileTimestamp = configFile.lastModified();
			synchronized (this) {
				if (configFileTimestamp > lastTimestamp) {
					config = loadConfig(configFile);
					lastTimestamp = configFileTimestamp;
				}
			}
		}

		/**
		 * Parses the file with the shared SAX builder and closes the reader through
		 * try-with-resources. I/O and XML errors are logged and rethrown as
		 * TeamWorksRuntimeException, so a bad file leaves config and lastTimestamp unchanged and
		 * the next call tries again.
		 */
		private Document loadConfig(File file) {

			final String METHOD_NAME = "loadConfig";
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Loading console configuration: " + file);
				}
				SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
				try (Reader input = new BufferedReader(new FileReader(file))) {
					return saxBuilder.build(input);
				}
			} catch (IOException ex) {
				WLELoggerUtils.logError(logger, "ERROR_DURING_LOAD_CONSOLE_CONFIG", new Object[] { ex }, ex);
				throw new TeamWorksRuntimeException("Error occurred during loading of console configuration: " + ex, ex);
			} catch (JDOMException ex) {
				WLELoggerUtils.logError(logger, "ERROR_DURING_LOAD_CONSOLE_CONFIG", new Object[] { ex }, ex);
				throw new TeamWorksRuntimeException("Error occurred during loading of console configuration: " + ex, ex);
			}
		}

	}

	/**
	 * A "locale" request parameter takes precedence; if parsing it yields null, the per-thread
	 * locale from LocaleUtils is used. Must run while a request is bound to the thread.
	 */
	private Locale getCurrentUserLocale() {
		Locale locale = LocaleUtils.parseLocale(getThreadLocalRequest().getParameter("locale"));
		if (null == locale) {
			locale = LocaleUtils.getCurrentUserLocale();
		}
		return locale;
	}

	/**
	 * Falls back to defaultName whenever LibraryNLS has no name for this id in the current locale.
	 */
	private String getDisplayName(ID id, String defaultName) {
		String name = LibraryNLS.getDisplayName(id, getCurrentUserLocale());
		if (null == name) {
			name = defaultName;
		}
		return name;
	}

	/**
	 * Clears the per-thread user locale once the response is serialized, so it isn't carried over
	 * to later work on the same thread.
	 */
	@Override
	protected void onAfterResponseSerialized(String serializedResponse) {
		super.onAfterResponseSerialized(serializedResponse);
		LocaleUtils.resetPerThreadUserLocale();
	}

	/**
	 * Same reset on the unexpected-failure path, so the locale is cleared whether the call
	 * succeeds or fails.
	 */
	@Override
	protected void doUnexpectedFailure(Throwable e) {
		super.doUnexpectedFailure(e);
		LocaleUtils.resetPerThreadUserLocale();
	}
	
	/**
	 * PAL addresses a snapshot by project, branch and snapshot ids; the client object holds no
	 * project id, so the branch is loaded to read it.
	 */
	private Container getPALContainerObject(ClientInstalledSnapshot snapshot) throws TeamWorksException, PALException {
		ID<POType.Branch> branchId = POType.Branch.cast(ID.fromExternalString(snapshot.getBranchID()));
		ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(snapshot.getId()));
		Branch b = BranchFactory.getInstance().findByBranchId(branchId);
		ID<POType.Project> projectId = b.getProjectId();
		return new Container(projectId, branchId, snapshotId);
	}

	/**
	 * Chooses a localized message key by the PAL action and the PAL error code, filling in the
	 * snapshot name. Exceptions that are not PALException count as InternalError, which reaches
	 * each action's default message. A null action gives a fixed English message.
	 */
	private String getUIMessage(ClientInstalledSnapshot snapshot, Action action, Exception e) {
		String uiMessage = null;
		PALException.Error error = PALException.Error.InternalError;
		if (e instanceof PALException) {
			error = ((PALException)e).getError();
		}

		// no PAL action was involved, e.g. when making a snapshot the default one
		if (action == null) {
			return "An exception occurred while snapshot " + snapshot.getSnapshotName() + 
			" was being modified. Please check the server logs";
		}
		
		switch (action) {
			case ProcessServerActivate :
				switch(error) {
					case DeploymentFailed:
						uiMessage = UIMessages.getMessage("com.ibm.bpm.pal.ActivateSnapshotError_DeployFailed", LocaleUtils.getCurrentUserLocale(), 
								new Object[] {snapshot.getSnapshotName()});
						break;
					case DMgrUnavailable : 
						uiMessage = UIMessages.getMessage("com.ibm.bpm.pal.ActivateSnapshotError_DeploymentManagerStopped", 
								LocaleUtils.getCurrentUserLocale(), 
								new Object[] {snapshot.getSnapshotName()});
						break;
					case UnSupportedApplication :
						// For an unsupported application the message names the snapshot, the
						// container's capability and the server's capability, which needs two more
						// PAL lookups; if those fail, the lookup exception's own message is shown
						// instead.
						try {
							Server server = PAL.INSTANCE.getServer();
							String serverCapability = server.getCapability().name();
							String containerCapability = server.getContainerCapability (getPALContainerObject(snapshot)).name();
							uiMessage = UIMessages.getMessage("com.ibm.bpm.pal.InSufficientServerCapabilityError", 
									LocaleUtils.getCurrentUserLocale(), new Object [] {snapshot.getSnapshotName(), containerCapability, serverCapability});
						} catch (Exception ex) {
							// fall back to the message of the exception
							uiMessage = ex.getMessage();
						}
						break;	
					default :
							uiMessage = UIMessages.getMessage("com.ibm.bpm.pal.ActivateSnapshotError", 
									LocaleUtils.getCurrentUserLocale(), 
									new Object[] {snapshot.getSnapshotName()});
				}
				break; 
			case ProcessServerUndeploy : 
				switch(error) {
				case DMgrUnavailable :
					uiMessage = UIMessages.getMessage("com.ibm.bpm.pal.UndeploySnapshotError_DeploymentManagerStopped", 
							LocaleUtils.getCurrentUserLocale(), 
							new Object[] {snapshot.getSnapshotName()});
					break;
				default :
					uiMessage = UIMessages.getMessage("com.ibm.bpm.pal.UndeploySnapshotError", 
							LocaleUtils.getCurrentUserLocale(), 
							new Object[] {snapshot.getSnapshotName()});
				}
				break;
			// Stop uses one message whatever the error code.
			case ProcessServerStop :
				uiMessage = UIMessages.getMessage("com.ibm.bpm.pal.StopSnapshotError", 
						LocaleUtils.getCurrentUserLocale(), 
						new Object[] {snapshot.getSnapshotName()});
				break;
			case ProcessServerDeactivate :
				switch(error) {
				default : 
					uiMessage = UIMessages.getMessage("com.ibm.bpm.pal.DeactivateSnapshotError", 
							LocaleUtils.getCurrentUserLocale(), 
							new Object[] {snapshot.getSnapshotName()});
				}
			break;
			// Actions without a case of their own get the same fixed English text as the
			// null-action path.
			default :
				uiMessage = "An exception occurred while snapshot " + snapshot.getSnapshotName() + 
				" was being modified. Please check the server logs";
		}
		
		return uiMessage;
	}
}
