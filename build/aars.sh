#!/bin/bash
# Puts the AARs that Maven copied into target/aarfiles on the class path, and links the app's
# resources with theirs through Debian's aapt into R.java and a resource APK for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for aar in "$T"/aarfiles/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  [ "$aar" -nt "$dir" ] && { rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; }
  out="$T/classes"
  [[ $name == *monitor-* ]] && out="$T/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$pkg" in androidx.*|com.google.firebase*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=alsatia.ke.cantos.hogathiriver
PROPS
