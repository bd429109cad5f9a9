#!/bin/bash
# Starts the stand-in for the cooperative's API server (ApiServer.java), for the tests and the
# start command: in the background unless it already answers, then waits until GET /health answers.
# With "restart" it first stops the server this project started, by the process id it wrote.
# Usage: bash stubs/api-server/start.sh [restart]   (env PORT, default 443; log in target/; the pid
# outside the checkout, in $TMPDIR or /tmp, so that the next checkout finds the server it replaces)
set -e
cd "$(dirname "$0")/../.."
PORT=${PORT:-443}
PIDFILE=${TMPDIR:-/tmp}/unicages-stub-api.pid
GSON=$HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar
probe() { curl -sk --max-time 2 -o /dev/null "https://127.0.0.1:$PORT/health"; }
if [ "$1" = restart ] && [ -f "$PIDFILE" ]; then
  pid=$(cat "$PIDFILE")
  # a stale file's id may belong to another process by now: only the server's own is stopped
  if grep -qa 'ApiServer\.java' "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid"
    while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
  fi
  rm -f "$PIDFILE"
fi
if probe; then echo "ApiServer already answering on $PORT"; exit 0; fi
[ -f "$GSON" ] || (cd / && mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.11.0)
mkdir -p target
nohup java -cp "$GSON" -Dport="$PORT" stubs/api-server/ApiServer.java > target/stub-api.log 2>&1 &
echo $! > "$PIDFILE"
for i in $(seq 60); do
  if probe; then echo "ApiServer ready on $PORT (pid $(cat "$PIDFILE"), log target/stub-api.log)"; exit 0; fi
  sleep 1
done
echo "ApiServer did not answer; see target/stub-api.log" >&2
exit 1
