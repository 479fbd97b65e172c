#!/usr/bin/env bash
# Prepares the Android build: unpacks the AARs, merges their classes (and the relocated RoboGuice) into
# aar-classes.jar, links src/main/res with the AARs' resources through Debian's aapt into R.java and
# resources.ap_, builds the native stand-in, and writes Robolectric's test_config.properties.
# Usage: tools/android-prepare.sh BUILD_DIR
set -euo pipefail
out=$(realpath -m "$1")
root=$(pwd)
files="$out/aar-files"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

# 1. unpack each AAR once, and merge the class jars when any changed
merged="$out/aar-classes.jar"
if [ ! -f "$merged" ] || [ -n "$(find "$files" -newer "$merged" -print -quit)" ]; then
    rm -rf "$out/aar" "$out/aar-merge" && mkdir -p "$out/aar" "$out/aar-merge"
    for f in "$files"/*.aar; do
        name=$(basename "$f" .aar)
        unzip -qo "$f" -d "$out/aar/$name"
        [ -f "$out/aar/$name/classes.jar" ] && unzip -qo "$out/aar/$name/classes.jar" -d "$out/aar-merge" -x 'META-INF/*'
        for j in "$out/aar/$name"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out/aar-merge" -x 'META-INF/*'; done
    done
    for j in "$files"/*.jar; do unzip -qo "$j" -d "$out/aar-merge" -x 'META-INF/*'; done
    rm -f "$merged"
    (cd "$out/aar-merge" && jar cf "$merged" .)
    rm -rf "$out/aar-merge"
fi

# 2. aapt: the app's resources with every AAR's, R classes for the app and each library package
res_args=() pkgs=()
for d in "$out"/aar/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$root/src/main/assets"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
    "${res_args[@]}" -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"

# 3. the native stand-in (stubs/native), put on java.library.path for tests
if [ -f "$root/stubs/native/build.sh" ]; then bash "$root/stubs/native/build.sh" "$out/native"; fi

# 4. where Robolectric reads the resources from
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.fendevel.smartcity311
PROPS
