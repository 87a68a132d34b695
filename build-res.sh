#!/bin/bash
# Unpacks the AAR libraries (classes into the build's classes folder, res/ folders for aapt), then
# runs Debian's aapt to make R for the app and every library package, and the resource apk that
# Robolectric reads. Argument: the build directory (default target).
set -e
cd "$(dirname "$0")"
mkdir -p "${1:-target}"
T=$(cd "${1:-target}" && pwd)
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
args=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    dir=$T/aar-x/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$T/classes" && unzip -q -o "$jar" -x 'META-INF/*' 2>/dev/null || true)
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
done
# AARs that only the tests use (androidx.test): their classes go to the test classes.
mkdir -p "$T/test-classes"
for aar in "$T"/aar-test/*.aar; do
    [ -f "$T/aar/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$T/test-aar.jar"
    (cd "$T/test-classes" && unzip -q -o "$T/test-aar.jar" -x 'META-INF/*' 2>/dev/null || true)
done
rm -f "$T/test-aar.jar"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
