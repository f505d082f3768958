package com.alvilin;

import static com.alvilin.TestServer.*;
import static com.alvilin.data.MigrationInstruction.Action.*;
import static org.junit.Assert.*;

import com.alvilin.client.LocaleUtils;
import com.alvilin.client.persistence.common.*;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.clientObjects.ClientEPV;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.*;

public class EpvEnvAndMigrationTest {
    static final String S1 = "2064.S1", S2 = "2064.S2", V = "insert into epv_var_value values"
        + " (default,'S1','2021.V1','20','2020-01-01','2025-01-01',1), (default,'S1','2021.V1','30','2099-12-31 10:00:00','2025-01-02',1);"
        + "insert into env_var_value values (default,'S1','62.EV1','url','new','2025-06-01',1), (default,'S1','62.EV1','url','old','2025-01-01',1)",
        PG = "insert into participant values ('S1','PB','p','Rev'), ('S2','PB','p','Rev');"
        + "insert into usr_grp (group_name, group_type) values ('Approvers_S2_PA',4), ('Rev_S1_PB',4); insert into grp_mem_usr values (4,1), (5,1)",
        M = "Approvers_S1_PA:2 Approvers_S2_PA:1 Clerks_K1_PK:1 Rev_S1_PB:1";

    static Field field(Object o, String n) throws Exception {
        Field x = o.getClass().getDeclaredField(n);
        x.setAccessible(true);
        return x;
    }

    static Object f(Object o, String p) throws Exception {
        for (String n : p.split("\\."))
            o = o instanceof List ? ((List) o).get(Integer.parseInt(n)) : o instanceof Map ? ((Map) o).get(n) : field(o, n).get(o);
        return o;
    }

    static String j(Object o, String... p) throws Exception {
        String s = "";
        for (String x : p) s += " " + f(o, x);
        return s.trim();
    }

    static String all(String c, String t) {
        return one("select listagg(" + c + ", ' ') within group (order by " + c + ") from " + t);
    }

    static String ins() {
        return all("bpd_instance_id || snapshot_id", "bpd_instance");
    }

    static void synced(String groups) {
        assertEquals(groups, all("group_name || ':' || user_id", "grp_mem_usr natural join usr_grp where group_type = 4"));
        assertEquals("20 30 new", all("v", "(select snapshot_id s, var_value v from epv_var_value union all"
            + " select snapshot_id, var_value from env_var_value) where s = 'S2'"));
    }

    static ID<POType.Snapshot> id(String s) {
        return ID.get(POType.Snapshot, s);
    }

    static MigrationInstruction m(MigrationInstruction.Action a, String s) {
        return new MigrationInstruction(a, id(s));
    }

    static void env(String t) throws Exception {
        Object c = TWConfiguration.getInstance().getServer();
        field(c, "environmentType").set(c, t);
    }

    @After
    public void restore() throws Exception {
        LocaleUtils.resetPerThreadUserLocale();
        env("Development");
    }

    @Test
    public void epvsWithCurrentNotFutureValue() throws Exception {
        reset(V, "insert into epv values ('S1','E0','e','Aaa',null,null); insert into user_pref values (1,'de')");
        restore();
        ClientEPV c = new ClientEPV();
        c.setSnapshotId(S1);
        assertEquals("Aaa Limits", j(service().getData(c, 0, 0, null, new Sorter()).getList(), "0.epvName", "1.epvName"));
        c.setId("21.E1");
        List<ClientEPV> l = service().getData(c, 0, 0, null, new Sorter()).getList();
        assertEquals("1 20 31.12.99 10:00:00 admin", l.size() + " " + j(f(l, "0.variables.0"), "currentValue",
            "values.0.localizedDateEffectiveDate", "values.0.localizedTimeEffectiveDate", "values.1.modifiedBy"));
    }

    @Test
    public void envVarsNewestWinsAndSet() throws Exception {
        reset(V);
        service().setEnvironmentVariableValue(S1, "D1/62.EVK", "v");
        assertEquals("kurl v D1/62.EVK url new 62.EV1", j(service().getEnvironmentVariables(S1), "0.name", "0.value",
            "0.envVarRef", "1.name", "1.value", "1.envVarRef"));
        assertEquals("S1kurl1", one("select snapshot_id || name || last_modified_by from env_var_value where var_value = 'v'"));
    }

    @Test
    public void syncAskedPartsLeavingChangedGroup() throws Exception {
        reset(V, PG);
        Object p = service().getSyncSnapshotsPreview(S1, S2);
        assertEquals("new 20 30 1 0", j(p, "clientEnvironmentVariables.url.value") + " "
            + j(f(p, "clientEPVs.Limits.variables.0.values"), "0.value", "1.value") + " "
            + j(f(p, "clientParticipantGroups"), "Rev.numMembers", "Rev.numGroups"));
        service().syncSnapshotSettings(S1, S2, true, false, true);
        synced(M);
        service().syncSnapshotSettings(S1, S2, false, true, false);
        synced(M + " Rev_S2_PB:1");
    }

    @Test
    public void migrate() throws Exception {
        reset();
        service().migrate(S1, S2);
        assertEquals("1S2 2S1 3S2", ins());
    }

    @Test
    public void migrateGlobalData() throws Exception {
        reset(V, PG, "insert into uca values ('S2','U1','u','T','T',0,null); insert into scheduled_task values (default,'uca4.U1','S1')");
        Map r = (Map) f(Registry.getInstance().getObject("ps.messageRoutingCache"), "routes");
        r.put(1, 1);
        runtime().migrateGlobalData(VersioningContext.forSnapshot(id("S2")), List.of(m(MIGRATE, "S1")));
        assertEquals("S1FF S2TT S2uca4.U1 {}", all("snapshot_id || is_active || is_default", "snapshot where branch_id = 'B1' and is_tip = 'F'")
            + " " + one("select snapshot_id || keyword from scheduled_task") + " " + r);
        synced(M + " Rev_S2_PB:1");
    }

    @Test
    public void failedGlobalMigrationRollsBack() throws Exception {
        reset();
        try {
            runtime().migrateGlobalData(VersioningContext.forSnapshot(id("S2")), List.of(m(MIGRATE, "SX")));
            fail();
        } catch (com.alvilin.core.TeamWorksException e) {
            assertEquals("3", one("select count(*) from usr_grp"));
        }
    }

    @Test
    public void migrateInstances() throws Exception {
        reset("insert into installation values ('S2',1), ('S3',3); insert into bpd_instance values (4,'S4','F','F:4','Active')");
        runtime().migrateInstances(id("S3"), List.of(m(DELETE, "S1")));
        runtime().migrateInstances(id("S2"), List.of(m(MIGRATE, "S1"), m(DELETE, "S4")));
        runtime().migrateInstances(id("S4"), List.of(m(MIGRATE, "S1")));
        assertEquals("1S2 2S1 3S2 S23 S33 S44 S2S1", ins() + " " + all("snapshot_id || status", "installation") + " "
            + one("select snapshot_id || migrating_snapshot_id from installation_migrating"));
    }

    @Test
    public void runningAndDeleteRefusedInProduction() throws Exception {
        reset("insert into bpd_instance values (4,'S1','Fire','F:4','Active'); insert into task values (1,1,1,'a')");
        assertEquals("[Hire%1, Fire%4]", runtime().getInstanceRunningInSnapshot(id("S1")).toString());
        env("Production");
        runtime().deleteInstance(id("S1"));
        assertEquals("1S1 2S1 3S2 4S1", ins());
        restore();
        runtime().deleteInstance(id("S1"));
        assertEquals("2S1 3S2 null", ins() + " " + one("select task_id from task"));
    }
}
