#!/usr/bin/env bash
# Stand-in for a Hologres instance: a local PostgreSQL server on a loopback port (HOLO_PORT, 5433),
# with database, user and password "holo". Does nothing when it already runs. Prints the endpoint.
set -e
PORT=${HOLO_PORT:-5433}
DIR=${HOLO_DATA:-/tmp/holo-standin}
BIN=$(ls -d /usr/lib/postgresql/*/bin | tail -n 1)
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
if ! "$BIN/pg_isready" -q -h localhost -p "$PORT"; then
  if [ ! -s "$DIR/PG_VERSION" ]; then
    mkdir -p "$DIR"; [ "$(id -u)" != 0 ] || chown postgres "$DIR"
    as_pg "$BIN/initdb" -D "$DIR" -U postgres --auth-local=trust --auth-host=md5 >/dev/null
    new=1
  fi
  as_pg "$BIN/pg_ctl" -D "$DIR" -l "$DIR/log" -w -o "-p $PORT -k $DIR -c listen_addresses=localhost" start >/dev/null
  if [ -n "${new:-}" ]; then
    as_pg "$BIN/psql" -q -h "$DIR" -p "$PORT" -U postgres \
      -c "CREATE USER holo PASSWORD 'holo'" -c "CREATE DATABASE holo OWNER holo"
  fi
fi
echo "localhost:$PORT"
