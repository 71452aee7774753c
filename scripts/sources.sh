#!/usr/bin/env bash
# Copies the main sources into the directory the compilers read, less the files that the
# left-out list names (one path under src/main/java a line, first word; '#' starts a comment).
# usage: sources.sh <src/main/java> <left-out.txt> <out-dir>
set -euo pipefail
src=$1 list=$2 out=$3
rm -rf "$out"; mkdir -p "$out"
cp -r "$src"/. "$out"/
sed -e 's/#.*//' "$list" | while read -r path _; do
  if [ -n "$path" ]; then rm -f "$out/$path"; fi
done
