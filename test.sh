#!/usr/bin/env bash
# test.sh: builds the app and runs its tests in Robolectric against the backend replacement.
set -euo pipefail
cd "$(dirname "$0")"
./server.sh
./build.sh -B test "$@"
