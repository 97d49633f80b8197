-- Sample data for the PostgreSQL database that stands in for the Oracle network database (see
-- README): the network metadata table and two networks. Re-running it drops and re-creates them.
DROP TABLE IF EXISTS user_sdo_network_metadata, sample_node, sample_link, sample_part,
  logical_node, logical_link;

CREATE TABLE user_sdo_network_metadata (
  network varchar(32) PRIMARY KEY,
  network_category varchar(8) NOT NULL, -- 'SPATIAL' or 'LOGICAL'
  node_table_name varchar(32) NOT NULL,
  link_table_name varchar(32) NOT NULL,
  partition_table_name varchar(32),
  partition_blob_table_name varchar(32));
INSERT INTO user_sdo_network_metadata VALUES
  ('SAMPLE_NETWORK', 'SPATIAL', 'SAMPLE_NODE', 'SAMPLE_LINK', 'SAMPLE_PART', NULL),
  ('LOGICAL_NETWORK', 'LOGICAL', 'LOGICAL_NODE', 'LOGICAL_LINK', NULL, NULL);

-- SAMPLE_NETWORK: a 5 x 5 grid of nodes 100 apart; node r*5+c+1 stands in row r, column c.
CREATE TABLE sample_node (node_id bigint PRIMARY KEY, x double precision, y double precision);
INSERT INTO sample_node SELECT r * 5 + c + 1, c * 100, r * 100
  FROM generate_series(0, 4) r, generate_series(0, 4) c;

-- Each link goes from start_node_id to end_node_id; its id is start_node_id * 100 + end_node_id.
CREATE TABLE sample_link (link_id bigint PRIMARY KEY, start_node_id bigint NOT NULL,
  end_node_id bigint NOT NULL, cost double precision NOT NULL, link_level int NOT NULL);
INSERT INTO sample_link SELECT a * 100 + b, a, b, cost, 1 FROM (
  SELECT r * 5 + c + 1 a, r * 5 + c + 2 b, 100 + (r * 7 + c * 3) % 5 * 90 + r * 3 + c * 7 cost
    FROM generate_series(0, 4) r, generate_series(0, 3) c
  UNION ALL
  SELECT r * 5 + c + 1, r * 5 + c + 6, 100 + (r * 3 + c) % 4 * 50 + c * 3 + r * 11
    FROM generate_series(0, 3) r, generate_series(0, 4) c) street;
-- every street is two-way, but for three one-way links
INSERT INTO sample_link SELECT end_node_id * 100 + start_node_id, end_node_id, start_node_id, cost, 1
  FROM sample_link WHERE link_id NOT IN (708, 809, 1318);
-- the middle row and the middle column are the arterials of link level 2
UPDATE sample_link SET link_level = 2
  WHERE (start_node_id - 1) / 5 = 2 AND (end_node_id - 1) / 5 = 2
     OR (start_node_id - 1) % 5 = 2 AND (end_node_id - 1) % 5 = 2;

-- four partitions at link level 1, one a corner of the grid
CREATE TABLE sample_part (node_id bigint NOT NULL, partition_id int NOT NULL, link_level int NOT NULL);
INSERT INTO sample_part SELECT node_id, 1 + (x >= 300)::int + 2 * (y >= 300)::int, 1 FROM sample_node;

-- LOGICAL_NETWORK: six nodes without coordinates, and directed links
CREATE TABLE logical_node (node_id bigint PRIMARY KEY, x double precision, y double precision);
INSERT INTO logical_node SELECT n, NULL, NULL FROM generate_series(1, 6) n;
CREATE TABLE logical_link (link_id bigint PRIMARY KEY, start_node_id bigint NOT NULL,
  end_node_id bigint NOT NULL, cost double precision NOT NULL, link_level int NOT NULL);
INSERT INTO logical_link VALUES (102, 1, 2, 4, 1), (203, 2, 3, 3, 1), (103, 1, 3, 9, 1),
  (304, 3, 4, 2, 1), (405, 4, 5, 5, 1), (205, 2, 5, 12, 1), (506, 5, 6, 1, 1), (601, 6, 1, 7, 1);
