package com.alvilin.server;

import com.alvilin.core.config.TWConfiguration;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/** Boots the server when the web application starts, and shuts it down when it stops. */
public class ServerBootListener implements ServletContextListener {

    public void contextInitialized(ServletContextEvent event) {
        // Repeated start events do nothing, since boot runs once until shutdown.
        ServerBoot.boot(TWConfiguration.getInstance().getServer().getJdbcUrl());
    }

    public void contextDestroyed(ServletContextEvent event) {
        // A later start can then boot again.
        ServerBoot.shutdown();
    }
}
