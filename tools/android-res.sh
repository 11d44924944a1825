#!/bin/bash
# Android part of the Maven build, run by maven-antrun-plugin in generate-sources:
#  1. unpack the AARs that maven-dependency-plugin copied to target/aar/, and put their
#     classes (classes.jar, libs/*.jar) into target/classes, which is on every class path;
#  2. make the libraries' res/ digestible for Debian's aapt (v1) and its API 29 framework-res.apk;
#  3. a manifest for the tests: the app's plus the libraries' <activity> entries;
#  4. aapt: R.java for the app and for every library package that has an R.txt
#     (target/generated-sources/aapt) and the binary resources target/resources.apk that
#     Robolectric loads (with the app's assets) (src/test/resources/com/android/tools/test_config.properties).
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail

T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
AAR=$T/aar
LIB=$T/aar-unpacked
GEN=$T/generated-sources/aapt
CLASSES=$T/classes

command -v aapt >/dev/null && [ -f "$FW" ] ||
  { echo "android-res.sh: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

# 1. AARs
rm -rf "$LIB" "$GEN"
mkdir -p "$LIB" "$GEN" "$CLASSES"
for aar in "$AAR"/*.aar; do
  d=$LIB/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES"; fi
  done
done

# 2. library resources
# aapt v1 predates the <id name="x"/> shorthand of aapt2
find "$LIB" -path '*/res/values*' -name '*.xml' \
  -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
# framework-res.apk is API 29: drop library resources qualified for API 30 and newer ...
find "$LIB" -mindepth 3 -maxdepth 3 -path '*/res/*' -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
# ... and the lines that name framework attributes API 29 lacks (android:lStar in androidx.core)
aapt dump resources "$FW" | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$T/fw-attrs.txt"
{ grep -rhoE '"android:[A-Za-z0-9_]+"' "$LIB"/*/res/values* || true; } | tr -d '"' | sed 's/^android://' |
  sort -u | comm -23 - "$T/fw-attrs.txt" > "$T/fw-attrs-missing.txt"
while read -r attr; do
  echo "android-res.sh: dropping android:$attr from library resources (not in API 29)"
  find "$LIB" -path '*/res/values*' -name '*.xml' -exec sed -i "/\"android:$attr\"/d" {} +
done < "$T/fw-attrs-missing.txt"

# 3. manifest for aapt and Robolectric: the app's, plus the <activity> entries of the libraries'
#    manifests (ui-test-manifest's ComponentActivity, which createComposeRule() launches).
#    Their providers, services and receivers (androidx.startup etc.) are left out on purpose.
{
  sed '/<\/application>/,$d' src/main/AndroidManifest.xml
  awk '/<activity([[:space:]]|$)/ { on = 1; tag = 1 }
       on { print }
       on && tag && /\/>/ { on = 0; next }
       on && tag && />/ { tag = 0 }
       on && !tag && /<\/activity>/ { on = 0 }' "$LIB"/*/AndroidManifest.xml
  sed -n '/<\/application>/,$p' src/main/AndroidManifest.xml
} > "$T/AndroidManifest.xml"

# 4. aapt
S=() P=()
for d in "$LIB"/*/; do
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then P+=("$(sed -n -E 's/(^|.*[[:space:]])package="([^"]*)".*/\2/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$T/AndroidManifest.xml" \
  -S src/main/res "${S[@]}" -A src/main/assets \
  -I "$FW" \
  -J "$GEN" --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" \
  -F "$T/resources.apk"
echo "android-res.sh: $(ls "$AAR"/*.aar | wc -l) AARs, R for cn.alsano.ime + ${#P[@]} library packages, $T/resources.apk"
