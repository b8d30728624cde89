-- One row per propagated change, as PropBinding records it: all four values are set as strings.
create table if not exists interaction (
    time_ms     text,
    source      text,
    destination text,
    event_name  text
);
