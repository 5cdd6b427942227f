#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources with target/ as $1:
# unpacks the AARs (copied to target/aars) and puts their classes into target/classes, runs
# Debian's aapt over src/main/res and every AAR's res (R.java and a resource apk), writes the
# test_config.properties that points Robolectric at them, and takes this machine's OpenCV native
# out of the openpnp jar as libopencv_java4.so.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aars-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -x 'jni/*' -d "$dir" 2>&1 | grep -v 'caution: excluded' || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes" 2>&1 | grep -v 'caution: excluded' || true; }
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$target/assets" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=com.valsato.glassifier
PROPS

case "$(uname -m)" in
    aarch64|arm64) arch=ARMv8 ;;
    *) arch=x86_64 ;;
esac
unzip -q -o -j "$target/natives/openpnp-opencv.jar" "nu/pattern/opencv/linux/$arch/libopencv_java453.so" -d "$target/natives"
mv -f "$target/natives/libopencv_java453.so" "$target/natives/libopencv_java4.so"
