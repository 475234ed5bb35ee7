#!/usr/bin/env bash
# Build step (generate-sources): unpacks each AAR that Maven copied and puts its classes into
# target/classes, runs Debian's aapt over the app's and the AARs' resources to make R.java and
# the resource package, and writes Robolectric's test_config.properties.
# Usage: aapt.sh FRAMEWORK_RES_APK [R_DIR RESOURCE_APK]  (with the last two: aapt alone, into them)
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/.." && pwd)
t=${BUILD_DIR:-$base/target}
rdir=${2:-$t/generated-sources/r}
apk=${3:-$t/resources.ap_}
mkdir -p "$t/classes" "$t/aar-classes" "$rdir" "$t/test-classes/com/android/tools"
res_args=() packages=()
for a in "$t"/aar-files/*.aar; do
  d=$t/aar/$(basename "$a" .aar)/
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$t/aar-classes"
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$rdir" -F "$apk" \
  ${extra:+--extra-packages "$extra"}
[ $# -gt 1 ] && exit 0
cp -r "$t/aar-classes/." "$t/classes/"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$apk
android_custom_package=com.valnorix.higirl
PROPS
