#!/usr/bin/env bash
# Starts the private MariaDB instance that the tests and the example use: 127.0.0.1 at
# TEST_DB_PORT (3307 by default), root with no password, its data under TEST_DB_DIR, and
# lower_case_table_names=1, which the library needs (see README). Does nothing when it is up.
set -eu
port=${TEST_DB_PORT:-3307}
dir=${TEST_DB_DIR:-/tmp/backend-test-db-$port}
ping() { mariadb-admin --protocol=tcp -h 127.0.0.1 -P "$port" -u root ping >/dev/null 2>&1; }

if [ ! -x /usr/sbin/mariadbd ] && ! command -v mariadbd >/dev/null; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
ping && exit 0

mkdir -p "$dir"
cat > "$dir/my.cnf" <<CNF
[mysqld]
user=root
datadir=$dir/data
socket=$dir/mariadb.sock
pid-file=$dir/mariadb.pid
log-error=$dir/error.log
port=$port
bind-address=127.0.0.1
lower_case_table_names=1
skip-log-bin
CNF
if [ ! -d "$dir/data/mysql" ]; then
  mariadb-install-db --defaults-file="$dir/my.cnf" --auth-root-authentication-method=normal >"$dir/install.log" 2>&1
fi
PATH=$PATH:/usr/sbin setsid mariadbd --defaults-file="$dir/my.cnf" </dev/null >/dev/null 2>&1 &
for _ in $(seq 60); do
  ping && exit 0
  sleep 1
done
echo "MariaDB did not start on port $port; see $dir/error.log" >&2
exit 1
