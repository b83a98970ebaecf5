#!/usr/bin/env bash
# Run by the build (generate-sources): lays out what both compilers and the tests read.
#  1. each AAR (target/aars, copied there by the pom) unpacked into target/aar/NAME; its classes.jar (and libs/*.jar) unpacked onto the class path: target/classes, or target/test-classes for test AARs
#  2. target/built-sources: links to every source of src/main/java less those listed in build/not-built.txt
#     (and build/pending.txt: new files whose build waits on others),
#     with the stand-ins of stubs/java and R
#  3. aapt: R for the app and every library package, the resources apk, and Robolectric's test_config.properties
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=$ROOT/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
TEST_AARS=" monitor tracing espresso-idling-resource "

mkdir -p "$T/classes" "$T/test-classes"
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
done
for d in "$T"/aar/*/; do
  n=$(basename "$d")
  [ -f "$d/.unpacked" ] && continue
  dest=$T/classes
  case "$TEST_AARS" in *" $n "*) dest=$T/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$dest" -x "META-INF/*" || [ $? -eq 11 ]; }   # 11: an empty jar
  done
  touch "$d/.unpacked"
done

RES=() PKGS=()
for d in "$T"/aar/*/; do
  case "$TEST_AARS" in *" $(basename "$d") "*) continue ;; esac
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS+=("$p")
done
PKGS+=(com.vk.im.ui com.vk.core com.vk.permission com.vk.stickers)   # the app's own library packages: their files import their R
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.renrero.next
EOP

B=$T/built-sources
rm -rf "$B"; mkdir -p "$B"
cat build/not-built.txt build/pending.txt 2>/dev/null | grep -v '^#' | sed '/^\s*$/d' | sort -u > "$T/not-built.sorted"
(cd src/main/java && find . -name '*.java' -o -name '*.kt' | sed 's|^\./||' | sort | comm -23 - "$T/not-built.sorted") > "$T/built.txt"
while read -r f; do
  mkdir -p "$B/$(dirname "$f")"; ln -s "$ROOT/src/main/java/$f" "$B/$f"
done < "$T/built.txt"
# stand-ins for outside code (stubs/java) are built with the app
[ -d stubs/java ] && (cd stubs/java && find . -name '*.java' -o -name '*.kt' | sed 's|^\./||' | while read -r f; do
  mkdir -p "$B/$(dirname "$f")"; ln -s "$ROOT/stubs/java/$f" "$B/$f"; done)
(cd "$T/generated-sources/r" && find . -name R.java | while read -r f; do mkdir -p "$B/$(dirname "$f")"; ln -sf "$PWD/$f" "$B/$f"; done)
echo "prepare: $(wc -l < "$T/built.txt") sources built, $(wc -l < "$T/not-built.sorted") not yet"
