package com.alvilin.core.config.server;

import org.jdom.Element;

/** The SQL of the repository services ({@code repository} section of the configuration). */
public class RepositoryConfig {
    private final String selectBpdInstanceFromDeployedSnapshot;

    RepositoryConfig(Element e) {
        selectBpdInstanceFromDeployedSnapshot = e.getChildTextTrim("select-bpd-instance-from-deployed-snapshot");
    }

    public String getSelectBpdInstanceFromDeployedSnapshot() {
        return selectBpdInstanceFromDeployedSnapshot;
    }
}
