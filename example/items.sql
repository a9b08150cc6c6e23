CREATE TABLE items (id INT, name STRING, price DECIMAL(10, 2), ts TIMESTAMP(3), tags ARRAY<STRING>, PRIMARY KEY (id) NOT ENFORCED)
WITH ('connector' = 'hologres', 'endpoint' = 'localhost:5433', 'dbname' = 'holo', 'tablename' = 'items', 'username' = 'holo', 'password' = 'holo');
CREATE TEMPORARY VIEW new_items (id, name, price, ts, tags) AS VALUES
    (1, 'apple', 1.25, TIMESTAMP '2024-01-01 08:30:00', ARRAY['fruit', 'red']),
    (2, 'tea, "green"', 3.5, TIMESTAMP '2024-01-02 09:00:00', ARRAY['drink']);
SET 'table.dml-sync' = 'true';
INSERT INTO items SELECT * FROM new_items;
