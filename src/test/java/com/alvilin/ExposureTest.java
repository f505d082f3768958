package com.alvilin;
import static com.alvilin.TestServer.*;
import static com.alvilin.client.persistence.common.versioning.VersioningContext.*;
import static org.junit.Assert.*;
import com.alvilin.client.persistence.*;
import com.alvilin.client.persistence.common.*;
import com.alvilin.gwtcommon.client.clientObjects.*;
import com.alvilin.processadmin.client.clientObjects.*;
import java.util.List;
import org.junit.Test;
public class ExposureTest {
    static final String X = "insert into epv values('K1','E9','e','Rates','d','24.PK');insert into report values('S1','R1','r','n','24.PA');"
        + "insert into scoreboard values('S1','SB1','s','n','24.PA');insert into sla values('S1','SL1','l','n','24.PA');"
        + "insert into bpd values('S1','BP2','b','n',null,'24.PA','24.PA');insert into favorite(item_ref,group_id,is_tip,branch_id) values",
        A = "'T','ADMINISTRATION_SERVICE',", F = (X.replace("is_tip,", "is_tip,enabled,exposed_service_type,snapshot_id,").replace("(item", "(name,item_type,item_id,item")
        + "('A','TWProcess','PR1','1.PR1',2,'F'," + A + "'S1','B1'),('A','TWProcess','PR1','1.PR1',3,'F'," + A + "'S2','B1'),(0,'BPD','BP1','25.BP1',3,'F','F'~,"
        + "(0,'UCA','U1','4.U1',null,'F','T'~,(0,'WebService','W1','7.W1',null,'F','F'~,(0,'Epv','E9','D1/21.E9',1,'F','T'~,(0,'BPD','BP1','25.BP1',2,'T','T'~,"
        + "(0,'UCA','U2','4.U2',null,'F','T'~").replace("~", ",0,'S1','B1')");
    static final ID<POType.Snapshot> S = ID.get(POType.Snapshot, "S1"), S2 = ID.get(POType.Snapshot, "S2");
    static final ID<POType.User> U = ID.get(POType.User, "2");
    com.alvilin.client.delegate.RuntimeServicesDelegate r = runtime();
    static java.lang.reflect.Field fd(Class<?> c, String n) throws Exception {
        var x = c.getDeclaredField(n);
        x.setAccessible(true);
        return x;
    }
    static String t(Object n) throws Exception {
        String s = (String) fd(ClientFolderNode.class, "name").get(n);
        if (n instanceof ClientFolder) for (Object c : (List<?>) fd(ClientFolder.class, "elements").get(n)) s += "[" + t(c) + "]";
        return s.replaceAll("console\\.(\\w+\\.)?", "");
    }
    static String ids(List<Favorite> l) {
        return l.stream().map(f -> ID.getUUID(f.getId())).reduce("", String::concat) + ",";
    }
    static String favs(String w) {
        return one("select listagg(concat(item_ref,left(exposed_process_type,1),left(exposed_service_type,1),':'||group_id)) within group(order by favorite_id)"
            + " from favorite where " + w);
    }
    @Test
    public void expose() throws Exception {
        reset(X + "('25.BP1',2,'T','B1'),('25.BX',2,'T','B1');update snapshot set is_installed='F';insert into participant values('T1','PA','p','n')");
        r.expose(forSnapshot(S));
        String q = "select is_installed||(select count(*) from scheduled_task)||(select count(*) from favorite where is_tip='T') from snapshot where snapshot_id='S1'";
        assertEquals("25.BP1S:4,25.BP2B:4,25.BP2E:4,1.PR1A:4,20.SB1:4,5.R1:4,21.E1:4,4.U1,4.U2,7.W1,68.SL1:4,D1/21.E9:5Approvers_S1_PA,Clerks_K1_PK",
            favs("is_tip='F'") + one("select listagg(group_name) from usr_grp where group_id>3"));
        assertEquals("25.BP1:2F01", favs("is_tip='T' and snapshot_id='S1'") + one(q));
        var c = com.alvilin.core.config.TWConfiguration.getInstance().getServer();
        var x = fd(c.getClass(), "repository");
        x.set(c, true);
        try {
            r.expose(forSnapshot(S));
            r.activateScheduledUCAs(S);
        } finally {
            x.set(c, false);
        }
        assertEquals("68.SL1:6T011", favs("is_tip='T' and item_ref='68.SL1'") + one(q));
    }
    @Test
    public void favoritesOfUserInNestedGroups() throws Exception {
        reset(F);
        signIn("tester");
        var a = TWProcess.ExposedType.ADMINISTRATION_SERVICE;
        assertEquals("1,1,12,12,127,127,17,17,", ids(r.getActiveFavoriteOfServiceExposeType(a)) + ids(r.getActiveFavoriteOfServiceExposeType(a, U))
            + ids(r.getFavoriteOfServiceExposeType(a)) + ids(r.getFavoriteOfServiceExposeType(a, U)) + ids(r.getFavoritesWithFilter(x -> true))
            + ids(r.getFavoritesWithFilter(x -> true, U)) + ids(r.getActiveFavoritesWithFilter(x -> true)) + ids(r.getActiveFavoritesWithFilter(x -> true, U)));
        Reference<?> p = Reference.fromExternalString("1.PR1"), b = Reference.fromExternalString("25.BP1");
        assertTrue(r.itemIsExposedToUser(p, U, forSnapshot(S)) && !r.itemIsExposedToUser(b, U, forSnapshot(S)) && r.itemIsExposedToUser(b, U, forRuntime(S, true)));
    }
    static String data(Filter x, int sort) throws Exception {
        String s = "";
        for (ClientExposedItem i : service().getData(new ClientExposedItem("2064.S1", null), 0, 0, x, new Sorter(sort, true)).getList())
            s += i.getName() + (sort < 2 ? "|" + fd(i.getClass(), "displayName").get(i) : "") + ",";
        return s;
    }
    @Test
    public void exposedItems() throws Exception {
        reset(F);
        assertEquals("Admin Tool|Managers,Hire|Staff,Timer|Scheduled,Svc|/teamworks/webservices/HR/Svc.tws?WSDL,"
            + "Rates|tw_admins,OnEvent|evt,", data(null, 1));
        assertEquals("Hire,Admin Tool,OnEvent,Timer,Svc,Rates,", data(Filter.BPDS, 2) + data(Filter.SERVICES, 2) + data(Filter.UCAS, 2)
            + data(Filter.WEBSERVICES, 2) + data(Filter.EPVS, 2));
        assertEquals("Hire", r.getExposedItems(S, true).get(0).getName());
        assertFalse(r.isWebServiceFavoriteEnabled(ID.get(POType.WebService, "W1"), S));
    }
    @Test
    public void activateScheduledUCAsAndSetExposed() throws Exception {
        reset(F, "insert into uca values('S2','U5','u','n','T',0,null)");
        r.activateScheduledUCAs(S2);
        r.activateScheduledUCAs(S);
        r.activateScheduledUCAs(S2, true);
        assertEquals("uca4.U1S1,uca4.U5S2", one("select listagg(keyword||snapshot_id) within group(order by task_id) from scheduled_task"));
        var i = new ClientExposedItem("4.U1", null);
        i.setType(ClientExposedItem.Type.UCA);
        i.setSnapshot(new ClientInstalledSnapshot());
        i.getSnapshot().setId("2064.S1");
        String q = "select enabled||(select count(*) from scheduled_task) from uca where uca_id='U1'";
        for (boolean b : new boolean[] { false, true }) {
            service().setExposed("2010.4", b, i);
            assertEquals((b ? "T2" : "F1") + b, one(q) + r.isUCAFavoriteEnabled(ID.get(POType.UCA, "U1"), S));
        }
    }
    @Test
    public void navTree() throws Exception {
        reset(F, "update snapshot set is_active='T' where snapshot_id='S2'");
        signIn("tester");
        assertEquals("root[serverAdmin[installedApps]][Hiring[A (v1)][A (v2)]]", t(service().getNavTree()));
        signIn("admin");
        assertEquals("root[serverAdmin[installedApps][eventManager]][userManagement[groupManagement][bulkUsers]][monitoring[instrumentation]]",
            t(service().getNavTree()));
    }
}
