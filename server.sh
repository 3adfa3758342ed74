#!/usr/bin/env bash
# server.sh: builds the backend replacement (stubs/server) and starts it on this machine unless it already runs.
# Port: SB_STUB_PORT (default 8787, the port that src/main/res/values/settings.xml points the app at).
set -euo pipefail
cd "$(dirname "$0")"
port="${SB_STUB_PORT:-8787}"
if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then exit 0; fi
mvn -B -q -f stubs/server/pom.xml package -DskipTests
mkdir -p target
# A copy runs, so that a rebuild of stubs/server doesn't pull the jar from under the running server.
cp stubs/server/target/sb-stub-server.jar target/stub-server.jar
nohup java -jar target/stub-server.jar "$port" > target/stub-server.log 2>&1 &
for _ in $(seq 1 60); do
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && exit 0
  sleep 0.5
done
echo "server.sh: the backend replacement did not start, see target/stub-server.log" >&2
exit 1
