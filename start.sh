#!/usr/bin/env bash
# Starts the app as a user would: the stand-in game server from stubs/server, then the launcher
# activity under Robolectric. Prints the screen's texts; on x86_64, where Robolectric's native
# graphics can draw, it also writes target/screenshot-login.png.
set -euo pipefail
cd "$(dirname "$0")"
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dgraphics.mode=$mode
