/*
 * Tests the installed-snapshot views and actions of the admin service and runtime delegate: sorted
 * and filtered listing, default, activation and stop transitions, removal, instance checks,
 * context lookups and installation status. setUp adds a project whose one snapshot holds an active
 * BPD instance, and helpers turn private fields and snapshot flag columns into short strings for
 * comparison.
 */
package com.alvilin;

import static com.alvilin.TestServer.*;
import static com.alvilin.client.persistence.InstallationStatus.*;
import static com.alvilin.processadmin.client.api.SnapshotAction.*;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.*;

import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.persistence.common.*;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.gwtcommon.client.RepositoryException;
import com.alvilin.gwtcommon.client.clientObjects.*;
import com.alvilin.processadmin.client.clientObjects.*;
import com.alvilin.server.ejb.persistence.SortedFilter;

import java.util.*;

import org.junit.*;

public class InstalledSnapshotsTest {

    static final int BY_NAME = 2;
    static final int BY_DATE = 3;

    final Service service = service();
    final RuntimeServicesDelegate runtime = runtime();

    @Before
    public void setUp() throws Exception {
        reset("insert into project values ('P3','\u00c4pfel','A');"
            + "insert into branch values ('B4','P3','Main','F');"
            + "insert into snapshot values ('S5','B4','a1','F','F','T','T','T',null,'2025-01-01');"
            + "insert into bpd_instance values (4,'S5','Buy',null,'Active')");
    }

    /** The named private fields, concatenated. */
    static String fields(Object target, String... names) throws Exception {
        String values = "";
        for (String name : names) {
            values += field(target, name);
        }
        return values;
    }

    List<ClientInstalledSnapshot> snapshots(Filter filter, int sortType) {
        return service.getData(new ClientInstalledSnapshot(), 0, -1, filter, new Sorter(sortType, true)).getList();
    }

    /** Ids without "2064.", comma-separated, then a space. */
    String snapshotIds(Filter filter, int sortType) {
        // substring(5) drops the five characters of 2064., so 2064.S5 becomes S5; an empty list
        // gives a lone space.
        return snapshots(filter, sortType).stream().map(s -> s.getId().substring(5)).collect(joining(",", "", " "));
    }

    static ID<POType.Snapshot> snapshotId(String uuid) {
        return ID.get(POType.Snapshot, uuid);
    }

    static VersioningContext context(String uuid) {
        return VersioningContext.forSnapshot(snapshotId(uuid));
    }

    /** is_default, is_active, is_started, is_installed, then 1 if activated. */
    static String flags(String uuid) {
        // nvl2 gives 1 when activated_on is set and 0 when null, and a missing snapshot makes the
        // result null. Example: TFFT0 is default, not active, not started, installed, never
        // activated.
        return one("select is_default || is_active || is_started || is_installed || nvl2(activated_on, 1, 0)"
            + " from snapshot where snapshot_id = ?", uuid);
    }

    @Test
    public void getData() throws Exception {
        // By name the list runs S5, S3, S1, S2, so index 0 is S5, 2 is S1 and 3 is S2; the other
        // tests use these positions too.
        var snapshots = snapshots(null, BY_NAME);
        assertEquals("Inactive[ProcessServerActivate]", fields(snapshots.get(0), "state", "possibleActions"));
        assertEquals("Active[ProcessServerDeactivate]1",
            fields(snapshots.get(2), "state", "possibleActions", "instancesRunning"));
        Object bpd = ((List<?>) field(snapshots.get(2), "bpds")).get(0);
        // Hire11 reads as the name Hire, one running and one failed instance.
        assertEquals("Hire11", fields(bpd, "name", "instancesRunning", "instancesFailed"));
        assertEquals("S5,S3,S1,S2 ", snapshotIds(null, BY_NAME));
        assertEquals("S2,S3,S1,S5 ", snapshotIds(null, BY_DATE));
        // Filters narrow the same list: ACTIVE keeps S3 and S1, DEFAULT drops only S2.
        assertEquals("S3,S1 ", snapshotIds(Filter.ACTIVE, BY_NAME));
        assertEquals("S5,S3,S1 ", snapshotIds(Filter.DEFAULT, BY_NAME));
    }

    @Test
    public void modify() throws Exception {
        // Index 3 is S2; afterwards S2 is default and S1 is not.
        var snapshot = service.modifySnapshot(snapshots(null, BY_NAME).get(3), MAKE_DEFAULT);
        assertEquals("TFFT0 FTTT0", flags("S2") + " " + flags("S1"));
        // The first flip activates S2 and sets activated_on; the second deactivates it but leaves
        // it started with its stamp, and Stop becomes an offered action.
        snapshot = service.modifySnapshot(snapshot, FLIP_ACTIVATION_STATE);
        assertEquals("Active TTTT1", field(snapshot, "state") + " " + flags("S2"));
        snapshot = service.modifySnapshot(snapshot, FLIP_ACTIVATION_STATE);
        assertEquals("[ProcessServerActivate, ProcessServerStop] TFTT1",
            field(snapshot, "possibleActions") + " " + flags("S2"));
        assertEquals("Stopped TFFT1", field(service.stopSnapshot(snapshot), "state") + " " + flags("S2"));
        // Removal returns null and clears only is_installed; the row stays, so flags can still
        // read it.
        assertNull(service.removeSnapshot(snapshot));
        assertEquals("TFFF1", flags("S2"));
        // Index 2 is S1, active with a running instance; stopping it fails with this message.
        assertEquals("Snapshot v1 could not be stopped.", assertThrows(RepositoryException.class,
            () -> service.stopSnapshot(snapshots(null, BY_NAME).get(2))).getMessage());
    }

    @Test
    public void instances() throws Exception {
        var snapshots = snapshots(null, BY_NAME);
        assertTrue(service.hasActiveInstances(snapshots.get(2)));
        assertFalse(service.hasActiveInstances(snapshots.get(3)));
        // S1 becomes the only snapshot of its app once S2 is removed, so the two share one.
        assertFalse(service.isOnlySnapInApp(snapshots.get(2)));
        service.removeSnapshot(snapshots.get(3));
        assertTrue(service.isOnlySnapInApp(snapshots.get(2)));
    }

    @Test
    public void installed() throws Exception {
        var filter = new SortedFilter();
        // Tip entries show their branch id and others their snapshot id, so B1 stands for a branch
        // tip.
        assertEquals("B1,S3,S4,S1,S2,S5", runtime.getInstalledSnapshots(filter, true).stream()
            .map(i -> ID.getUUID(i.isTip() ? i.getBranchID() : i.getSnapshotID())).collect(joining(",")));
        var installed = runtime.getSpecificInstalledSnapshot(filter, snapshotId("S1"), false).get(0);
        assertEquals("Hire111", installed.getBPDName() + installed.getInstancesRunning()
            + installed.getInstancesFailed() + installed.getAllInstancesRunning());
        // The S1 row differs from the first entry, yet a second fetch of S1 is found in a HashSet
        // built from the first, so equals and hashCode agree across fetches.
        assertFalse(installed.equals(runtime.getInstalledSnapshots(filter, true).get(0)));
        assertTrue(new HashSet<>(List.of(installed))
            .contains(runtime.getSpecificInstalledSnapshot(filter, snapshotId("S1"), false).get(0)));
        assertEquals("[Unnamed Snapshot]",
            runtime.getSpecificInstalledSnapshot(filter, snapshotId("T1"), true).get(0).getSnapshotName());
    }

    @Test
    public void active() throws Exception {
        runtime.setActiveStatus(snapshotId("S2"), true);
        // FTFT1: active and activated but, unlike the flips in modify, not started.
        assertEquals("FTFT1", flags("S2"));
        load("insert into favorite (item_ref,snapshot_id) values ('25.BP9','S5')");
        // 25.BPX is not among S5's favorites and S5 stays inactive; 25.BP9, tied to S5 by the row
        // above, activates it.
        runtime.setActiveStatus(context("S5"), Reference.fromExternalString("25.BPX"));
        assertEquals("TFTT0", flags("S5"));
        runtime.setActiveStatus(context("S5"), Reference.fromExternalString("25.BP9"));
        assertEquals("TTTT1", flags("S5"));
    }

    @Test
    public void contexts() throws Exception {
        // Three projects with one branch each: ST sits in T, SW in W, and SB and SA in S, with SB
        // deployed later than SA.
        load("insert into project values ('T','T','test'), ('W','W','TWP'), ('S','S','TWSYS');"
            + "insert into branch values ('T','T','Main','F'), ('W','W','Main','F'), ('S','S','Main','F');"
            + "insert into snapshot (snapshot_id,branch_id,deployed_on) values ('ST','T',now()),"
            + " ('SW','W',now()), ('SB','S','2026-02-01'), ('SA','S','2026-01-01')");
        assertEquals(context("S1"), runtime.getVersioningContextByName("HR"));
        assertEquals(context("ST"), runtime.getTestingVersioningContext());
        assertEquals(context("SW"), runtime.getLegacyPortalVersioningContext());
        // Of S's two snapshots the later deployed SB wins until SA is flagged default below.
        assertEquals(context("SB"), runtime.getLegacyDefaultVersioningContext());
        assertNull(runtime.getLegacyAdhocVersioningContext());
        load("update snapshot set is_default = 'T' where snapshot_id = 'SA'");
        assertEquals(context("SA"), runtime.getLegacyDefaultVersioningContext());
        assertThrows(TeamWorksException.class, () -> runtime.getVersioningContextByName("NONE"));
    }

    @Test
    public void installation() throws Exception {
        // S2 gets an installation row with status 1, read back as GlobalAssetMigrated.
        load("insert into installation values ('S2',1); insert into installation_migrating values ('S2','S1')");
        assertEquals(GlobalAssetMigrated, runtime.getInstallationStatus(context("S2")));
        runtime.changeInstallationStatus(context("S2"), Completed);
        runtime.changeInstallationStatus(context("S3"), Completed);
        // S2's row is updated and S3 gets a new one, both storing Completed as 3.
        assertEquals("3,3", one("select listagg(status) from installation"));
        assertEquals(Set.of(snapshotId("S1")), runtime.getSnapshotsMigratingInstances(context("S1")));
        // S1 has no installation row, so its status is null.
        assertNull(runtime.getInstallationStatus(context("S1")));
    }
}
