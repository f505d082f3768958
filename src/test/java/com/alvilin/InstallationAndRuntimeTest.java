/*
 * Exercises the runtime services delegate on the booted server: snapshot installation and
 * installation services, time schedules, expression evaluation on a running service, name
 * disambiguation, reference ids and tracking definitions. setUp adds processes, snapshots,
 * dependencies and schedules to the fixture, and assertions read the database back through
 * TestServer.one.
 */
package com.alvilin;

import static com.alvilin.TestServer.*;
import static org.junit.Assert.*;

import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.common.*;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.*;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.UserPreference;
import com.ibm.bpm.fds.common.JobStatus;
import java.util.*;
import org.junit.Before;
import org.junit.Test;

public class InstallationAndRuntimeTest {
    static VersioningContext ctx(String id) {
        return VersioningContext.forSnapshot(ID.get(POType.Snapshot, id));
    }

    static String installed(String id) {
        // Null when the snapshot has no row, since one returns null for an empty result.
        return one("select is_installed from snapshot where snapshot_id = ?", id);
    }

    @Before
    public void setUp() throws Exception {
        // The dependencies make N1 need K1, K2 and S1, and K2 need K1 too, so K1 is reached along
        // two paths from N1. TS1 and H1, which timeSchedules expects as defaults, are the rows
        // with 'T' last; H1 is inserted after H2.
        reset("insert into process values ('T1', 'PI2', 'pv1', 'Setup', null, null, 'T'),"
            + " ('K1', 'PK1', 'pv1', 'install', null, null, 'T'), ('N1', 'PN1', 'pv1', 'Go', null, null, 'T');"
            + "insert into snapshot (snapshot_id, branch_id, name) values ('N1', 'B1', 'n1'), ('K2', 'BK', 'k2');"
            + "insert into project_dependency values ('N1', 'D1', 'K1'), ('N1', 'D2', 'K2'), ('K2', 'D3', 'K1'),"
            + " ('N1', 'D4', 'S1');"
            + "insert into time_schedule values ('TS1', 'Work', 'T'), ('TS2', 'Night', 'F');"
            + "insert into holiday_schedule values ('H2', 'Bank', 'F'), ('H1', 'Public', 'T');");
    }

    @Test
    public void installSnapshotAndItsServices() throws Exception {
        // Installs through the tip of branch B1 rather than a snapshot id; T1 and K1 are expected
        // installed afterwards.
        runtime().installSnapshot(VersioningContext.forTipOfBranch(ID.get(POType.Branch, "B1")), null);
        assertEquals("T", installed("T1"));
        assertEquals("T", installed("K1"));
        assertEquals(1, runtime().executeSingleInstallationService(ctx("N1")).getResult());
        assertEquals("T", installed("N1"));
        try {
            runtime().installSnapshot(ctx("SX"), null);
            // Reached only if the unknown snapshot SX raises no exception.
            fail();
        } catch (TeamWorksException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("The installation service of the snapshot failed."));
        }
    }

    @Test
    public void toolkitOnceInstalledSkippedNoServiceStillInstalled() throws Exception {
        assertEquals(0, runtime().executeInstallationService(ctx("S1")).size());
        List<EJBWorkflowManagerResult> rs = runtime().executeInstallationService(ctx("N1"));
        assertEquals(2, rs.size());
        // The product is 1 only when both results are 1 or both are -1, so one assertion covers
        // both runs.
        assertEquals(1, rs.get(0).getResult() * rs.get(1).getResult());
        // Two results for three snapshots: K2, which setUp gives no process row, is still marked
        // installed.
        assertEquals("TTT", installed("K1") + installed("K2") + installed("N1"));
    }

    @Test
    public void setupSnapshotInstallation() throws Exception {
        assertEquals(JobStatus.Status.SUCCEEDED, runtime().setupSnapshotInstallation(ctx("S1")).getStatus());
    }

    @Test
    public void timeSchedules() throws Exception {
        ID<POType.TimeSchedule> ts = ID.get(POType.TimeSchedule, "TS1");
        ID<POType.TimePeriod> p1 = ID.get(POType.TimePeriod, "P1"), p2 = ID.get(POType.TimePeriod, "P2");
        runtime().addTimePeriodToTimeSchedule(p1, ts);
        runtime().addTimePeriodToTimeSchedule(p2, ts);
        // Periods come back in the order they were added.
        assertEquals(Arrays.asList(p1, p2), runtime().listTimePeriod(ts));
        runtime().removeTimePeriod(p1, ts);
        // Removal deletes only P1's link row, leaving P2 as the whole group_concat.
        assertEquals("P2", one("select group_concat(time_period_id) from time_schedule_period where time_schedule_id = 'TS1'"));
        assertEquals(ts, runtime().getDefaultTimeSchedule().getId());
        assertEquals("Work", runtime().getDefaultTimeSchedule().getName());
        assertEquals("H1", runtime().getDefaultHolidaySchedule().getId());
        assertEquals("UTC", runtime().getDefaultTimeZone());
    }

    @Test
    public void evaluateExpressionAndServiceNoLongerActive() throws Exception {
        EJBWorkflowManagerDelegate engine = EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
        javax.ejb.Handle h = engine.runProcessInTX(ctx("S1"), BasedReference.get(ctx("S1"), Reference.getLocalReference(
            ID.get(POType.TWProcess, "PI1"))), new HashMap<>(Map.of("x", 5)), new UserPreference(), false).getHandle();
        assertEquals("5", runtime().evaluateExpression(h, "x"));
        // This is the variable ServiceEngineStandIn adds to each run: the external string of the
        // context's snapshot id.
        assertEquals("2064.S1", runtime().evaluateExpression(h, "tw.system.snapshot.id"));
        engine.cleanup();
        // cleanup removes every run of this engine, so the handle now points at a run whose
        // variables are gone, and the runtime answers with this text instead of a value.
        assertEquals("<Service no longer active>", runtime().evaluateExpression(h, "x"));
    }

    @Test
    public void resolveAmbiguousNames() throws Exception {
        List<AbstractLibraryPO<?>> pos = new ArrayList<>(TWProcessFactory.getInstance().findByContext(ctx("S1")));
        pos.addAll(TWProcessFactory.getInstance().findByContext(ctx("K1")));
        // Install and install differ only in case and each gets a suffix in parentheses, while
        // Admin Tool keeps its bare name.
        assertEquals(Map.of("1.PR1", "Admin Tool", "1.PI1", "Install (HR)", "1.PK1", "install (TK)"),
            runtime().resolveAmbiguousNames(pos));
    }

    @Test
    public void referenceIds() throws Exception {
        Reference<?> ref = Reference.fromExternalString("D1/1.PK1");
        ID<POType.RTReference> id = runtime().getId(ref);
        // Asking twice gives the same id, and the count below shows only one rt_reference row was
        // stored.
        assertEquals(id, runtime().getId(ref));
        assertEquals("D1/1.PK1", one("select ref from rt_reference where rt_reference_id = ?", ID.getDBValue(id)));
        assertEquals("1", one("select count(*) from rt_reference"));
        assertEquals(ref, runtime().getReference(id));
    }

    @Test
    public void sendTrackingDefinitions() {
        // S3 is a known snapshot and succeeds; the unknown SX fails.
        assertTrue(service().sendTrackingDefinitions("2064.S3"));
        assertFalse(service().sendTrackingDefinitions("2064.SX"));
    }
}
