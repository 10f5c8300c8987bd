#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the AARs onto the class path, runs Debian's aapt over
# the app's and the AARs' resources into R and a resource APK, builds the app's JNI library (lib.so) with gcc, and
# writes the test_config.properties through which Robolectric finds the manifest and the resources.
# Arguments: project folder, target folder, framework-res.apk.
set -euo pipefail
base=$1
target=$2
framework=$3
package=app.pridevex.vpncore.privatesocialv2ray

mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/aapt" "$target/native" \
         "$target/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d "$target/classes"
        fi
        if [ -d "$dir/res" ]; then
            # aapt v1 reads neither <id name=".."/> nor a format on a framework attribute in a styleable,
            # and wants "@+id/" where a layout first names an id.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' \
                -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} +
            find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

assets="$base/src/main/assets"
asset_args=()
if [ -d "$assets" ]; then
    asset_args=(-A "$assets")
fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_"

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/lib.so" "$base"/src/main/jni/*.c

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=$package
EOF
