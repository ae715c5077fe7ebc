#!/usr/bin/env bash
# Host stand-in: the phone. Builds the project, starts NmlActivity under Robolectric (stubs.Device)
# and reads commands on standard input. Usage: bash stubs/device.sh [-Dname=value ...]
set -e
cd "$(dirname "$0")/.."
mvn -q test-compile
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
	-cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
	org.junit.runner.JUnitCore stubs.Device
