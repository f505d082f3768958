/*
 * Tests group, principal, role binding and preference handling of the admin service, reading
 * memberships back through members. Expectations use fixed ids such as group 4, which hold because
 * reset restarts identities before each test.
 */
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

    /** S1's group of participant PA, with admin. */
    static final String APPROVERS_S1_GROUP = "insert into usr_grp (group_name,group_type)"
        + " values ('Approvers_S1_PA',4); insert into grp_mem_usr values (4,1)";

    static final Sorter BY_NAME = new Sorter(2, true);

    final Service service = service();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** The named private fields, space-separated. */
    static String fields(Object target, String names) throws Exception {
        String values = "";
        for (String name : names.split(" ")) {
            values += field(target, name) + " ";
        }
        // Each value gets a trailing space and trim drops the last, leaving single spaces between
        // values.
        return values.trim();
    }

    static List<String> names(Object principals) {
        List<String> names = new ArrayList<>();
        // Each element must be a ClientPrincipal, or the cast throws.
        for (Object principal : (List<?>) principals) {
            names.add(((ClientPrincipal) principal).getName());
        }
        return names;
    }

    static ClientPrincipal principal(ClientPrincipal.Type type, String id) {
        return new ClientPrincipal(type, id, "t", null, null);
    }

    /** "user ids/member group ids" */
    static String members(String groupName) {
        // H2's CONCAT skips NULL, so a group without members gives / and one holding only user 1
        // gives 1/; an unknown group name gives null.
        return one("select concat("
            + "(select listagg(user_id) from grp_mem_usr where group_id = g.group_id), '/',"
            + " (select listagg(member_group_id) from grp_mem_grp where group_id = g.group_id))"
            + " from usr_grp g where group_name = ?", groupName);
    }

    static ClientRoleBindingEntry roleBinding(String participantRef) {
        var entry = new ClientRoleBindingEntry();
        entry.setId("2064.S1");
        entry.setParticipantRef(participantRef);
        return entry;
    }

    @Test
    public void groupMembers() throws Exception {
        load("insert into usr (user_name) values ('zed'), ('amy'); insert into usr_grp (group_name) values ('Alpha');"
            + "insert into grp_mem_usr values (2,3), (2,4); insert into grp_mem_grp values (2,4)");
        var group = new ClientSecurityGroup();
        group.setId("2049.2");
        Object managers = service.getData(group, 0, 0, null, BY_NAME).getList().get(0);
        // Users come first, then groups, each ordered by name, as the expected list shows.
        assertEquals(asList("amy", "zed", "Alpha", "Staff"), names(field(managers, "members")));
    }

    @Test
    public void groupEdits() {
        var group = service.createGroup("Team", "Our team");
        // The fixture holds three groups, so the new one gets id 4.
        assertEquals("2049.4 Team", group.getId() + " " + group.getName());
        group.setTeamManagerGroupId("2049.2");
        // The team manager group id is stored as parent_group_id, 2049.2 becoming 2; clearing it
        // writes null.
        service.updateGroup(group);
        String parentGroup = "select parent_group_id from usr_grp where group_id = 4";
        assertEquals("2", one(parentGroup));
        group.setTeamManagerGroupId(null);
        service.updateGroup(group);
        assertNull(one(parentGroup));
        var newMembers = asList(principal(USER, "2048.2"), principal(GROUP, "2049.3"));
        service.addToGroup(newMembers, "2049.4");
        // User 2048.2 and group 2049.3 appear as user 2 and member group 3.
        assertEquals("2/3", members("Team"));
        service.removeFromGroup(newMembers, "2049.4");
        assertEquals("/", members("Team"));
        service.deleteGroup("2049.4");
        assertEquals("3", one("select count(*) from usr_grp"));
    }

    @Test
    public void principals() {
        assertEquals(asList("tester", "tw_admins"),
            names(service.getData(principal(null, null), 0, 0, null, BY_NAME).getList()));
    }

    @Test
    public void roleBindings() throws Exception {
        // The favorites and task refer to group 4 before it exists; the getData below creates it
        // as Approvers_S1_PA, since 4 is the next group id after reset.
        load("insert into process values ('S1','PR2','pv1','Hire',null,null,'F');"
            + "insert into favorite (name,item_type,item_ref,snapshot_id,group_id) values"
            + " (null, 'BPD', '25.BP1', 'S1', 4), (null, 'TWProcess', '1.PR2', 'S1', 4),"
            + " (null,'Epv','21.E1','S1',4), ('<Svc>','WebService','7.W1','S1',4);"
            + "insert into task values (1,4,2,'A&B')");
        var bindings = service.getData(roleBinding(null), 0, 0, null, BY_NAME).getList();
        String shown = "groupName groupId participantRef groupType numberMembers numberTasks";
        assertEquals("Approvers 2049.4 24.PA 1 2 1", fields(bindings.get(0), shown));
        assertEquals("Clerks 2049.5 D1/24.PK 1 1 0", fields(bindings.get(1), shown));
        // Names are HTML-escaped inside bold tags, so <Svc> and A&B come out as entities, and the
        // lines appear in sorted text order.
        assertEquals(asList("<b>&lt;Svc&gt;</b>", "Edit <b>Limits</b>", "Receive <b>A&amp;B</b> in <b>Hire</b>",
            "Starts <b>Hire</b> BPD", "Starts <b>Hire</b> service"), field(bindings.get(0), "whereUsed"));
        assertEquals(asList("Staff", "tester"), names(field(bindings.get(0), "members")));
        assertEquals("4", one("select group_type from usr_grp where group_id = 4"));
        assertEquals("2/3", members("Approvers_S1_PA"));
        service.getData(roleBinding(null), 0, 0, null, BY_NAME);
        // A second getData adds no groups: the fixture's three plus 4 and 5 remain.
        assertEquals("5", one("select count(*) from usr_grp"));
    }

    @Test
    public void refresh() throws Exception {
        load(APPROVERS_S1_GROUP);
        // The preloaded group held only admin; refresh replaces that with user 2 and group 3.
        service.refreshParticipantGroupMembers(roleBinding("24.PA"));
        assertEquals("2/3", members("Approvers_S1_PA"));
    }

    @Test
    public void preferences() throws Exception {
        var preferences = service.getUserPreferences();
        assertEquals(Locale.getDefault().toString(), preferences.getPreferenceValue(LOCALE));
        Object english = ((List<?>) field(preferences, "supportedLocales")).get(0);
        assertEquals("en English", fields(english, "locale displayName"));
        preferences.putPreference(LOCALE, "fr");
        // Saving stores the locale for admin, user 1, and puts it into the session and a cookie
        // through the mocks that Service installed.
        service.setUserPreferences(preferences);
        assertEquals("fr", one("select locale from user_pref where user_id = 1"));
        assertEquals("fr", service.request.getSession().getAttribute("org.apache.struts.action.LOCALE"));
        assertEquals("fr", service.response.getCookie("locale").getValue());
    }

    @Test
    public void nestedAndChangedFromDefault() throws Exception {
        signIn("tester");
        assertFalse(service.isAdmin());
        // Putting group 2 into group 1 makes tester an admin, through that nested membership.
        service.addToGroup(asList(principal(GROUP, "2049.2")), "2049.1");
        assertTrue(service.isAdmin());
        load(APPROVERS_S1_GROUP);
        // The empty script loads nothing; the second pass adds group 3 to S1's group 4 between
        // syncs, so only S1's group has changed.
        for (String sql : asList("", "insert into grp_mem_grp values (4,3)")) {
            load(sql);
            service.syncSnapshotSettings("2064.S1", "2064.S2", false, true, false);
            // unchanged S2 group takes S1's members, then keeps them being changed
            assertEquals("1/", members("Approvers_S2_PA"));
        }
    }
}
