#!/bin/bash
# Run by Maven at generate-sources, in the project folder, after it copied every AAR to target/aars.
# 1. Unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes, so compile and tests see them.
# 2. aapt makes R.java for the app and for every AAR's package (--extra-packages), from app + AAR resources,
#    and target/resources.ap_, the resource apk that Robolectric reads (see test_config.properties).
set -euo pipefail
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
args=(-S src/main/res) pkgs=()
if [ -d src/main/assets ]; then args+=(-A src/main/assets); fi
for aar in target/aars/*.aar; do
  d=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then args+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
