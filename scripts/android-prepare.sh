#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX/Material AARs, links the app's and the
# libraries' resources with aapt into R classes and target/resources.ap_, writes Robolectric's
# test_config.properties, and copies the sources that are in the build (all but the files the README lists
# under "Left out") to target/build-src.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars unpacked=$target/aar classes=$target/classes testlibs=$target/test-libs/classes
mkdir -p "$unpacked" "$classes" "$testlibs" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  case $name in
    monitor-*) dest=$testlibs ;;
    *) dest=$classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
  case $name in monitor-*) continue ;; esac
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages+=("$pkg")
  case $name in
    constraintlayout-*|lifecycle-runtime-2*|lifecycle-viewmodel-2*|savedstate-*) ;;
    *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
  esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
conf=$target/test-classes/com/android/tools
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=rateo.app
PROPS
rm -rf "$target/build-src"
cp -r "$root/src/main/java" "$target/build-src"
sed -n '/^## Left out/,/^## [^L]/p' "$root/README.md" \
  | grep -o '^- `src/main/java/[^`]*`' | cut -d'`' -f2 | sed 's#^src/main/java/##' \
  | while read -r f; do rm -f "$target/build-src/$f"; done
