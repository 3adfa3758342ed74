#!/usr/bin/env bash
# start.sh [STEPS] [DEEPLINK]: starts the app in Robolectric (SbApplication, then MainActivity) against the backend
# replacement, runs STEPS (see src/test/kotlin/com/rensavan/AppStart.kt), prints the screen's texts and saves
# target/screen-N.png, one per window.
set -euo pipefail
cd "$(dirname "$0")"
./server.sh
./build.sh -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsb.steps="${1:-}" -Dsb.deeplink="${2:-}" | sed -n '/step:\|---- screen\|\[window\|^  \|screenshot:/p'
