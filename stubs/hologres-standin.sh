#!/usr/bin/env bash
# Stand-in for a Hologres instance: a local PostgreSQL server on localhost:5433 (HOLO_PORT) with
# database, user and password "holo", run as the postgres user. Does nothing when it runs already.
set -e
PORT=${HOLO_PORT:-5433} DIR=/tmp/holo-standin BIN=$(ls -d /usr/lib/postgresql/*/bin | tail -n 1)
if ! "$BIN/pg_isready" -q -h localhost -p "$PORT"; then
  pg() { runuser -u postgres -- "$@"; }
  [ -s "$DIR/PG_VERSION" ] || { mkdir -p "$DIR" && chown postgres "$DIR" && pg "$BIN/initdb" -D "$DIR" -U postgres -A md5 --auth-local=trust >/dev/null && new=1; }
  pg "$BIN/pg_ctl" -D "$DIR" -l "$DIR/log" -w -o "-p $PORT -k $DIR -c listen_addresses=localhost" start >/dev/null
  [ -z "${new:-}" ] || pg "$BIN/psql" -q -h "$DIR" -p "$PORT" -U postgres -c "CREATE USER holo PASSWORD 'holo'" -c "CREATE DATABASE holo OWNER holo"
fi
echo "localhost:$PORT"
