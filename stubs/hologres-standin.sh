#!/usr/bin/env bash
# Stand-in for Hologres: PostgreSQL on localhost:5433, database, user and password "holo";
# started anew unless it runs.
set -e
B=$(ls -d /usr/lib/postgresql/*/bin | tail -n 1) D=/tmp/holo-standin
pg() { runuser -u postgres -- "$B/$@"; }
if ! pg pg_isready -q -h localhost -p 5433; then
  rm -rf $D && mkdir $D && chown postgres $D && pg initdb -D $D -U postgres -A md5 --auth-local=trust >/dev/null
  pg pg_ctl -D $D -l $D/log -w -o "-p 5433 -k $D -c listen_addresses=localhost" start >/dev/null
  pg psql -q -h $D -p 5433 -U postgres -c "CREATE USER holo PASSWORD 'holo'" -c "CREATE DATABASE holo OWNER holo"
fi
echo localhost:5433
