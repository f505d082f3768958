/*
 * Each constructor registers its instance in two lookup maps, by prefix and by simple class name.
 * fromPrefix, fromName and readResolve read these maps. Because there is one instance per type,
 * the type checks in ID.equals and the cast methods compare by identity. Types with a table and id
 * column are the ones whose rows the reference checks and searches can count per snapshot; the
 * rest pass null for both.
 */
package com.alvilin.client.persistence.common;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The types of persistent objects, each a nested class (for typing IDs) and a static field (its one instance);
 * library item types name their table and id column.
 */
public abstract class POType<T> implements Serializable {

    /**
     * These maps must sit above the instance fields: static initializers run in textual order, and
     * each instance constructor below writes into them.
     */
    private static final Map<String, POType<?>> BY_PREFIX = new LinkedHashMap<String, POType<?>>();
    private static final Map<String, POType<?>> BY_NAME = new LinkedHashMap<String, POType<?>>();

    /**
     * Each shown type has a distinct prefix; a repeated prefix would replace the earlier entry in
     * BY_PREFIX.
     */
    public static final class BPD extends POType<BPD> { BPD() { super("25", "bpd", "bpd_id"); } }
    public static final class BPDInstance extends POType<BPDInstance> { BPDInstance() { super("2070", null, null); } }
    public static final class Branch extends POType<Branch> { Branch() { super("2063", null, null); } }
    public static final class EnvironmentVariable extends POType<EnvironmentVariable> { EnvironmentVariable() { super("62", "env_var", "env_var_id"); } }
    public static final class Epv extends POType<Epv> { Epv() { super("21", "epv", "epv_id"); } }
    public static final class EpvVar extends POType<EpvVar> { EpvVar() { super("2021", "epv_var", "epv_var_id"); } }
    public static final class EpvVarValue extends POType<EpvVarValue> { EpvVarValue() { super("2022", null, null); } }
    public static final class Favorite extends POType<Favorite> { Favorite() { super("2010", null, null); } }
    public static final class Participant extends POType<Participant> { Participant() { super("24", "participant", "participant_id"); } }
    public static final class Project extends POType<Project> { Project() { super("2066", null, null); } }
    public static final class RTReference extends POType<RTReference> { RTReference() { super("2090", null, null); } }
    public static final class Report extends POType<Report> { Report() { super("5", "report", "report_id"); } }
    public static final class SLA extends POType<SLA> { SLA() { super("68", "sla", "sla_id"); } }
    public static final class Scoreboard extends POType<Scoreboard> { Scoreboard() { super("20", "scoreboard", "scoreboard_id"); } }
    public static final class Snapshot extends POType<Snapshot> { Snapshot() { super("2064", null, null); } }
    public static final class TWProcess extends POType<TWProcess> { TWProcess() { super("1", "process", "process_id"); } }
    public static final class TimePeriod extends POType<TimePeriod> { TimePeriod() { super("2081", null, null); } }
    public static final class TimeSchedule extends POType<TimeSchedule> { TimeSchedule() { super("2080", null, null); } }
    public static final class UCA extends POType<UCA> { UCA() { super("4", "uca", "uca_id"); } }
    public static final class User extends POType<User> { User() { super("2048", null, null); } }
    public static final class UserGroup extends POType<UserGroup> { UserGroup() { super("2049", null, null); } }
    public static final class WebService extends POType<WebService> { WebService() { super("7", "web_service", "web_service_id"); } }

    /**
     * Each field shares its class's name. In expression position, such as POType.Snapshot, the
     * name reads this field. In type position, such as ID<POType.Snapshot>, it names the class.
     * new needs a type, so new BPD() builds the nested class.
     */
    public static final BPD BPD = new BPD();
    public static final BPDInstance BPDInstance = new BPDInstance();
    public static final Branch Branch = new Branch();
    public static final EnvironmentVariable EnvironmentVariable = new EnvironmentVariable();
    public static final Epv Epv = new Epv();
    public static final EpvVar EpvVar = new EpvVar();
    public static final EpvVarValue EpvVarValue = new EpvVarValue();
    public static final Favorite Favorite = new Favorite();
    public static final Participant Participant = new Participant();
    public static final Project Project = new Project();
    public static final RTReference RTReference = new RTReference();
    public static final Report Report = new Report();
    public static final SLA SLA = new SLA();
    public static final Scoreboard Scoreboard = new Scoreboard();
    public static final Snapshot Snapshot = new Snapshot();
    public static final TWProcess TWProcess = new TWProcess();
    public static final TimePeriod TimePeriod = new TimePeriod();
    public static final TimeSchedule TimeSchedule = new TimeSchedule();
    public static final UCA UCA = new UCA();
    public static final User User = new User();
    public static final UserGroup UserGroup = new UserGroup();
    public static final WebService WebService = new WebService();

    private final String prefix;
    private final String table;
    private final String idColumn;

    POType(String prefix, String table, String idColumn) {
        this.prefix = prefix;
        this.table = table;
        this.idColumn = idColumn;
        BY_PREFIX.put(prefix, this);
        // getName runs inside the constructor but uses getClass, so it already returns the
        // subclass's simple name, such as "BPD".
        BY_NAME.put(getName(), this);
    }

    public String getName() {
        // This is also the BY_NAME key, so renaming a nested class changes what fromName accepts.
        return getClass().getSimpleName();
    }

    public String getPrefix() {
        return prefix;
    }

    /** Null for other than library item types. */
    public String getTable() {
        return table;
    }

    public String getIdColumn() {
        return idColumn;
    }

    @SuppressWarnings("unchecked")
    public ID<T> cast(ID<?> id) {
        // Identity comparison is enough since each type has one instance; a null id passes through
        // as null without a check.
        if (id != null && id.getType() != this) {
            throw new ClassCastException(id + " is not a " + getName() + " id");
        }
        return (ID<T>) id;
    }

    @SuppressWarnings("unchecked")
    public Reference<T> cast(Reference<?> ref) {
        // References are checked the same way, through their target ID's type; null passes
        // through.
        if (ref != null && ref.getTargetType() != this) {
            throw new ClassCastException(ref + " is not a " + getName() + " reference");
        }
        return (Reference<T>) ref;
    }

    public static POType<?> fromPrefix(String prefix) {
        // Returns null for an unknown prefix; ID.fromExternalString turns that into an
        // IllegalArgumentException.
        return BY_PREFIX.get(prefix);
    }

    public static POType<?> fromName(String name) {
        return BY_NAME.get(name);
    }

    /** Keeps each type a single instance through serialization. */
    protected Object readResolve() {
        // Returning the registered instance for the prefix makes a deserialized type identical to
        // its static field, which ID.equals and cast rely on.
        return BY_PREFIX.get(prefix);
    }

    @Override
    public String toString() {
        return getName();
    }
}
