#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs, puts their classes into target/classes,
# compiles all resources with Debian's aapt into the R sources and the resource apk Robolectric reads.
# Usage: build/aapt.sh TARGET_DIR FRAMEWORK_RES R_PACKAGES
set -e
T=$1 FRAMEWORK=$2 P=$3
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
S=()
for f in "$T"/aarfiles/*.aar; do
  a=$T/aar/$(basename "$f" .aar)
  if [ ! -d "$a" ]; then
    mkdir -p "$a" && (cd "$a" && unzip -qo "$f")
    # newer AARs declare ids as <id name=.../>, which this aapt does not read
    find "$a" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  fi
  [ -f "$a/classes.jar" ] && (cd "$T/classes" && unzip -qo "$a/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  if [ -d "$a/res" ]; then
    S+=(-S "$a/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && P="$P:$p"
  fi
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$P" -M src/main/AndroidManifest.xml \
  -S src/main/res "${S[@]}" "${A[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" "$PWD/src/main/assets" \
  > "$T/classes/com/android/tools/test_config.properties"
