#!/bin/bash
# Unpacks each AAR's classes.jar and libs/*.jar found under $1 into the class folder $2.
src="$1"; dest="$2"
mkdir -p "$dest"
[ -d "$src" ] || exit 0
tmp="$(mktemp -d)"
for aar in $(find "$src" -name '*.aar'); do
  work="$tmp/$(echo "$aar" | md5sum | cut -c1-12)"
  mkdir -p "$work"
  (cd "$work" && unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 2>/dev/null)
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$dest" && unzip -q -o "$jar" -x 'META-INF/*' 2>/dev/null); fi
  done
done
rm -rf "$tmp"
exit 0
