#!/usr/bin/env bash
# Stand-in for the game's server and Twitter (stubs.GameServer), on this machine.
# Usage: bash stubs/server.sh PORT DIR ACCOUNT:PASSWORD[:STATUS] ...  (STATUS: ok, disabled, closed)
set -e
root="$(cd "$(dirname "$0")/.." && pwd)"
(cd "$root" && mvn -q test-compile)
exec java -cp "$root/target/test-classes" stubs.GameServer "$@"
