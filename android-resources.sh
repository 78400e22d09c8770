#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes into the output folders,
# test-only ones into test-classes) and runs Debian's aapt: R for the app and each library
# package, and the compiled resources (.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
target=target
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
packages=()
for aar in "$target"/aar-files/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    out="$target/test-classes"
    [ -e "$target/aar-files/main/$name.aar" ] && out="$target/classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$out" = "$target/classes" ]; then
        if [ -d "$dir/res" ]; then
            # Debian's aapt reads <item type="id"/> but not <id/> in values files.
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
            res+=(-S "$dir/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
if ! log=$(aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
        -F "$target/resources.ap_" --extra-packages "$extra" 2>&1); then
    echo "$log" >&2
    exit 1
fi
echo "android_resource_apk=$(pwd)/$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
