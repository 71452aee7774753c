#!/usr/bin/env bash
# Starts the app in Robolectric through its manifest and plays a steps file (see README).
# usage: scripts/start.sh <steps-file> [screenshot-dir] [replies-file]
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
steps=$(realpath "$1")
shots=$(realpath -m "${2:-$root/screenshots}")
cd "$root"
mvn -B -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsteps="$steps" -Dshots="$shots" -Ddata="$root/app-data" -Droot="$root" ${3:+-Dreplies="$(realpath "$3")"}
