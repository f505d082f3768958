/*
 * Checks the admin service's basic answers for the signed-in user (server name, current user,
 * admin status, user list limits) and that an unknown signed-in name gets its own user row.
 */
package com.alvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ServiceBasicsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
    }

    @Test
    public void serverNameUserAdminAndLimits() {
        TestServer.Service service = TestServer.service();
        assertEquals("ProcessServer1", service.getCurrentServerName());
        ClientPrincipal user = service.getCurrentUser();
        assertEquals("admin", user.getName());
        assertEquals("2048.1", user.getId());
        assertTrue(service.isAdmin());
        assertEquals(Integer.valueOf(100), service.getUserListLimitFromExternalSecurityProvider());
        // The input comes back unchanged, followed by the limit.
        assertEquals(Arrays.<Object>asList("ab", 100), service.getUserListLimitAndPreserveInput("ab"));
    }

    @Test
    public void aNewUserIsAddedAndIsNoAdmin() {
        TestServer.signIn("newbie");
        TestServer.Service service = TestServer.service();
        assertEquals("newbie", service.getCurrentUser().getName());
        // The fixture users hold ids 1 and 2 and reset restarts identities, so newbie gets 3.
        assertEquals("3", TestServer.one("select user_id from usr where user_name = 'newbie'"));
        assertFalse(service.isAdmin());
    }
}
