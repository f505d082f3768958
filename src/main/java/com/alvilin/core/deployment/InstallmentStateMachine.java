/*
 * Records how a snapshot's installation ended by writing a status onto its installation record.
 * Both public report methods go through record. It takes the record's lock through the DAO,
 * creates a record for the snapshot when none exists, sets the status and saves the record through
 * the factory.
 */
package com.alvilin.core.deployment;

import com.alvilin.client.persistence.Installation;
import com.alvilin.client.persistence.InstallationFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.server.ejb.persistence.dao.InstallationDAO;

/** Records the outcome of a snapshot's installation. */
public final class InstallmentStateMachine {
    private InstallmentStateMachine() {
    }

    public static void reportCompletedInstallation(VersioningContext context) {
        record(context, InstallationStatus.Completed);
    }

    public static void reportInstalledWithInstanceMigrationError(VersioningContext context) {
        record(context, InstallationStatus.InstalledWithInstanceMigrationError);
    }

    private static void record(VersioningContext context, InstallationStatus status) {
        Installation installation = new InstallationDAO().acquireInstallationLock(context.getSnapshotId());
        // There is no record for this snapshot yet, so a fresh one is created and bound to the
        // snapshot id before the status is set.
        if (installation == null) {
            installation = InstallationFactory.getInstance().create();
            installation.setSnapshotId(context.getSnapshotId());
        }
        installation.setStatus(status);
        InstallationFactory.getInstance().save(installation);
    }
}
