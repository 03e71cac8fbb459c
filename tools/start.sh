#!/bin/bash
# Starts the app under Robolectric from its launcher activity and prints each screen that opens
# with its text (src/test/java/com/priredex/android/AppStart.java). Optional input, e.g.:
#   tools/start.sh -Dstart.user=ana@example.com -Dstart.seed=data.json -Dstart.steps='id;id=text'
# Add -Drobolectric.logging=stdout to see the app's log.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
