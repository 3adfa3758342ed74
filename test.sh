#!/usr/bin/env bash
# test.sh: builds the app and runs its tests in Robolectric against the backend replacement.
set -euo pipefail
cd "$(dirname "$0")"
# An activity lasts 20 s here (4 h by default), so that a test can see one start and end.
SB_STUB_ACTIVITY_ONGOING_MS="${SB_STUB_ACTIVITY_ONGOING_MS:-20000}" ./server.sh
./build.sh -B test "$@"
