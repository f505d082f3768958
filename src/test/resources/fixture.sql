-- The rows every test starts from. Identity ids restart at 1: usr admin=1, tester=2;
-- usr_grp tw_admins=1, Managers=2, Staff=3 (Staff is a member of Managers).
insert into project values ('P1', 'Hiring', 'HR'), ('PK', 'Toolkit', 'TK'), ('P2', 'Billing', 'BIL');
insert into branch values ('B1', 'P1', 'Main', 'F'), ('BK', 'PK', 'Main', 'F'), ('B2', 'P2', 'Main', 'F'),
    ('B3', 'P2', 'Old', 'T');
insert into snapshot (snapshot_id, branch_id, name, is_tip, is_active, is_default, is_installed, is_started,
    deployed_on) values
    ('S1', 'B1', 'v1', 'F', 'T', 'T', 'T', 'T', '2026-01-01 10:00:00'),
    ('S2', 'B1', 'v2', 'F', 'F', 'F', 'T', 'F', '2026-02-01 10:00:00'),
    ('T1', 'B1', null, 'T', 'F', 'F', 'F', 'F', '2026-03-01 10:00:00'),
    ('K1', 'BK', 'k1', 'F', 'T', 'T', 'F', 'F', '2025-12-01 10:00:00'),
    ('S3', 'B2', 'b1', 'F', 'T', 'T', 'T', 'T', '2026-01-15 10:00:00'),
    ('S4', 'B3', 'old1', 'F', 'T', 'F', 'T', 'T', '2025-06-01 10:00:00');
insert into project_dependency values ('S1', 'D1', 'K1'), ('S2', 'D1', 'K1'), ('T1', 'D1', 'K1');

insert into usr (user_name, full_name) values ('admin', 'Ada Admin'), ('tester', 'Tom Tester');
insert into usr_grp (group_name, display_name, description, group_type) values
    ('tw_admins', 'tw_admins', 'Administrators', 0), ('Managers', 'Managers', 'All managers', 0),
    ('Staff', 'Staff', 'Staff members', 0);
insert into grp_mem_usr values (1, 1), (3, 2);
insert into grp_mem_grp values (2, 3);

-- Library of S1 (and the same items in S2), toolkit K1 with participant PK and variable EVK
insert into participant values ('S1', 'PA', 'p1', 'Approvers'), ('S2', 'PA', 'p1', 'Approvers'),
    ('K1', 'PK', 'p1', 'Clerks');
insert into participant_member values ('S1', 'PA', 'U', 'tester'), ('S1', 'PA', 'G', 'Staff'),
    ('S2', 'PA', 'U', 'tester'), ('S2', 'PA', 'G', 'Staff'), ('K1', 'PK', 'U', 'admin');
insert into bpd values ('S1', 'BP1', 'bv1', 'Hire', '24.PA', null, null),
    ('S2', 'BP1', 'bv2', 'Hire', '24.PA', null, null);
insert into process values ('S1', 'PR1', 'pv1', 'Admin Tool', '24.PA', 'ADMINISTRATION_SERVICE', 'F'),
    ('S1', 'PI1', 'pv1', 'Install', null, null, 'T');
insert into epv values ('S1', 'E1', 'ev1', 'Limits', 'Approval limits', '24.PA'),
    ('S2', 'E1', 'ev1', 'Limits', 'Approval limits', '24.PA');
insert into epv_var values ('S1', 'V1', 'vv1', 'max', 'E1', 'Maximum', '10', '2026-01-01 10:00:00', 1),
    ('S2', 'V1', 'vv1', 'max', 'E1', 'Maximum', '10', '2026-01-01 10:00:00', 1);
insert into env_var values ('S1', 'EV1', 'x1', 'url', 'http://a', 'F'), ('S2', 'EV1', 'x1', 'url', 'http://a', 'F'),
    ('K1', 'EVK', 'x1', 'kurl', 'http://k', 'F');
insert into uca values ('S1', 'U1', 'u1', 'Timer', 'T', 0, null), ('S1', 'U2', 'u1', 'OnEvent', 'T', 1, 'evt');
insert into web_service values ('S1', 'W1', 'w1', 'Svc');

insert into bpd_instance values (1, 'S1', 'Hire', 'Hire:1', 'Active'), (2, 'S1', 'Hire', 'Hire:2', 'Failed'),
    (3, 'S2', 'Hire', 'Hire:3', 'Completed');
