/*
 * Servlet filter that, for each request, copies the container's remote user into the registry's
 * SecurityContext before the chain runs and clears it afterwards. Code on the request thread, such
 * as getCurrentUserId, can then find the caller.
 */
package com.alvilin.server;

import com.alvilin.core.Registry;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/** Hands the signed-in user name to {@link SecurityContext} for the length of the request. */
public class SecurityContextFilter implements Filter {

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        SecurityContext context = (SecurityContext) Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT);
        // getRemoteUser gives null for an unauthenticated request, and setCurrentUserName turns
        // that into removing any value.
        context.setCurrentUserName(((HttpServletRequest) request).getRemoteUser());
        try {
            chain.doFilter(request, response);
        } finally {
            // Clearing in finally keeps a pooled thread from carrying this user into its next
            // request, even when the chain throws.
            context.setCurrentUserName(null);
        }
    }

    public void destroy() {
    }
}
