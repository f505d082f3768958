package com.alvilin;

import static com.alvilin.TestServer.*;
import static com.alvilin.client.persistence.InstallationStatus.*;
import static com.alvilin.processadmin.client.api.SnapshotAction.*;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.*;

import com.alvilin.client.persistence.common.*;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.gwtcommon.client.RepositoryException;
import com.alvilin.gwtcommon.client.clientObjects.*;
import com.alvilin.processadmin.client.clientObjects.*;
import java.util.*;
import org.junit.*;

public class InstalledSnapshotsTest {
    Service s = service();
    com.alvilin.client.delegate.RuntimeServicesDelegate r = runtime();

    @Before
    public void setUp() throws Exception {
        reset("insert into project values ('P3','\u00c4pfel','A');insert into branch values ('B4','P3','Main','F');"
            + "insert into snapshot values ('S5','B4','a1','F','F','T','T','T',null,'2025-01-01');"
            + "insert into bpd_instance values (4,'S5','Buy',null,'Active')");
    }

    Object g(Object o, String n) throws Exception {
        var x = o.getClass().getDeclaredField(n);
        x.setAccessible(true);
        return x.get(o);
    }

    String f(Object o, String... n) throws Exception {
        var v = "";
        for (String m : n) v += g(o, m);
        return v;
    }

    List<ClientInstalledSnapshot> l(Filter x, int t) {
        return s.getData(new ClientInstalledSnapshot(), 0, -1, x, new Sorter(t, true)).getList();
    }

    String ids(Filter x, int t) {
        return l(x, t).stream().map(c -> c.getId().substring(5)).collect(joining(",", "", " "));
    }

    ID<POType.Snapshot> id(String i) { return ID.get(POType.Snapshot, i); }
    VersioningContext c(String i) { return VersioningContext.forSnapshot(id(i)); }

    String row(String i) {
        return one("select is_default||is_active||is_started||is_installed||nvl2(activated_on,1,0)"
            + " from snapshot where snapshot_id=?", i);
    }

    @Test
    public void getData() throws Exception {
        var l = l(null, 2);
        assertEquals("Inactive[ProcessServerActivate] Active[ProcessServerDeactivate]1", f(l.get(0), "state",
            "possibleActions") + " " + f(l.get(2), "state", "possibleActions", "instancesRunning"));
        assertEquals("Hire11", f(((List<?>) g(l.get(2), "bpds")).get(0), "name", "instancesRunning", "instancesFailed"));
        assertEquals("S5,S3,S1,S2 S2,S3,S1,S5 S3,S1 S5,S3,S1 ", ids(null, 2) + ids(null, 3)
            + ids(Filter.ACTIVE, 2) + ids(Filter.DEFAULT, 2));
    }

    @Test
    public void modify() throws Exception {
        var c = s.modifySnapshot(l(null, 2).get(3), MAKE_DEFAULT);
        assertEquals("TFFT0 FTTT0", row("S2") + " " + row("S1"));
        c = s.modifySnapshot(c, FLIP_ACTIVATION_STATE);
        assertEquals("Active TTTT1", g(c, "state") + " " + row("S2"));
        c = s.modifySnapshot(c, FLIP_ACTIVATION_STATE);
        assertEquals("[ProcessServerActivate, ProcessServerStop] TFTT1", g(c, "possibleActions") + " " + row("S2"));
        assertEquals("Stopped TFFT1", g(s.stopSnapshot(c), "state") + " " + row("S2"));
        assertNull(s.removeSnapshot(c));
        assertEquals("TFFF1", row("S2"));
        assertEquals("Snapshot v1 could not be stopped.",
            assertThrows(RepositoryException.class, () -> s.stopSnapshot(l(null, 2).get(2))).getMessage());
    }

    @Test
    public void instances() {
        var l = l(null, 2);
        assertTrue(s.hasActiveInstances(l.get(2)));
        assertFalse(s.hasActiveInstances(l.get(3)));
        assertTrue(s.isOnlySnapInApp(l.get(0)));
        assertFalse(s.isOnlySnapInApp(l.get(2)));
    }

    @Test
    public void installed() throws Exception {
        var a = new com.alvilin.server.ejb.persistence.SortedFilter();
        assertEquals("B1,S3,S4,S1,S2,S5", r.getInstalledSnapshots(a, true).stream()
            .map(i -> ID.getUUID(i.isTip() ? i.getBranchID() : i.getSnapshotID())).collect(joining(",")));
        var i = r.getSpecificInstalledSnapshot(a, id("S1"), false).get(0);
        assertEquals("Hire111[Unnamed Snapshot]", i.getBPDName() + i.getInstancesRunning() + i.getInstancesFailed()
            + i.getAllInstancesRunning() + r.getSpecificInstalledSnapshot(a, id("T1"), true).get(0).getSnapshotName());
    }

    @Test
    public void active() throws Exception {
        r.setActiveStatus(id("S2"), true);
        assertEquals("FTFT1", row("S2"));
        load("insert into favorite (item_ref,snapshot_id) values ('25.BP9','S5')");
        r.setActiveStatus(c("S5"), Reference.fromExternalString("25.BPX"));
        assertEquals("TFTT0", row("S5"));
        r.setActiveStatus(c("S5"), Reference.fromExternalString("25.BP9"));
        assertEquals("TTTT1", row("S5"));
    }

    @Test
    public void contexts() throws Exception {
        load("insert into project values ('T','T','test'),('W','W','TWP'),('S','S','TWSYS');insert into branch values "
            + "('T','T','Main','F'),('W','W','Main','F'),('S','S','Main','F');insert into snapshot (snapshot_id,"
            + "branch_id,deployed_on) values ('ST','T',now()),('SW','W',now()),('SB','S','2026-02-01'),('SA','S','2026-01-01')");
        assertEquals(List.of(c("S1"), c("ST"), c("SW"), c("SB")), List.of(r.getVersioningContextByName("HR"),
            r.getTestingVersioningContext(), r.getLegacyPortalVersioningContext(), r.getLegacyDefaultVersioningContext()));
        assertNull(r.getLegacyAdhocVersioningContext());
        load("update snapshot set is_default='T' where snapshot_id='SA'");
        assertEquals(c("SA"), r.getLegacyDefaultVersioningContext());
        assertThrows(TeamWorksException.class, () -> r.getVersioningContextByName("NONE"));
    }

    @Test
    public void installation() throws Exception {
        load("insert into installation values ('S2',1);insert into installation_migrating values ('S2','S1')");
        assertEquals(GlobalAssetMigrated, r.getInstallationStatus(c("S2")));
        r.changeInstallationStatus(c("S2"), Completed);
        r.changeInstallationStatus(c("S3"), Completed);
        assertEquals("3,3", one("select listagg(status) from installation"));
        assertEquals(Set.of(id("S1")), r.getSnapshotsMigratingInstances(c("S1")));
        assertNull(r.getInstallationStatus(c("S1")));
    }
}
