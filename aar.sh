#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after copy-dependencies put every AAR of the tree in
# target/aar/<scope>/. Puts AAR classes in target/classes (test-scope ones in target/test-classes),
# runs aapt over app + AAR res (R.java for the app and each AAR package, resource apk with assets),
# and writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"; T=$PWD/target
RES=(); PKGS=()
for s in "$T"/aar/*/; do
  scope=$(basename "$s"); out=$T/classes; [ "$scope" = test ] && out=$T/test-classes; mkdir -p "$out"
  for aar in "$s"*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out"; done
    [ "$scope" = test ] && continue
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  done
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" com.obrinix.obriNix \
  > "$T/test-classes/com/android/tools/test_config.properties"
