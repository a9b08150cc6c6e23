-- Writes three rows into the Hologres table items (id int PRIMARY KEY, name text,
-- price numeric(10,2), ts timestamptz, tags text[]) of the stand-in.
CREATE TABLE items (
    id INT, name STRING, price DECIMAL(10, 2), ts TIMESTAMP(3), tags ARRAY<STRING>,
    PRIMARY KEY (id) NOT ENFORCED
) WITH (
    'connector' = 'hologres', 'endpoint' = 'localhost:5433', 'dbname' = 'holo',
    'tablename' = 'items', 'username' = 'holo', 'password' = 'holo'
);
CREATE TEMPORARY VIEW new_items (id, name, price, ts, tags) AS VALUES
    (1, 'apple', CAST(1.25 AS DECIMAL(10, 2)), TIMESTAMP '2024-01-01 08:30:00', ARRAY['fruit', 'red']),
    (2, 'tea, "green"', CAST(3.50 AS DECIMAL(10, 2)), TIMESTAMP '2024-01-02 09:00:00', ARRAY['drink']),
    (3, 'salt', CAST(0.99 AS DECIMAL(10, 2)), TIMESTAMP '2024-01-03 10:00:00', ARRAY['spice', 'white']);
SET 'table.dml-sync' = 'true';
INSERT INTO items SELECT * FROM new_items;
