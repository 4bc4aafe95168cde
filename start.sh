#!/usr/bin/env bash
# Starts the stand-in server of stubs/ on 127.0.0.1:8099 and the app in MicroEmulator's window,
# pointed at that server. Needs a display (on a machine without one: xvfb-run ./start.sh).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" standin.IpCallServer 8099 &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dndipcall.server=127.0.0.1:8099 -Dndipcall.proxy=http://127.0.0.1:8099 -cp "$CP" \
    org.microemu.app.Main --appclassloader system --impl org.microemu.cldc.file.FileSystem \
    ralreren.j2me.main.NdIpCallMIDlet
