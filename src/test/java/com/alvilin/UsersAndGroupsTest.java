package com.alvilin;

import static com.alvilin.TestServer.*;
import static com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal.Type.*;
import static com.alvilin.gwtcommon.client.preferences.UserPreferences.PropertyName.LOCALE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.alvilin.gwtcommon.client.clientObjects.*;
import com.alvilin.processadmin.client.clientObjects.*;
import java.util.*;
import org.junit.*;

public class UsersAndGroupsTest {
    static String A = "insert into usr_grp(group_name,group_type) values('Approvers_S1_PA',4);"
        + "insert into grp_mem_usr values(4,1)";
    Sorter S = new Sorter(2, true);
    Service s = service();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    static Object f(Object o, String n) throws Exception {
        var x = o.getClass().getDeclaredField(n);
        x.setAccessible(true);
        return x.get(o);
    }

    static String str(Object o, String fields) throws Exception {
        String r = "";
        for (String n : fields.split(" ")) r += f(o, n) + " ";
        return r.trim();
    }

    static List<String> names(Object ps) {
        List<String> r = new ArrayList<>();
        for (Object p : (List<?>) ps) r.add(((ClientPrincipal) p).getName());
        return r;
    }

    static ClientPrincipal p(ClientPrincipal.Type t, String id) {
        return new ClientPrincipal(t, id, "t", null, null);
    }

    // "<user ids>/<member group ids>"
    static String mem(String g) {
        return one("select concat((select listagg(user_id) from grp_mem_usr where group_id=x.group_id),'/',(select "
            + "listagg(member_group_id) from grp_mem_grp where group_id=x.group_id)) from usr_grp x where group_name=?", g);
    }

    static ClientRoleBindingEntry rb(String ref) {
        var e = new ClientRoleBindingEntry();
        e.setId("2064.S1");
        e.setParticipantRef(ref);
        return e;
    }

    @Test
    public void groupMembers() throws Exception {
        load("insert into usr(user_name) values('zed'),('amy');insert into usr_grp(group_name) values('Alpha');"
            + "insert into grp_mem_usr values(2,3),(2,4);insert into grp_mem_grp values(2,4)");
        var g = new ClientSecurityGroup();
        g.setId("2049.2");
        assertEquals(asList("amy", "zed", "Alpha", "Staff"), names(f(s.getData(g, 0, 0, null, S).getList().get(0), "members")));
    }

    @Test
    public void groupEdits() {
        var g = s.createGroup("Team", "Our team");
        assertEquals("2049.4 Team", g.getId() + " " + g.getName());
        g.setTeamManagerGroupId("2049.2");
        s.updateGroup(g);
        String q = "select parent_group_id from usr_grp where group_id=4";
        assertEquals("2", one(q));
        g.setTeamManagerGroupId(null);
        s.updateGroup(g);
        assertNull(one(q));
        var m = asList(p(USER, "2048.2"), p(GROUP, "2049.3"));
        s.addToGroup(m, "2049.4");
        assertEquals("2/3", mem("Team"));
        s.removeFromGroup(m, "2049.4");
        assertEquals("/", mem("Team"));
        s.deleteGroup("2049.4");
        assertEquals("3", one("select count(*) from usr_grp"));
    }

    @Test
    public void principals() {
        assertEquals(asList("tester", "tw_admins"), names(s.getData(p(null, null), 0, 0, null, S).getList()));
    }

    @Test
    public void roleBindings() throws Exception {
        load("insert into process values('S1','PR2','pv1','Hire',null,null,'F');insert into favorite(name,item_type,"
            + "item_ref,snapshot_id,group_id) values(null,'BPD','25.BP1','S1',4),(null,'TWProcess','1.PR2','S1',4),"
            + "(null,'Epv','21.E1','S1',4),('Svc','WebService','7.W1','S1',4);insert into task values(1,4,2,'Approve')");
        var l = s.getData(rb(null), 0, 0, null, S).getList();
        String fs = "groupName groupId participantRef groupType numberMembers numberTasks";
        assertEquals("Approvers 2049.4 24.PA 1 2 1", str(l.get(0), fs));
        assertEquals("Clerks 2049.5 D1/24.PK 1 1 0", str(l.get(1), fs));
        assertEquals(asList("<b>Svc</b>", "Edit <b>Limits</b>", "Receive <b>Approve</b> in <b>Hire</b>",
            "Starts <b>Hire</b> BPD", "Starts <b>Hire</b> service"), f(l.get(0), "whereUsed"));
        assertEquals(asList("Staff", "tester"), names(f(l.get(0), "members")));
        assertEquals("4 2/3", one("select group_type from usr_grp where group_id=4") + " " + mem("Approvers_S1_PA"));
        s.getData(rb(null), 0, 0, null, S);
        assertEquals("5", one("select count(*) from usr_grp"));
    }

    @Test
    public void refresh() throws Exception {
        load(A);
        s.refreshParticipantGroupMembers(rb("24.PA"));
        assertEquals("2/3", mem("Approvers_S1_PA"));
    }

    @Test
    public void preferences() throws Exception {
        var p = s.getUserPreferences();
        assertEquals(Locale.getDefault().toString(), p.getPreferenceValue(LOCALE));
        assertEquals("en English", str(((List<?>) f(p, "supportedLocales")).get(0), "locale displayName"));
        p.putPreference(LOCALE, "fr");
        s.setUserPreferences(p);
        assertEquals("fr", one("select locale from user_pref where user_id=1"));
        assertEquals("fr", s.request.getSession().getAttribute("org.apache.struts.action.LOCALE"));
        assertEquals("fr", s.response.getCookie("locale").getValue());
    }

    @Test
    public void nestedAndChangedFromDefault() throws Exception {
        signIn("tester");
        assertFalse(s.isAdmin());
        s.addToGroup(asList(p(GROUP, "2049.2")), "2049.1");
        assertTrue(s.isAdmin());
        load(A);
        for (String sql : asList("", "insert into grp_mem_grp values(4,3)")) {
            load(sql);
            s.syncSnapshotSettings("2064.S1", "2064.S2", false, true, false);
            // unchanged S2 group takes S1's members, then keeps them being changed
            assertEquals("1/", mem("Approvers_S2_PA"));
        }
    }
}
