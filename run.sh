#!/usr/bin/env bash
# Builds the app, starts the back-end replacement and runs the app under Robolectric (AppHost):
# launcher LogoActivity -> EULA -> splash -> MainActivity and its tabs. Each screen is printed as
# text and drawn to target/screens/<n>-<name>.png.
set -e
cd "$(dirname "$0")"
mvn -q -o test-compile 2>/dev/null || mvn -q test-compile
mvn -q -o dependency:build-classpath -DincludeArtifactIds=gson,sqlite-jdbc -Dmdep.outputFile=target/server.cp >/dev/null
rm -f target/server.log  # a log left from an earlier run would be read before the new server writes its address
java -cp "target/classes:$(cat target/server.cp)" backend.BusServer 0 > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 300); do [ -s target/server.log ] && break; sleep 0.1; done
URL=$(head -1 target/server.log)
echo "back-end replacement: $URL"
# bus.location: the device position (GCJ-02) the location stand-in reports.
mvn -q surefire:test -Dtest=AppHost -Dbus.server="$URL" -Dbus.location=37.4637,121.4185
