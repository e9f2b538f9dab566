-- The schema adm of ILMT core (the core migrator): hardware and virtualization inventory,
-- measures, the aggregation output of the group of all computers, and the id generator.
-- It builds the current schema; the files of migrate/ count as applied after it.
-- The schema aggr holds the outputs of the other computer groups, made at run time.

create schema aggr;

create table adm.oid (
    table_name      varchar(128)    not null primary key,
    last_id         bigint          not null,
    block_size      integer         not null
);
insert into adm.oid (table_name, last_id, block_size) values ('adm.node', 0, 100);
insert into adm.oid (table_name, last_id, block_size) values ('adm.measure', 0, 100);
insert into adm.oid (table_name, last_id, block_size) values ('adm.vm', 0, 100);

-- the metrics of ILMT core (MetricType), which reports join on
create table adm.all_metrics (
    id                      smallint        not null primary key,
    name                    varchar(64)     not null
);
insert into adm.all_metrics (id, name) values (0, 'OTHER'), (1, 'INTERNAL_OTHER'), (3, 'PVU_FULL_CAP'),
    (4, 'PVU_SUB_CAP'), (5, 'INTERNAL_PVU'), (6, 'INTERNAL_RVU_MAPC'), (7, 'RVU_FULL_CAP'), (8, 'RVU_SUB_CAP'),
    (10, 'FLEXPOINT'), (-20101, 'INSTALL'), (4979, 'SOCKET'), (-31595, 'INSTANCE'),
    (11040, 'VIRTUAL_PROCESSOR_CORE'), (-11416, 'REGISTERED_USER');

create table adm.node (
    id                      bigint          not null primary key,
    tag                     varchar(240),
    platform                varchar(64),
    name                    varchar(255)    not null,
    hostname                varchar(255),
    hash                    varchar(255),
    hardware_manufacturer   varchar(255),
    hardware_model          varchar(255),
    hardware_type           varchar(255),
    location                varchar(255),
    description             varchar(255),
    plugin_time             timestamp,
    creation_time           timestamp,
    last_modified           timestamp       not null generated always for each row on update as row change timestamp,
    last_managed_update     timestamp,
    vm_manager_id           bigint,
    type_id                 smallint
);
create index adm.node_hash on adm.node (hash);
create index adm.node_name on adm.node (name);

create table adm.computer_hw (
    computer_id             bigint          not null primary key,
    node_id                 bigint          not null default 0,
    hostname                varchar(255),
    ip                      varchar(255),
    os_name                 varchar(255),
    os_full_name            varchar(255),
    is_dsd                  smallint        not null default 0,
    is_vtech_host           smallint        not null default 0,
    deleted                 smallint        not null default 0,
    deleted_time            timestamp,
    creation_time           timestamp,
    last_seen               timestamp,
    last_managed_update     timestamp
);
create index adm.computer_hw_node on adm.computer_hw (node_id);

create table adm.vm (
    id                      bigint          not null primary key,
    node_id                 bigint          not null,
    vm_parent_id            bigint,
    depth                   smallint        not null,
    type                    smallint        not null,
    layer_name              varchar(255),
    layer_hash              varchar(255)    not null
);
create index adm.vm_node on adm.vm (node_id);
create index adm.vm_hash on adm.vm (layer_hash);

-- the layers of the nodes that exist, refreshed for each aggregation
create table adm.temp_vm (
    id                      bigint          not null primary key,
    node_id                 bigint          not null
);

-- the UUID of each virtual machine: the name of a virtual machine layer, or what follows
-- TLM_VM_ in the name of the node of a guest whose host is not known
create view adm.virtual_vm_uuid (vm_id, uuid) as
    select id, layer_name from adm.vm where type = 3
    union all
    select id, substr(layer_name, 8) from adm.vm where type = 0 and layer_name like 'TLM!_VM!_%' escape '!';

create table adm.agt_vm_rel (
    agent_id                bigint          not null,
    vm_id                   bigint          not null,
    start_time              timestamp       not null,
    end_time                timestamp       not null,
    last_modified           timestamp       not null generated always for each row on update as row change timestamp
);
create index adm.agt_vm_rel_agent on adm.agt_vm_rel (agent_id, end_time);
create index adm.agt_vm_rel_vm on adm.agt_vm_rel (vm_id, end_time);

create table adm.agt_partial_vm (
    agent_id                bigint          not null,
    layer_hash              varchar(255)    not null,
    start_time              timestamp       not null,
    end_time                timestamp       not null
);

create table adm.hp_partial_vm (
    computer_id             bigint          not null,
    uuid                    varchar(192)    not null
);

create table adm.solaris_partial_vm (
    agent_id                bigint          not null,
    name                    varchar(255),
    serial_number           varchar(255),
    type                    smallint,
    is_global               smallint,
    capacity                integer,
    cap_in_cores            integer,
    kernel_zone_capacity    integer,
    sp_name                 varchar(255),
    sp_capacity             integer,
    sp_cap_in_cores         integer
);

create table adm.solaris_zone_info (
    scan_time               timestamp,
    sp_name                 varchar(255),
    sp_cap_in_cores         integer,
    parent_host_id          bigint,
    parent_name             varchar(255),
    parent_type             smallint,
    child_host_id           bigint,
    child_name              varchar(255),
    child_type              smallint
);

create table adm.measure (
    id                      bigint          not null primary key,
    target_id               bigint          not null,
    metric_id               smallint        not null,
    quantity                integer         not null,
    qualifier               varchar(100),
    start_time              timestamp       not null,
    end_time                timestamp       not null
);
create index adm.measure_target on adm.measure (target_id, metric_id, end_time);

-- measures being loaded, in bulk
create table adm.measure_ldata (
    id                      bigint          not null
);

create table adm.virt_node_processor_description (
    measure_id              bigint          not null,
    proc_description        varchar(255),
    available_sockets_count integer,
    cores_count             integer
);

create table adm.processor_type (
    id                      bigint          not null primary key,
    vendor_int_value        varchar(255)    not null,
    vendor_disp_value       varchar(255)    not null,
    brand_int_value         varchar(255)    not null,
    brand_disp_value        varchar(255)    not null,
    type_int_value          varchar(255),
    type_disp_value         varchar(255),
    model_int_value         varchar(255),
    model_disp_value        varchar(255),
    description             varchar(255)
);

-- the PVU table
create table adm.vut (
    id                      bigint          not null primary key,
    processor_type_id       bigint          not null,
    value_units             bigint          not null,
    start_date              timestamp       not null,
    end_date                timestamp       not null,
    tool_version            varchar(64)
);

create table adm.server_coretype_rel (
    node_id                 bigint          not null,
    processor_type_id       bigint          not null
);

create table adm.server_coretype_rel_current (
    node_id                 bigint          not null,
    processor_type_id       bigint          not null,
    processor_name          varchar(255)    not null,
    pvu                     bigint          not null
);

create table adm.cluster (
    id                      bigint          not null primary key,
    name                    varchar(255)    not null,
    manager_id              bigint          not null,
    cores_count             integer,
    last_modified           timestamp       not null generated always for each row on update as row change timestamp
);

create table adm.node_clust_rel (
    node_id                 bigint          not null,
    cluster_id              bigint          not null,
    start_time              timestamp       not null,
    end_time                timestamp       not null
);

create table adm.last_imported_scan (
    computer_id             bigint          not null,
    scan_type               varchar(32)     not null,
    scan_time               timestamp,
    original_scan_time      timestamp,
    sha1                    varchar(64),
    primary key (computer_id, scan_type)
);

create table adm.aggr_pending_icp (
    id                      bigint          not null generated by default as identity (start with 1, increment by 1) primary key,
    report_group_id         bigint          not null,
    product_id              bigint          not null,
    metric_id               smallint        not null,
    start_date              date            not null,
    end_date                date            not null
);

create table adm.rvu_tier_level (
    charge_unit             varchar(64)     not null,
    level                   integer         not null,
    min                     bigint          not null,
    max                     bigint          not null,
    factor                  varchar(32)     not null
);

-- the aggregation output of the group of all computers
create table adm.aggr_metric_pvu (
    id                      bigint          not null generated by default as identity (start with 1, increment by 1),
    product_id              bigint          not null,
    metric_type_id          smallint        not null,
    bundle_id               bigint          not null,
    pvus                    bigint          not null,
    start_time              date            not null,
    end_time                date            not null,
    primary key (id)
);
create index adm.aggr_metric_pvu_i1 on adm.aggr_metric_pvu (product_id, metric_type_id, bundle_id, end_time);

create table adm.aggr_metric (
    id                      bigint          not null generated by default as identity (start with 1, increment by 1),
    product_id              bigint          not null,
    metric_type_id          smallint        not null,
    bundle_id               bigint          not null,
    quantity                bigint          not null,
    start_time              date            not null,
    end_time                date            not null,
    primary key (id)
);
create index adm.aggr_metric_i1 on adm.aggr_metric (product_id, metric_type_id, bundle_id, end_time);

create table adm.aggr_metric_other (
    id                      bigint          not null generated by default as identity (start with 1, increment by 1),
    product_id              bigint          not null,
    metric_type_id          smallint        not null,
    bundle_id               bigint          not null,
    quantity                bigint          not null,
    start_time              date            not null,
    end_time                date            not null,
    primary key (id)
);
create index adm.aggr_metric_other_i1 on adm.aggr_metric_other (product_id, metric_type_id, bundle_id, end_time);

create table adm.aggr_hwm_time (
    id                      bigint          not null generated by default as identity (start with 1, increment by 1),
    product_id              bigint          not null,
    metric_type_id          smallint        not null,
    bundle_id               bigint          not null,
    hwm_time                timestamp       not null,
    primary key (id)
);

create table adm.aggr_node_details_pvu_full (
    id                      bigint          not null generated by default as identity (start with 1, increment by 1),
    product_id              bigint          not null,
    bundle_id               bigint          not null,
    node_id                 bigint          not null,
    cores                   integer         not null,
    pvus                    integer         not null,
    start_time              date            not null,
    end_time                date            not null,
    primary key (id)
);

create table adm.aggr_node_details_pvu_sub (
    id                      bigint          not null generated by default as identity (start with 1, increment by 1),
    product_id              bigint          not null,
    bundle_id               bigint          not null,
    node_id                 bigint          not null,
    cores                   integer         not null,
    cores_limit             integer         not null,
    pvus                    integer         not null,
    pvus_limit              integer         not null,
    start_time              date            not null,
    end_time                date            not null,
    primary key (id)
);

create table adm.aggr_node_details_rvu_full (
    id                      bigint          not null generated by default as identity (start with 1, increment by 1),
    product_id              bigint          not null,
    bundle_id               bigint          not null,
    node_id                 bigint          not null,
    cores                   integer         not null,
    start_time              date            not null,
    end_time                date            not null,
    primary key (id)
);

create table adm.aggr_node_details_rvu_sub (
    id                      bigint          not null generated by default as identity (start with 1, increment by 1),
    product_id              bigint          not null,
    metric_type_id          smallint        not null,
    bundle_id               bigint          not null,
    node_id                 bigint          not null,
    cores                   integer         not null,
    cores_limit             integer         not null,
    start_time              date            not null,
    end_time                date            not null,
    primary key (id)
);
