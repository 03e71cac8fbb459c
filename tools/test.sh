#!/bin/bash
# Builds the app and runs its tests; installs Debian's aapt and android-framework-res when missing.
set -euo pipefail
cd "$(dirname "$0")/.."
missing=()
for p in aapt android-framework-res; do
  dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p")
done
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update
  apt-get install -y "${missing[@]}"
fi
mvn -B -q test "$@"
