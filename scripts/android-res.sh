#!/usr/bin/env bash
# Called by the Maven build. "main": unpacks the compile AARs, puts their classes into
# target/classes and makes R and the compiled resources with aapt (the AARs' res folders and R
# packages included). "test": puts the classes of the test-only AARs into target/test-classes.
set -euo pipefail
mode=$1 target=$2
if [ "$mode" = test ]; then
    mkdir -p "$target/test-classes"
    for aar in "$target"/aar/test/*.aar; do
        [ -f "$aar" ] || continue
        d=${aar%.aar}; rm -rf "$d"; unzip -q -o "$aar" -d "$d"
        [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
    done
    exit 0
fi
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/tmp"
res=(-S src/main/res) pkgs=()
for aar in "$target"/aar/main/*.aar; do
    d=${aar%.aar}; rm -rf "$d"; unzip -q -o "$aar" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -q -o "$j" -d "$target/classes" -x 'META-INF/*'; done
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}
