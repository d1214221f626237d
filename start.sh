#!/usr/bin/env bash
# The app's start here: serves the channel server stand-in (stubs/channel-server) on this machine,
# opens MainActivity in Robolectric with the channel address pointed at it, and stops the server.
set -euo pipefail
cd "$(dirname "$0")"
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/channel-server > /dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false \
  -Dbluescreen.channels.url=http://127.0.0.1:8765/index.json
