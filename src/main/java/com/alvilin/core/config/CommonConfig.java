package com.alvilin.core.config;

import org.jdom.Element;

/** The {@code common} section of the configuration. */
public class CommonConfig {
    private final Integer userListLimit;
    private final Teamworks6Compatibility teamworks6Compatibility;

    CommonConfig(Element e) {
        userListLimit = Integer.valueOf(e.getChildTextTrim("user-list-limit-from-external-security-provider"));
        teamworks6Compatibility = new Teamworks6Compatibility(
            e.getChild("teamworks6-compatibility").getChildTextTrim("default-process-app-short-name"));
    }

    public Integer getUserListLimitFromExternalSecurityProvider() {
        return userListLimit;
    }

    public Teamworks6Compatibility getTeamworks6Compatibility() {
        return teamworks6Compatibility;
    }

    /** Settings kept for the behaviour of the former release. */
    public static class Teamworks6Compatibility {
        private final String defaultProcessAppShortName;

        Teamworks6Compatibility(String defaultProcessAppShortName) {
            this.defaultProcessAppShortName = defaultProcessAppShortName;
        }

        /** Short name of the process application used when none is named. */
        public String getDefaultProcessAppShortName() {
            return defaultProcessAppShortName;
        }
    }
}
