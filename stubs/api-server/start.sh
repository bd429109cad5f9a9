#!/bin/bash
# Starts the stand-in for the cooperative's API server (ApiServer.java), for the tests and the
# start command: in the background unless it already answers, then waits until GET /health answers.
# Usage: bash stubs/api-server/start.sh   (env PORT, default 443; log and pid in target/)
set -e
cd "$(dirname "$0")/../.."
PORT=${PORT:-443}
GSON=$HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar
probe() { curl -sk --max-time 2 -o /dev/null "https://127.0.0.1:$PORT/health"; }
if probe; then echo "ApiServer already answering on $PORT"; exit 0; fi
[ -f "$GSON" ] || (cd / && mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.11.0)
mkdir -p target
nohup java -cp "$GSON" -Dport="$PORT" stubs/api-server/ApiServer.java > target/stub-api.log 2>&1 &
echo $! > target/stub-api.pid
for i in $(seq 60); do
  if probe; then echo "ApiServer ready on $PORT (pid $(cat target/stub-api.pid), log target/stub-api.log)"; exit 0; fi
  sleep 1
done
echo "ApiServer did not answer; see target/stub-api.log" >&2
exit 1
