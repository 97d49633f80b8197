#!/usr/bin/env bash
# Stand-in for the Oracle network database: starts Debian's PostgreSQL on localhost:5432, creates
# the role mdnetwork (password mdnetwork) and the database mdnetwork, and loads networks.sql.
# URL: jdbc:postgresql://localhost:5432/mdnetwork
set -e
here=$(cd "$(dirname "$0")" && pwd)
if ! command -v pg_ctlcluster >/dev/null; then
  apt-get update && apt-get install -y postgresql
fi
service postgresql start
as_postgres() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -tAc "$1"; }
until as_postgres 'SELECT 1' >/dev/null 2>&1; do sleep 1; done
[ -n "$(as_postgres "SELECT 1 FROM pg_roles WHERE rolname = 'mdnetwork'")" ] ||
  as_postgres "CREATE ROLE mdnetwork LOGIN PASSWORD 'mdnetwork'"
[ -n "$(as_postgres "SELECT 1 FROM pg_database WHERE datname = 'mdnetwork'")" ] ||
  as_postgres "CREATE DATABASE mdnetwork OWNER mdnetwork"
PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=mdnetwork psql -h localhost -U mdnetwork -d mdnetwork -v ON_ERROR_STOP=1 -q \
  -f "$here/networks.sql"
