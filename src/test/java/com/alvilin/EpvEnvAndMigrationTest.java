/*
 * Integration tests of EPV and environment-variable listing, snapshot settings sync, global-data
 * and instance migration, and instance deletion, run against the database that TestServer resets
 * with each test's SQL. Results come either from service objects, through path() walking lists,
 * maps and private fields, or straight from SQL through sorted() and one(). Both are flattened to
 * space-separated strings and checked with a single assertEquals. restore runs after every test
 * and is also called inside tests to reset the per-thread locale and the Development environment.
 */
package com.alvilin;

import static com.alvilin.TestServer.*;
import static com.alvilin.data.MigrationInstruction.Action.*;
import static org.junit.Assert.*;

import com.alvilin.client.LocaleUtils;
import com.alvilin.client.persistence.EpvVarValueFactory;
import com.alvilin.client.persistence.common.*;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.clientObjects.ClientEPV;

import java.util.*;

import org.junit.*;

public class EpvEnvAndMigrationTest {

    /**
     * Passed to the service layer; the SQL rows use the bare snapshot ids S1 and S2.
     */
    static final String S1 = "2064.S1";
    static final String S2 = "2064.S2";

    /** S1's EPV variable: a current and a future value; its env variable: a newer and an older. */
    static final String EPV_AND_ENV_VALUES = """
        insert into epv_var_value values (default,'S1','2021.V1','20','2020-01-01','2025-01-01',1),
            (default,'S1','2021.V1','30','2099-12-31 10:00:00','2025-01-02',1);
        insert into env_var_value values (default,'S1','62.EV1','url','new','2025-06-01',1),
            (default,'S1','62.EV1','url','old','2025-01-01',1);
        """;

    /** Participant PB in S1 and S2; groups of S1's PB and S2's PA, with admin. */
    static final String PARTICIPANT_GROUPS = """
        insert into participant values ('S1','PB','p','Rev'), ('S2','PB','p','Rev');
        insert into usr_grp (group_name, group_type) values ('Approvers_S2_PA',4), ('Rev_S1_PB',4);
        insert into grp_mem_usr values (4,1), (5,1);
        """;

    /**
     * Expected group_name:user_id pairs of all type-4 groups, in sorted order. The Approvers_S2_PA
     * and Rev_S1_PB rows come from PARTICIPANT_GROUPS; the other two come from the base data that
     * reset loads.
     */
    static final String GROUP_MEMBERS = "Approvers_S1_PA:2 Approvers_S2_PA:1 Clerks_K1_PK:1 Rev_S1_PB:1";

    /** Follows a path like "0.variables.0" of list indexes, map keys and private fields. */
    static Object path(Object root, String path) throws Exception {
        Object value = root;
        // Steps are split on dots, so a key containing a dot cannot be reached. Example:
        // clientEPVs.Limits.variables.0 reads field clientEPVs, then map key Limits, then field
        // variables, then list index 0.
        for (String step : path.split("\\.")) {
            if (value instanceof List) {
                // A step that is not a number fails with NumberFormatException when the current
                // value is a list.
                value = ((List<?>) value).get(Integer.parseInt(step));
            } else if (value instanceof Map) {
                value = ((Map<?, ?>) value).get(step);
            } else {
                value = field(value, step);
            }
        }
        return value;
    }

    /** The values at the paths, space-separated. */
    static String values(Object root, String... paths) throws Exception {
        String values = "";
        for (String path : paths) {
            // Each value is prefixed with a space and the text is trimmed at the end, so a null
            // value shows up as the word null.
            values += " " + path(root, path);
        }
        return values.trim();
    }

    /** The column's values, sorted and space-separated. */
    static String sorted(String column, String from) {
        // The column expression is also the sort key, so the joined text is always in ascending
        // order of that expression.
        return one("select listagg(" + column + ", ' ') within group (order by " + column + ") from " + from);
    }

    /** Each BPD instance as id || snapshot_id. */
    static String instances() {
        // Example: instance 3 in snapshot S2 shows up as 3S2.
        return sorted("bpd_instance_id || snapshot_id", "bpd_instance");
    }

    static void assertSynced(String groupMembers) {
        // Only groups of type 4 are compared.
        assertEquals(groupMembers, sorted("group_name || ':' || user_id",
            "grp_mem_usr natural join usr_grp where group_type = 4"));
        // Checks that S2 holds S1's EPV values 20 and 30 and only the newer env value new, and
        // that old was not copied.
        assertEquals("20 30 new", sorted("v", "(select snapshot_id s, var_value v from epv_var_value union all"
            + " select snapshot_id, var_value from env_var_value) where s = 'S2'"));
    }

    static ID<POType.Snapshot> snapshotId(String uuid) {
        return ID.get(POType.Snapshot, uuid);
    }

    static MigrationInstruction instruction(MigrationInstruction.Action action, String uuid) {
        return new MigrationInstruction(action, snapshotId(uuid));
    }

    static void setEnvironment(String type) throws Exception {
        // Changes a private field of the shared server configuration in place, so the change lasts
        // until restore sets Development again.
        setField(TWConfiguration.getInstance().getServer(), "environmentType", type);
    }

    @After
    public void restore() throws Exception {
        // epvsWithCurrentNotFutureValue calls this after inserting a de preference for user 1, and
        // then expects dates formatted as 31.12.99.
        LocaleUtils.resetPerThreadUserLocale();
        setEnvironment("Development");
    }

    @Test
    public void epvsWithCurrentNotFutureValue() throws Exception {
        // E0's name Aaa sorts before Limits, the EPV from the base data, so Aaa is listed first.
        reset(EPV_AND_ENV_VALUES, "insert into epv values ('S1','E0','e','Aaa',null,null);"
            + " insert into user_pref values (1,'de')");
        restore();
        var epv = new ClientEPV();
        epv.setSnapshotId(S1);
        assertEquals("Aaa Limits", values(service().getData(epv, 0, 0, null, new Sorter()).getList(),
            "0.epvName", "1.epvName"));
        // Filtering by id leaves one EPV. Its current value is 20 because 30 takes effect only in
        // 2099. Both values are still listed, with the 2099 value 30 first.
        epv.setId("21.E1");
        var epvs = service().getData(epv, 0, 0, null, new Sorter()).getList();
        assertEquals(1, epvs.size());
        assertEquals("20 31.12.99 10:00:00 admin 30", values(path(epvs, "0.variables.0"), "currentValue",
            "values.0.localizedDateEffectiveDate", "values.0.localizedTimeEffectiveDate", "values.1.modifiedBy",
            "values.0.value"));
    }

    @Test
    public void envVarsNewestWinsAndSet() throws Exception {
        reset(EPV_AND_ENV_VALUES);
        // Setting a reference not yet in S1 adds it. kurl sorts before url, and url shows new
        // because new's date, 2025-06-01, is later than old's 2025-01-01.
        service().setEnvironmentVariableValue(S1, "D1/62.EVK", "v");
        assertEquals("kurl v D1/62.EVK url new 62.EV1", values(service().getEnvironmentVariables(S1),
            "0.name", "0.value", "0.envVarRef", "1.name", "1.value", "1.envVarRef"));
        // The row written by the set has snapshot S1, name kurl and last_modified_by 1.
        assertEquals("S1kurl1",
            one("select snapshot_id || name || last_modified_by from env_var_value where var_value = 'v'"));
    }

    @Test
    public void syncAskedPartsLeavingChangedGroup() throws Exception {
        reset(EPV_AND_ENV_VALUES, PARTICIPANT_GROUPS);
        Object preview = service().getSyncSnapshotsPreview(S1, S2);
        assertEquals("new", values(preview, "clientEnvironmentVariables.url.value"));
        assertEquals("20 30", values(path(preview, "clientEPVs.Limits.variables.0.values"), "0.value", "1.value"));
        // Rev in the preview has one member user and no member groups.
        assertEquals("1 0", values(path(preview, "clientParticipantGroups"), "Rev.numMembers", "Rev.numGroups"));
        // The first sync copies the EPV and env values but creates no Rev_S2_PB. The second sync,
        // with the opposite flags, adds Rev_S2_PB with user 1.
        service().syncSnapshotSettings(S1, S2, true, false, true);
        assertSynced(GROUP_MEMBERS);
        service().syncSnapshotSettings(S1, S2, false, true, false);
        assertSynced(GROUP_MEMBERS + " Rev_S2_PB:1");
    }

    @Test
    public void migrate() throws Exception {
        reset();
        service().migrate(S1, S2);
        // The base data has instances 1 and 2 in S1 and instance 3 in S2, so all three end up in
        // S2.
        assertEquals("1S2 2S2 3S2", instances());
    }

    @Test
    public void migrateGlobalData() throws Exception {
        reset(EPV_AND_ENV_VALUES, PARTICIPANT_GROUPS, "insert into uca values ('S2','U1','u','T','T',0,null);"
            + " insert into scheduled_task values (default,'uca4.U1','S1')");
        Map<Object, Object> routes = (Map<Object, Object>) field(
            Registry.getInstance().getObject("ps.messageRoutingCache"), "routes");
        // The cache's private routes map gets a dummy entry, and the migration must empty it, as
        // the {} check shows.
        routes.put(1, 1);
        runtime().migrateGlobalData(VersioningContext.forSnapshot(snapshotId("S2")),
            List.of(instruction(MIGRATE, "S1")));
        // After migrating S1 into S2, the branch-B1 snapshots that are not tips are S1, now
        // inactive and not default, and S2, now active and default.
        assertEquals("S1FF S2TT", sorted("snapshot_id || is_active || is_default",
            "snapshot where branch_id = 'B1' and is_tip = 'F'"));
        assertEquals("S2uca4.U1", one("select snapshot_id || keyword from scheduled_task"));
        assertEquals("{}", routes.toString());
        assertSynced(GROUP_MEMBERS + " Rev_S2_PB:1");
    }

    @Test
    public void deployKeepsNewerDestinationEpvValues() throws Exception {
        reset(EPV_AND_ENV_VALUES, "insert into epv_var_value values (default,'S2','2021.V1','a','2020-01-01',"
            + "'2024-01-01',1), (default,'S2','2021.V1','b','2020-01-02','2026-01-01',1)");
        runtime().migrateGlobalData(VersioningContext.forSnapshot(snapshotId("S2")),
            List.of(instruction(MIGRATE, "S1")));
        // S2 ends with 20, a and b: S1's value 30 is not copied, and neither of S2's own values is
        // removed.
        assertEquals("20 a b", sorted("var_value", "epv_var_value where snapshot_id = 'S2'"));
        var value = EpvVarValueFactory.getInstance().findBySnapshotAndEpvVarRef(snapshotId("S1"),
            Reference.fromExternalString("2021.V1")).get(0).clonePO();
        EpvVarValueFactory.getInstance().save(List.of(value, value));
        // There were 2 rows for S1 and 2 for S2, and migration added 20, making 5. Saving the same
        // clone twice in one list then adds only one row, giving 6.
        assertEquals("6", one("select count(*) from epv_var_value"));
    }

    @Test
    public void failedGlobalMigrationRollsBack() throws Exception {
        reset();
        try {
            runtime().migrateGlobalData(VersioningContext.forSnapshot(snapshotId("S2")),
                List.of(instruction(MIGRATE, "SX")));
            fail();
        } catch (TeamWorksException e) {
            // Migration from SX throws, and usr_grp still has only its 3 base rows, so no group
            // made before the failure remains.
            assertEquals("3", one("select count(*) from usr_grp"));
        }
    }

    @Test
    public void migrateInstances() throws Exception {
        reset("insert into installation values ('S2',1), ('S3',3);"
            + " insert into bpd_instance values (4,'S4','F','F:4','Active')");
        // The three calls move instances 1 and 2 into S2 and delete instance 4. The installations
        // end with statuses S2 3, S3 3 and S4 4, and S2 records S1 as migrating into it.
        runtime().migrateInstances(snapshotId("S3"), List.of(instruction(DELETE, "S1")));
        runtime().migrateInstances(snapshotId("S2"), List.of(instruction(MIGRATE, "S1"), instruction(DELETE, "S4")));
        runtime().migrateInstances(snapshotId("S4"), List.of(instruction(MIGRATE, "S1")));
        assertEquals("1S2 2S2 3S2", instances());
        assertEquals("S23 S33 S44", sorted("snapshot_id || status", "installation"));
        assertEquals("S2S1", one("select snapshot_id || migrating_snapshot_id from installation_migrating"));
    }

    @Test
    public void runningAndDeleteRefusedInProduction() throws Exception {
        reset("insert into bpd_instance values (4,'S1','Fire','F:4','Active'); insert into task values (1,1,1,'a')");
        // Running instances are listed as name%id, here the base Hire instances 1 and 2 and the
        // inserted Fire instance 4.
        assertEquals("[Hire%1, Hire%2, Fire%4]", runtime().getInstanceRunningInSnapshot(snapshotId("S1")).toString());
        setEnvironment("Production");
        // In Production the delete leaves every instance in place.
        runtime().deleteInstance(snapshotId("S1"));
        assertEquals("1S1 2S1 3S2 4S1", instances());
        restore();
        // Back in Development, all of S1's instances and the task row are deleted, leaving only
        // 3S2.
        runtime().deleteInstance(snapshotId("S1"));
        assertEquals("3S2", instances());
        assertNull(one("select task_id from task"));
    }
}
