-- Schema of the process server database (H2). Run at boot; every statement is idempotent.

-- Platform
create table if not exists project (project_id varchar(64) primary key, name varchar(255), short_name varchar(64));
create table if not exists branch (branch_id varchar(64) primary key, project_id varchar(64), name varchar(255),
    is_archived char(1) default 'F');
create table if not exists snapshot (snapshot_id varchar(64) primary key, branch_id varchar(64), name varchar(255),
    is_tip char(1) default 'F', is_active char(1) default 'F', is_default char(1) default 'F',
    is_installed char(1) default 'F', is_started char(1) default 'F', activated_on timestamp,
    deployed_on timestamp default current_timestamp not null);
create table if not exists project_dependency (snapshot_id varchar(64), dependency_id varchar(64),
    target_snapshot_id varchar(64), primary key (snapshot_id, dependency_id));
create table if not exists usr (user_id bigint auto_increment primary key, user_name varchar(255) unique,
    full_name varchar(255));
create table if not exists usr_grp (group_id bigint auto_increment primary key, group_name varchar(255) unique,
    display_name varchar(255), description varchar(1024), group_type int default 0, parent_group_id bigint);
create table if not exists grp_mem_usr (group_id bigint, user_id bigint, primary key (group_id, user_id));
create table if not exists grp_mem_grp (group_id bigint, member_group_id bigint, primary key (group_id, member_group_id));
create table if not exists user_pref (user_id bigint primary key, locale varchar(32));
create table if not exists favorite (favorite_id bigint auto_increment primary key, name varchar(255),
    item_type varchar(32), item_id varchar(64), item_ref varchar(1024), branch_id varchar(64),
    snapshot_id varchar(64), group_id bigint, is_tip char(1) default 'F', enabled char(1) default 'T',
    effective_date timestamp, exposed_process_type varchar(32), exposed_service_type varchar(32),
    cached_version_id varchar(64));

-- Library items, stored per snapshot. Participant references are Reference external strings
-- relative to the item's own snapshot.
create table if not exists bpd (snapshot_id varchar(64), bpd_id varchar(64), version_id varchar(64), name varchar(255),
    exposed_participant_ref varchar(1024), business_data_participant_ref varchar(1024),
    perf_metric_participant_ref varchar(1024), primary key (snapshot_id, bpd_id));
create table if not exists process (snapshot_id varchar(64), process_id varchar(64), version_id varchar(64),
    name varchar(255), exposed_participant_ref varchar(1024), exposed_type varchar(32),
    is_installation char(1) default 'F', primary key (snapshot_id, process_id));
create table if not exists report (snapshot_id varchar(64), report_id varchar(64), version_id varchar(64),
    name varchar(255), exposed_participant_ref varchar(1024), primary key (snapshot_id, report_id));
create table if not exists scoreboard (snapshot_id varchar(64), scoreboard_id varchar(64), version_id varchar(64),
    name varchar(255), participant_ref varchar(1024), primary key (snapshot_id, scoreboard_id));
create table if not exists scoreboard_report (snapshot_id varchar(64), scoreboard_id varchar(64),
    report_ref varchar(1024));
create table if not exists epv (snapshot_id varchar(64), epv_id varchar(64), version_id varchar(64), name varchar(255),
    description varchar(1024), exposed_participant_ref varchar(1024), primary key (snapshot_id, epv_id));
create table if not exists epv_var (snapshot_id varchar(64), epv_var_id varchar(64), version_id varchar(64),
    name varchar(255), epv_id varchar(64), description varchar(1024), default_value varchar(4000),
    last_modified timestamp default current_timestamp, last_modified_by bigint, primary key (snapshot_id, epv_var_id));
create table if not exists env_var (snapshot_id varchar(64), env_var_id varchar(64), version_id varchar(64),
    name varchar(255), default_value varchar(4000), is_intermediate char(1) default 'F',
    primary key (snapshot_id, env_var_id));
create table if not exists participant (snapshot_id varchar(64), participant_id varchar(64), version_id varchar(64),
    name varchar(255), primary key (snapshot_id, participant_id));
create table if not exists participant_member (snapshot_id varchar(64), participant_id varchar(64),
    member_type char(1), member_name varchar(255));
create table if not exists uca (snapshot_id varchar(64), uca_id varchar(64), version_id varchar(64), name varchar(255),
    enabled char(1) default 'T', sched_type int, sched_event_name varchar(255), primary key (snapshot_id, uca_id));
create table if not exists web_service (snapshot_id varchar(64), web_service_id varchar(64), version_id varchar(64),
    name varchar(255), primary key (snapshot_id, web_service_id));
create table if not exists sla (snapshot_id varchar(64), sla_id varchar(64), version_id varchar(64), name varchar(255),
    participant_ref varchar(1024), primary key (snapshot_id, sla_id));

-- Runtime
create table if not exists epv_var_value (epv_var_value_id bigint auto_increment primary key, snapshot_id varchar(64),
    epv_var_ref varchar(1024), var_value varchar(4000), effective_on timestamp, last_modified timestamp,
    last_modified_by bigint);
create table if not exists env_var_value (env_var_value_id bigint auto_increment primary key, snapshot_id varchar(64),
    env_var_ref varchar(1024), name varchar(255), var_value varchar(4000), last_modified timestamp,
    last_modified_by bigint);
create table if not exists installation (snapshot_id varchar(64) primary key, status int);
create table if not exists installation_migrating (snapshot_id varchar(64), migrating_snapshot_id varchar(64));
create table if not exists bpd_instance (bpd_instance_id bigint primary key, snapshot_id varchar(64),
    bpd_name varchar(255), instance_name varchar(255), status varchar(16));
create table if not exists task (task_id bigint primary key, group_id bigint, bpd_instance_id bigint,
    activity_name varchar(255));
create table if not exists time_schedule (time_schedule_id varchar(64) primary key, name varchar(255),
    is_default char(1) default 'F');
create table if not exists holiday_schedule (holiday_schedule_id varchar(64) primary key, name varchar(255),
    is_default char(1) default 'F');
create table if not exists time_schedule_period (time_schedule_id varchar(64), time_period_id varchar(64));
create table if not exists rt_reference (rt_reference_id bigint auto_increment primary key, ref varchar(1024) unique);
create table if not exists scheduled_task (task_id bigint auto_increment primary key, keyword varchar(255),
    snapshot_id varchar(64));
