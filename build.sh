#!/bin/sh
# Builds the app with Maven, with the given Maven arguments (./build.sh test).
# Maven puts no AAR on a class path and resolves a build's system-scope jars before its first mojo runs,
# so the AARs are fetched by a goal of their own and unpacked here first: classes.jar to the class path,
# res/ to aapt (see pom.xml).
set -e
cd "$(dirname "$0")"
mvn -B -q dependency:copy@aars
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -f "$dir/classes.jar" ] || [ "$aar" -nt "$dir/classes.jar" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    fi
done
exec mvn -B "$@"
