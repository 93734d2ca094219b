#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (named group.artifact-version): their classes go to target/classes, their res is
# linked with the app's by Debian's aapt, which writes the R sources and the resource apk that
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; U=$T/aar-unpacked; R=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $U $R $T/classes $T/test-classes/com/android/tools
res=(-S src/main/res); pkgs=()
# AARs still built on the old support library, rewritten to AndroidX by the served jetifier-processor
JETIFY="expandablerecyclerview"
for aar in $T/aar-files/*.aar; do
  d=$U/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    for name in $JETIFY; do
      case "$aar" in *"$name"*)
        [ -f $T/jetifier.cp ] || mvn -B -q -f build/jetifier-pom.xml dependency:build-classpath -Dmdep.outputFile=$PWD/$T/jetifier.cp
        java -cp "$(cat $T/jetifier.cp)" build/Jetify.java "$aar" "$aar.jetified" && mv "$aar.jetified" "$aar";;
      esac
    done
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    # aapt reads <id name="x"/> in values files as an error: write them as items
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $R ${extra:+--extra-packages $extra} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.saferoad.business
PROPS
