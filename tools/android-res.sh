#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin:build-classpath listed, puts their
# classes on the class path (by extracting classes.jar and libs/*.jar into
# target/classes, or target/test-classes for test-only AARs), and runs aapt (v1)
# over the app's res/ plus every AAR's res/ to make
#   - R.java for the app package and for every library package (--extra-packages)
#   - a binary resources apk + the manifest, which Robolectric loads through
#     com/android/tools/test_config.properties.
# Called by exec-maven-plugin in generate-sources with these environment variables:
#   AAPT FRAMEWORK_RES APP_PACKAGE SRC_MAIN OUT GEN CLASSES TEST_CLASSES JAVA
# and, as $1, a class path holding com.android.tools.build:manifest-merger (optional:
# without it the app's manifest is used as it is, library manifests are not merged).
set -euo pipefail
MERGER_CP=${1-}
: "${JAVA:=java}"

: "${AAPT:=aapt}"
: "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

extract() { # zip dir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -q -o "$1" -d "$2"
  else
    (cd "$2" && jar xf "$1")
  fi
}

split() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }

mapfile -t MAIN < <(split "$OUT/aars-main.txt")
mapfile -t ALL < <(split "$OUT/aars-all.txt")

rm -rf "$OUT/aar" "$GEN"
mkdir -p "$OUT/aar" "$GEN" "$CLASSES" "$TEST_CLASSES"

RES_ARGS=(-S "$SRC_MAIN/res")
ASSET_ARGS=()
[ -d "$SRC_MAIN/assets" ] && ASSET_ARGS+=(-A "$SRC_MAIN/assets")
PKGS=()
LIB_MANIFESTS=()

unpack() { # aar index target-classes-dir -> sets $D
  local aar=$1 i=$2 cls=$3
  D="$OUT/aar/$(printf %03d "$i")-$(basename "$aar" .aar)"
  extract "$aar" "$D"
  [ -f "$D/classes.jar" ] && extract "$D/classes.jar" "$cls"
  if [ -d "$D/libs" ]; then
    for j in "$D"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$cls"; done
  fi
  return 0
}

i=0
for aar in "${MAIN[@]}"; do
  i=$((i+1))
  unpack "$aar" $i "$CLASSES"
  pkg=
  if [ -f "$D/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$D/AndroidManifest.xml" | head -n1)
    LIB_MANIFESTS+=("$D/AndroidManifest.xml")
  fi
  hasres=false
  if [ -d "$D/res" ] && [ -n "$(ls -A "$D/res")" ]; then
    hasres=true
    # aapt v1 compatibility fixes for resources written for aapt2 / API 31+:
    #  <id name="x"/>            -> <item type="id" name="x"/>
    #  <attr name="android:lStar"/> (API 31, absent from framework-res 29)
    #                            -> <attr name="android_lStar" format="float"/>
    #     (keeps the field R.styleable.*_android_lStar that androidx.core's classes read)
    find "$D/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    RES_ARGS+=(-S "$D/res")
  fi
  [ -d "$D/assets" ] && [ -n "$(ls -A "$D/assets")" ] && ASSET_ARGS+=(-A "$D/assets")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && { $hasres || [ -s "$D/R.txt" ]; }; then
    case " ${PKGS[*]-} " in *" $pkg "*) ;; *) PKGS+=("$pkg");; esac
  fi
done

# AARs only on the test class path (androidx.test:monitor, espresso-idling-resource from Robolectric)
for aar in "${ALL[@]}"; do
  case " ${MAIN[*]-} " in *" $aar "*) continue;; esac
  i=$((i+1))
  unpack "$aar" $i "$TEST_CLASSES"
done

if [ -n "$MERGER_CP" ]; then
  LIBS=$(IFS=:; echo "${LIB_MANIFESTS[*]-}")
  "$JAVA" -cp "$MERGER_CP" com.android.manifmerger.Merger \
    --main "$SRC_MAIN/AndroidManifest.xml" ${LIBS:+--libs "$LIBS"} \
    --property PACKAGE="$APP_PACKAGE" --out "$OUT/AndroidManifest.xml"
else
  cp "$SRC_MAIN/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
fi
EXTRA=$(IFS=:; echo "${PKGS[*]-}")

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" ${ASSET_ARGS[@]+"${ASSET_ARGS[@]}"} \
  -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$OUT/resources.ap_"
