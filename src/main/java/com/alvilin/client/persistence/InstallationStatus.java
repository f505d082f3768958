/*
 * Lists the installation states, each with a fixed integer code that is what gets stored;
 * valueOf(int) maps a stored code back.
 */
package com.alvilin.client.persistence;

/** The states of a snapshot's installation, stored as code in installation.status. */
public enum InstallationStatus {
    GlobalAssetMigrated(1),
    IncompleteInstancesMigrated(2),
    Completed(3),
    InstalledWithInstanceMigrationError(4);

    final int code;

    InstallationStatus(int code) {
        this.code = code;
    }

    /**
     * Scans the constants for the code, so 3 gives Completed, while an unknown code such as 0
     * throws IllegalArgumentException.
     */
    public static InstallationStatus valueOf(int code) {
        for (InstallationStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        throw new IllegalArgumentException("No installation status " + code);
    }
}
