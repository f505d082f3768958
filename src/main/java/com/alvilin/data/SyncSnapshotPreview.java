/*
 * Collects what a sync would change between a source and a target snapshot, in three maps:
 * environment variables, EPV values and participant groups. Each map takes a name to a (source,
 * target) pair. Entries are keyed by the target's name, so a second pair with the same name
 * replaces the first, and LinkedHashMap keeps the order in which names were first added. The
 * getters return the live maps, so changes made through them change the preview.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.AdminEPV;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.lombardi.langutil.collections.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

/** What syncing a source snapshot's settings into a target would change: (source, target) pairs by name. */
public class SyncSnapshotPreview {
    private final Map<String, Pair<AdminEnvironmentVariable, AdminEnvironmentVariable>> environmentVariables =
        new LinkedHashMap<>();
    private final Map<String, Pair<AdminEPV, AdminEPV>> epvValues = new LinkedHashMap<>();
    private final Map<String, Pair<ParticipantGroup, ParticipantGroup>> participantGroups = new LinkedHashMap<>();

    public void addEnvironmentVariable(AdminEnvironmentVariable src, AdminEnvironmentVariable dst) {
        // The key comes from dst.getName(), so a null target throws here. The same holds for the
        // other two add methods.
        environmentVariables.put(dst.getName(), Pair.create(src, dst));
    }

    public void addEPV(AdminEPV src, AdminEPV dst) {
        epvValues.put(dst.getEPVName(), Pair.create(src, dst));
    }

    public void addParticipantGroup(ParticipantGroup src, ParticipantGroup dst) {
        participantGroups.put(dst.getParticipantName(), Pair.create(src, dst));
    }

    public Map<String, Pair<AdminEnvironmentVariable, AdminEnvironmentVariable>> getEnvironmentVariables() {
        return environmentVariables;
    }

    public Map<String, Pair<AdminEPV, AdminEPV>> getEPVValues() {
        return epvValues;
    }

    public Map<String, Pair<ParticipantGroup, ParticipantGroup>> getParticipantGroups() {
        return participantGroups;
    }
}
