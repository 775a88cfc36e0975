#!/usr/bin/env bash
# Unzips the AARs that Maven copied into $1/aar, puts their classes on the class paths
# and makes R for the app and every AAR package with Debian's aapt.
# Usage: aapt.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1; framework=$2
cd "$(dirname "$0")/.."
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=(-S src/main/res)
packages=()
for kind in main test; do
  [ -d "$out/aar/$kind" ] || continue
  for dir in "$out/aar/$kind"/*/; do
    name=$(basename "$dir")
    [ "$kind" = test ] && [ -d "$out/aar/main/$name" ] && continue
    unpacked="$out/aar/unpacked/$name"
    if [ ! -d "$unpacked" ]; then
      mkdir -p "$unpacked"
      unzip -q -o "$dir"/*.aar -d "$unpacked"
    fi
    target="$out/classes"; [ "$kind" = test ] && target="$out/test-classes"
    for jar in "$unpacked"/classes.jar "$unpacked"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target" -x 'META-INF/*'
    done
    if [ "$kind" = main ]; then
      [ -d "$unpacked/res" ] && res+=(-S "$unpacked/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}:com.androidadvance.topsnackbar")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
