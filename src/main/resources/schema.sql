-- Token table of the cache module (com.galdalor.cxp.cache): one row, whose uuid each write transaction replaces.
create table if not exists caching (uuid varchar(36));
insert into caching (uuid) select '00000000-0000-0000-0000-000000000000' where not exists (select uuid from caching);
