/*
 * Maps each participant of a snapshot to a user group of type 4 and keeps that group's members in
 * line with the participant's default members stored in participant_member. resolve and
 * listParticipantGroups both end in getParticipantGroup. It finds the group by a name built from
 * the participant name and the two UUIDs, or it saves a new group and copies the defaults into it.
 * isParticipantGroupChangedFromDefault compares the current members with the defaults as U:/G:
 * prefixed strings. updateParticipantGroupMembership empties both membership tables for the group
 * and then adds the defaults again.
 */
package com.alvilin.server.core;

import com.alvilin.client.delegate.ParticipantGroupsDelegate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.routing.Address;
import com.alvilin.data.ParticipantGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.JdbcOperations;

/**
 * One participant group (group_type 4) per participant of a snapshot, named {@code <participant name>_<snapshot
 * id>_<participant id>} and filled with the participant's default members (participant_member) when created.
 */
public class ParticipantGroupsCore implements ParticipantGroupsDelegate {
    /**
     * Written as the group type of every group created in getParticipantGroup.
     */
    public static final int PARTICIPANT_GROUP_TYPE = 4;

    /**
     * Fetched on every call, not cached, so each query uses whatever template DAOHelper returns at
     * that moment.
     */
    private static JdbcOperations jdbc() {
        return DAOHelper.getJdbcTemplate().getJdbcOperations();
    }

    public List<ParticipantGroup> listParticipantGroups(VersioningContext context) throws TeamWorksException {
        List<Object[]> participants = new ArrayList<Object[]>();
        // For each context the visitor is called with, adds that snapshot's participants, sorted
        // by name within the snapshot, as snapshot ID, participant_id and name.
        ReferenceHelper.breadthFirstVisit(context, (path, ctx) -> {
            for (Map<String, Object> row : jdbc().queryForList("select participant_id, name from participant "
                + "where snapshot_id = ? order by name", ID.getDBValue(ctx.getSnapshotId()))) {
                participants.add(new Object[] { ctx.getSnapshotId(), row.get("participant_id"), row.get("name") });
            }
            return false;
        });
        // Groups are looked up only after the visit has finished, so group creation never runs
        // inside the visitor.
        List<ParticipantGroup> groups = new ArrayList<ParticipantGroup>();
        for (Object[] p : participants) {
            @SuppressWarnings("unchecked")
            ID<POType.Snapshot> snapshotId = (ID<POType.Snapshot>) p[0];
            // The participant_id column value is turned into a typed ID here. Listing also creates
            // any missing group and fills it with its defaults.
            groups.add(getParticipantGroup(snapshotId, ID.get(POType.Participant, (String) p[1]), (String) p[2]));
        }
        return groups;
    }

    public Address resolveAddress(VersioningContext context, Reference<POType.Participant> participantRef)
        throws TeamWorksException {
        ParticipantGroup group = resolve(context, participantRef);
        // A participant that does not resolve, or is unknown, gives an Address of false and null.
        // Otherwise the group is read again by id to get its stored name.
        return group == null ? new Address(false, null)
            : new Address(true, UserGroupFactory.getInstance().findByPrimaryKey(group.getGroupId()).getGroupName());
    }

    public boolean isParticipantGroupChangedFromDefault(ParticipantGroup group) throws TeamWorksException {
        Object id = ID.getDBValue(group.getGroupId());
        // Each user member becomes U:<user name> and each member group becomes G:<group name>, the
        // same form getDefaultMembers builds. Collecting into a set drops duplicates.
        Set<String> members = new HashSet<String>(jdbc().queryForList("select 'U:' || u.user_name from usr u "
            + "join grp_mem_usr m on m.user_id = u.user_id where m.group_id = ? union all select 'G:' || g.group_name "
            + "from usr_grp g join grp_mem_grp m on m.member_group_id = g.group_id where m.group_id = ?",
            String.class, id, id));
        // Example: a group holding user u1 with defaults {U:u1} is unchanged. Adding any member
        // group G1 makes the sets differ, so the method returns true.
        return !members.equals(getDefaultMembers(group.getSnapshotId(), group.getParticipantId()));
    }

    public void clearParticipantGroupMembership(UserGroup group) throws TeamWorksException {
        Object id = ID.getDBValue(group.getId());
        // Only the membership rows are deleted; the group row itself stays.
        jdbc().update("delete from grp_mem_usr where group_id = ?", id);
        jdbc().update("delete from grp_mem_grp where group_id = ?", id);
    }

    public void updateParticipantGroupMembership(VersioningContext context,
        Reference<POType.Participant> participantRef) throws TeamWorksException {
        // Unlike resolveAddress, an unknown participant is an error here.
        ParticipantGroup group = resolve(context, participantRef);
        if (group == null) {
            throw new TeamWorksException("Unknown participant " + participantRef);
        }
        // Members added by hand are dropped. If resolve has just created the group, its defaults
        // are cleared and added a second time.
        clearParticipantGroupMembership(UserGroupFactory.getInstance().findByPrimaryKey(group.getGroupId()));
        addDefaultMembers(group);
    }

    /** Null when the participant is unknown. */
    private ParticipantGroup resolve(VersioningContext context, Reference<POType.Participant> ref)
        throws TeamWorksException {
        // A null reference and a reference that resolves to null both end in a null result.
        ResolvedID<POType.Participant> resolved = ref == null ? null : Reference.resolveQuietly(context, ref);
        if (resolved == null) {
            return null;
        }
        // The snapshot comes from the context the reference resolved into, which can differ from
        // the caller's context.
        ID<POType.Snapshot> snapshotId = resolved.getVersioningContext().getSnapshotId();
        List<String> names = jdbc().queryForList("select name from participant where snapshot_id = ? "
            + "and participant_id = ?", String.class, ID.getDBValue(snapshotId), ID.getDBValue(resolved.getId()));
        // Only the first name is used. No row means the participant is not in that snapshot.
        return names.isEmpty() ? null : getParticipantGroup(snapshotId, resolved.getId(), names.get(0));
    }

    /** Created with the default members when missing. */
    private ParticipantGroup getParticipantGroup(ID<POType.Snapshot> snapshotId,
        ID<POType.Participant> participantId, String name) throws TeamWorksException {
        // Example: participant Rev in snapshot S1 with participant UUID PB gives Rev_S1_PB.
        // Renaming the participant changes the group name, so a new group is created.
        String groupName = name + "_" + ID.getUUID(snapshotId) + "_" + ID.getUUID(participantId);
        UserGroup group = UserGroupFactory.getInstance().findByName(groupName);
        // Recorded before saving because group is non-null afterwards, and defaults are added only
        // to a group created here.
        boolean created = group == null;
        if (created) {
            group = new UserGroup();
            group.setGroupName(groupName);
            group.setDisplayName(name);
            group.setGroupType(PARTICIPANT_GROUP_TYPE);
            UserGroupFactory.getInstance().save(group);
        }
        // Built before members are added, because addDefaultMembers reads the snapshot,
        // participant and group ids from this object.
        ParticipantGroup result = new ParticipantGroup(snapshotId, participantId, name, group.getId());
        if (created) {
            addDefaultMembers(result);
        }
        return result;
    }

    /** Each as {@code U:<user name>} or {@code G:<group name>}. */
    private static Set<String> getDefaultMembers(ID<POType.Snapshot> snapshotId, ID<POType.Participant> id) {
        // Joins member_type and member_name with a colon. addDefaultMembers treats every value
        // that does not start with U: as a group.
        return new HashSet<String>(jdbc().queryForList("select member_type || ':' || member_name "
            + "from participant_member where snapshot_id = ? and participant_id = ?", String.class,
            ID.getDBValue(snapshotId), ID.getDBValue(id)));
    }

    private static void addDefaultMembers(ParticipantGroup group) throws TeamWorksException {
        GroupCore groups = new GroupCore();
        for (String member : getDefaultMembers(group.getSnapshotId(), group.getParticipantId())) {
            // Drops the first two characters, so U:admin gives admin. This assumes a one-character
            // type followed by a colon.
            String name = member.substring(2);
            if (member.startsWith("U:")) {
                // Users and groups are fetched by name through getOrCreateUser and
                // getOrCreateGroup, then added to this group by id.
                groups.addUserToInternalGroup(SecurityCore.getOrCreateUser(name), group.getGroupId());
            } else {
                groups.addGroupToInternalGroup(GroupCore.getOrCreateGroup(name).getId(), group.getGroupId());
            }
        }
    }
}
