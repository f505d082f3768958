/*
 * Integration tests of exposing snapshot items as favorites, reading favorites and exposed items
 * per user and group, scheduling UCAs and building the console navigation tree, against the
 * database that TestServer resets. ITEMS inserts items bound to participants, and FAVORITES adds
 * favorite rows on top of them. Results are flattened to strings: favorites() and one() read SQL,
 * exposedItems() and tree() read service objects through field(). Each test then compares them
 * with assertEquals.
 */
package com.alvilin;

import static com.alvilin.TestServer.*;
import static com.alvilin.client.persistence.common.versioning.VersioningContext.*;
import static org.junit.Assert.*;

import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.persistence.*;
import com.alvilin.client.persistence.common.*;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.gwtcommon.client.clientObjects.*;
import com.alvilin.processadmin.client.clientObjects.*;

import java.util.List;

import org.junit.Test;

public class ExposureTest {

    /** Items of S1 for participant PA, and an EPV of toolkit K1 for its PK. */
    static final String ITEMS = """
        insert into epv values ('K1','E9','e','Rates','d','24.PK');
        insert into report values ('S1','R1','r','n','24.PA');
        insert into scoreboard values ('S1','SB1','s','n','24.PA');
        insert into sla values ('S1','SL1','l','n','24.PA');
        insert into bpd values ('S1','BP2','b','n',null,'24.PA','24.PA');
        """;

    /**
     * Mixes admin-service favorites for groups 2 and 3, disabled rows, one tip row, and rows with
     * no group.
     */
    static final String FAVORITES = ITEMS + """
        insert into favorite (name,item_type,item_id,item_ref,group_id,is_tip,enabled,exposed_service_type,
            snapshot_id,branch_id) values
        ('A','TWProcess','PR1','1.PR1',2,'F','T','ADMINISTRATION_SERVICE','S1','B1'),
        ('A','TWProcess','PR1','1.PR1',3,'F','T','ADMINISTRATION_SERVICE','S2','B1'),
        (0,'BPD','BP1','25.BP1',3,'F','F',0,'S1','B1'),
        (0,'UCA','U1','4.U1',null,'F','T',0,'S1','B1'),
        (0,'WebService','W1','7.W1',null,'F','F',0,'S1','B1'),
        (0,'Epv','E9','D1/21.E9',1,'F','T',0,'S1','B1'),
        (0,'BPD','BP1','25.BP1',2,'T','T',0,'S1','B1'),
        (0,'UCA','U2','4.U2',null,'F','T',0,'S1','B1');
        """;

    /**
     * Sort types passed to Sorter; exposedItems adds display names only for RECENTLY_UPDATED.
     */
    static final int RECENTLY_UPDATED = 1;
    static final int BY_NAME = 2;

    static final ID<POType.Snapshot> S1 = ID.get(POType.Snapshot, "S1");
    static final ID<POType.Snapshot> S2 = ID.get(POType.Snapshot, "S2");
    static final ID<POType.User> TESTER = ID.get(POType.User, "2");

    /**
     * JUnit creates a new test instance for each test method, so this is taken once per test.
     */
    final RuntimeServicesDelegate runtime = runtime();

    /** The node's name, then each element's tree in brackets, without "console.". */
    static String tree(Object node) throws Exception {
        String tree = (String) field(node, "name");
        if (node instanceof ClientFolder) {
            // Only ClientFolder nodes recurse, so a leaf prints its name alone.
            for (Object element : (List<?>) field(node, "elements")) {
                tree += "[" + tree(element) + "]";
            }
        }
        // Removes console. and at most one following word with its dot, so console.x.y becomes y.
        return tree.replaceAll("console\\.(\\w+\\.)?", "");
    }

    /** The ids concatenated, then a comma. */
    static String ids(List<Favorite> favorites) {
        // The ids are joined with no separator, so ids 1 and 2 give 12, and an empty list gives
        // just a comma.
        return favorites.stream().map(f -> ID.getUUID(f.getId())).reduce("", String::concat) + ",";
    }

    /** item_ref, exposed process and service type initials, ":group_id" */
    static String favorites(String where) {
        // Example: item 25.BP1 with exposed_process_type starting S and group 4 gives 25.BP1S:4.
        // With a null group, ':' || null is null, and concat skips it, so a row like 4.U1 has no
        // colon.
        return one("select listagg(concat(item_ref, left(exposed_process_type, 1), left(exposed_service_type, 1),"
            + " ':' || group_id)) within group (order by favorite_id) from favorite where " + where);
    }

    /** S1's exposed items' names, with display names when recently updated. */
    static String exposedItems(Filter filter, int sortType) throws Exception {
        String names = "";
        var items = service().getData(new ClientExposedItem("2064.S1", null), 0, 0, filter, new Sorter(sortType, true));
        for (ClientExposedItem item : items.getList()) {
            names += item.getName() + (sortType == RECENTLY_UPDATED ? "|" + field(item, "displayName") : "") + ",";
        }
        return names;
    }

    @Test
    public void expose() throws Exception {
        reset(ITEMS, "insert into favorite (item_ref,group_id,is_tip,branch_id) values ('25.BP1',2,'T','B1'),"
            + " ('25.BX',2,'T','B1'); update snapshot set is_installed='F';"
            + " insert into participant values ('T1','PA','p','n')");
        // The first expose writes one non-tip favorite per item. PA's items get new group 4 and
        // K1's EPV gets group 5. Participant PA of T1 gets no group, and of the two tips only
        // 25.BP1's is kept.
        runtime.expose(forSnapshot(S1));
        assertEquals("25.BP1S:4,25.BP2B:4,25.BP2E:4,1.PR1A:4,20.SB1:4,5.R1:4,21.E1:4,4.U1,4.U2,7.W1,68.SL1:4,"
            + "D1/21.E9:5", favorites("is_tip='F'"));
        assertEquals("Approvers_S1_PA,Clerks_K1_PK", one("select listagg(group_name) from usr_grp where group_id>3"));
        assertEquals("25.BP1:2", favorites("is_tip='T' and snapshot_id='S1'"));
        String installedTasksAndTips = "select is_installed || (select count(*) from scheduled_task)"
            + " || (select count(*) from favorite where is_tip='T') from snapshot where snapshot_id='S1'";
        // F01 means not installed, no scheduled task, and one tip favorite.
        assertEquals("F01", one(installedTasksAndTips));
        Object server = TWConfiguration.getInstance().getServer();
        // With the repository flag set, a second expose and activation give T011: installed, still
        // no scheduled task, and 11 tips, for example SL1's tip with the new group 6.
        setField(server, "repository", true);
        try {
            runtime.expose(forSnapshot(S1));
            runtime.activateScheduledUCAs(S1);
        } finally {
            // Reset in finally because setField changes the configuration shared with later tests.
            setField(server, "repository", false);
        }
        assertEquals("68.SL1:6", favorites("is_tip='T' and item_ref='68.SL1'"));
        assertEquals("T011", one(installedTasksAndTips));
    }

    @Test
    public void favoritesOfUserInNestedGroups() throws Exception {
        reset(FAVORITES);
        signIn("tester");
        var admin = TWProcess.ExposedType.ADMINISTRATION_SERVICE;
        // Each pair of calls, with and without TESTER, returns the same ids: 1 for active admin
        // services, 12 for all admin services, 127 for all favorites and 17 for active ones.
        assertEquals("1,1,12,12,127,127,17,17,", ids(runtime.getActiveFavoriteOfServiceExposeType(admin))
            + ids(runtime.getActiveFavoriteOfServiceExposeType(admin, TESTER))
            + ids(runtime.getFavoriteOfServiceExposeType(admin))
            + ids(runtime.getFavoriteOfServiceExposeType(admin, TESTER))
            + ids(runtime.getFavoritesWithFilter(f -> true)) + ids(runtime.getFavoritesWithFilter(f -> true, TESTER))
            + ids(runtime.getActiveFavoritesWithFilter(f -> true))
            + ids(runtime.getActiveFavoritesWithFilter(f -> true, TESTER)));
        Reference<?> process = Reference.fromExternalString("1.PR1");
        Reference<?> bpd = Reference.fromExternalString("25.BP1");
        // PR1 is exposed to TESTER in S1. BP1 is exposed only through the forRuntime context.
        assertTrue(runtime.itemIsExposedToUser(process, TESTER, forSnapshot(S1)));
        assertFalse(runtime.itemIsExposedToUser(bpd, TESTER, forSnapshot(S1)));
        assertTrue(runtime.itemIsExposedToUser(bpd, TESTER, forRuntime(S1, true)));
    }

    @Test
    public void exposedItems() throws Exception {
        reset(FAVORITES);
        // Sorted by recent update, each name is paired with its display name. Sorting by name per
        // filter shows Timer and OnEvent as the two UCAs.
        assertEquals("Admin Tool|Managers,Hire|Staff,Timer|Scheduled,Svc|/teamworks/webservices/HR/Svc.tws?WSDL,"
            + "Rates|tw_admins,OnEvent|evt,", exposedItems(null, RECENTLY_UPDATED));
        assertEquals("Hire,Admin Tool,OnEvent,Timer,Svc,Rates,", exposedItems(Filter.BPDS, BY_NAME)
            + exposedItems(Filter.SERVICES, BY_NAME) + exposedItems(Filter.UCAS, BY_NAME)
            + exposedItems(Filter.WEBSERVICES, BY_NAME) + exposedItems(Filter.EPVS, BY_NAME));
        var tip = new ClientExposedItem("2064.S1", null);
        tip.setTip(true);
        // Of S1's exposed items, only Hire has a tip view.
        assertEquals("[Hire]", service().getData(tip, 0, 0, null, new Sorter()).getList().stream()
            .map(ClientExposedItem::getName).toList().toString());
        // W1's favorite row has enabled F.
        assertFalse(runtime.isWebServiceFavoriteEnabled(ID.get(POType.WebService, "W1"), S1));
    }

    @Test
    public void activateScheduledUCAsAndSetExposed() throws Exception {
        reset(FAVORITES, "insert into uca values ('S2','U5','u','n','T',0,null)");
        // U5 belongs to S2 only. The three activations leave one scheduled task for each snapshot,
        // uca4.U1 for S1 and uca4.U5 for S2, even though S2 is activated twice.
        runtime.activateScheduledUCAs(S2);
        runtime.activateScheduledUCAs(S1);
        runtime.activateScheduledUCAs(S2, true);
        assertEquals("uca4.U1S1,uca4.U5S2",
            one("select listagg(keyword || snapshot_id) within group (order by task_id) from scheduled_task"));
        var item = new ClientExposedItem("4.U1", null);
        item.setType(ClientExposedItem.Type.UCA);
        item.setSnapshot(new ClientInstalledSnapshot());
        item.getSnapshot().setId("2064.S1");
        String enabledAndTasks = "select enabled || (select count(*) from scheduled_task) from uca where uca_id='U1'";
        // Hiding U1 gives enabled F and one task. Exposing it gives T and a second task, and
        // isUCAFavoriteEnabled follows the flag each time.
        for (boolean exposed : new boolean[] {false, true}) {
            service().setExposed("2010.4", exposed, item);
            assertEquals(exposed ? "T2" : "F1", one(enabledAndTasks));
            assertEquals(exposed, runtime.isUCAFavoriteEnabled(ID.get(POType.UCA, "U1"), S1));
        }
    }

    @Test
    public void navTree() throws Exception {
        reset(FAVORITES, "update snapshot set is_active='T' where snapshot_id='S2'");
        signIn("tester");
        // With S2 active as well, tester sees process A from both snapshots under Hiring as v1 and
        // v2. admin gets the admin folders instead, and no Hiring folder.
        assertEquals("root[serverAdmin[installedApps]][Hiring[A (v1)][A (v2)]]", tree(service().getNavTree()));
        signIn("admin");
        assertEquals("root[serverAdmin[installedApps][eventManager]][userManagement[groupManagement][bulkUsers]]"
            + "[monitoring[instrumentation]]", tree(service().getNavTree()));
    }
}
