/*
 * Sends hand-built GWT-RPC POSTs through SecurityContextFilter into a newly initialised
 * ProcessAdminServiceImpl and compares the raw serialized replies, so decoding, user handling and
 * the service's answers are tested together.
 */
package com.alvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.processadmin.server.ProcessAdminServiceImpl;
import com.alvilin.server.SecurityContextFilter;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class GwtRpcTest {

    private String post(String method) throws Exception {
        TestServer.reset();
        ProcessAdminServiceImpl servlet = new ProcessAdminServiceImpl();
        servlet.init(new MockServletConfig());
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/processadmin");
        request.setContentType("text/x-gwt-rpc; charset=utf-8");
        request.setCharacterEncoding("UTF-8");
        request.addHeader("X-GWT-Permutation", "0123");
        request.setRemoteUser("tester");
        // The body is GWT-RPC: version 7, no flags, a four-entry string table (base URL, policy
        // name, service interface, method), then indices 1 to 4 into it and zero parameters.
        request.setContent(("7|0|4|http://localhost:8080/|ABCDEF|"
            + "com.alvilin.processadmin.client.api.ProcessAdminService|" + method + "|1|2|3|4|0|").getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The servlet's service method acts as the filter chain, so the request reaches it only
        // after the filter has run.
        new SecurityContextFilter().doFilter(request, response, servlet::service);
        return response.getContentAsString();
    }

    @Test
    public void serverNameAndSignedInUserOverRpc() throws Exception {
        assertEquals("//OK[1,[\"ProcessServer1\"],0,7]", post("getCurrentServerName"));
        String user = post("getCurrentUser");
        // reset signs in admin, so tester here comes from the request's remote user rather than
        // from the signed-in name.
        assertTrue(user, user.startsWith("//OK") && user.contains("\"tester\"") && user.contains("\"2048.2\""));
    }
}
