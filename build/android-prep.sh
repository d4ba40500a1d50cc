#!/bin/bash
# Prepares the Android parts of the Maven build (called by pom.xml in generate-sources):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars: classes to target/aar-classes, res to target/aar/<name>/res
#  2. makes every R class with Debian's aapt over src/main/res and the AARs' res (one id table), and target/resources.ap_
#  3. lays the sources to compile in target/src-main: src/main/java and stubs/java, less build/excluded-sources.txt
#  4. writes Robolectric's test_config.properties
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aar-classes $T/src-main $T/generated-sources/r
mkdir -p $T/aar $T/aar-classes $T/src-main $T/generated-sources/r
res_args=(-S src/main/res)
packages=(com.allalin.pageslibrary com.allalin.pdflibrary)
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/aar-classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/aar-classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on a redefined android: attribute
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    # aapt v1 takes no forward reference to an id that a layout declares further down
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${res_args[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

# the sources: trees of links, less the files that do not compile yet (test files are listed as test/<path>)
excluded=$(grep -v '^\s*#' build/excluded-sources.txt | sed '/^\s*$/d' || true)
rm -rf $T/src-test && mkdir -p $T/src-test
for root in src/main/java stubs/java $T/generated-sources/r src/test/java; do
  [ -d "$root" ] || continue
  dest=$T/src-main; prefix=""
  [ "$root" = src/test/java ] && { dest=$T/src-test; prefix="test/"; }
  (cd "$root" && find . -name '*.kt' -o -name '*.java') | sed 's#^\./##' | while read -r rel; do
    if grep -qxF "$prefix$rel" <<<"$excluded"; then continue; fi
    mkdir -p "$dest/$(dirname "$rel")"
    ln -sf "$(pwd)/$root/$rel" "$dest/$rel"
  done
done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.allalin.articlelibrary
PROPS
