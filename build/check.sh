#!/bin/bash
# Developer check: regenerates R from src/main/res and compiles the given Java files
# (plus whatever they reference, found through the source roots) without touching target/classes.
# usage: bash build/check.sh path/to/A.java [more.java ...]     (run from the project root)
cd "$(dirname "$0")/.." || exit 1
out="target/check.$$"; mkdir -p "$out/gen" "$out/classes"
[ -f target/classpath.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >/dev/null
aapt package -f -m --auto-add-overlay -J "$out/gen" -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk || { echo "aapt failed"; rm -rf "$out"; exit 1; }
javac -nowarn -Xmaxerrs 100000 -implicit:none -encoding UTF-8 -d "$out/classes" \
  -cp "target/classes:$(cat target/classpath.txt)" \
  -sourcepath "$out/gen:src/main/java:stubs:src/test/java" "$out/gen/com/pelredor/tripigator/R.java" "$@" 2>&1
rc=$?
rm -rf "$out"
exit $rc
