package com.alvilin.core.config.server;

import org.jdom.Element;

/**
 * The SQL of the repository services, from the {@code repository} section of the configuration.
 */
public class RepositoryConfig {
    private final String selectBpdInstanceFromDeployedSnapshot;

    RepositoryConfig(Element e) {
        selectBpdInstanceFromDeployedSnapshot = e.getChildTextTrim("select-bpd-instance-from-deployed-snapshot");
    }

    /** bpd_instance_id and bpd_name of the running instances of a snapshot (parameter). */
    public String getSelectBpdInstanceFromDeployedSnapshot() {
        return selectBpdInstanceFromDeployedSnapshot;
    }
}
