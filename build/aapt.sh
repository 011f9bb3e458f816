#!/usr/bin/env bash
# 1. Unpack each AAR file into its own folder (AAR_DIR/<file name>/, TEST_AAR_DIR/<file name>/).
# 2. Compile app res + all AAR res with aapt (v1): R.java for the app package and for every
#    AAR package that has resources (non-empty R.txt), and the resources .ap_ (binary
#    manifest + resources.arsc + compiled res + assets) that Robolectric loads.
#
# usage: aapt.sh MANIFEST APP_RES APP_ASSETS AAR_FILES AAR_DIR TEST_AAR_FILES TEST_AAR_DIR GEN_DIR OUT_AP FRAMEWORK_RES
set -euo pipefail
MANIFEST=$1 APP_RES=$2 APP_ASSETS=$3 AAR_FILES=$4 AAR_DIR=$5 TEST_AAR_FILES=$6 TEST_AAR_DIR=$7
GEN_DIR=$8 OUT_AP=$9 FRAMEWORK_RES=${10}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

unpack_all() {  # unpack_all FROM_DIR TO_DIR
  rm -rf "$2"; mkdir -p "$2"
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    local d="$2/$(basename "$f" .aar)"
    mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -q -o "$f" -d "$d"; else python3 -m zipfile -e "$f" "$d"; fi
  done
}
unpack_all "$AAR_FILES" "$AAR_DIR"
unpack_all "$TEST_AAR_FILES" "$TEST_AAR_DIR"

res_args=(-S "$APP_RES")
pkgs=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# app assets first, then every AAR's assets (e.g. materialdatetimepicker's fonts/Roboto-Medium.ttf)
asset_args=()
[ -d "$APP_ASSETS" ] && asset_args+=(-A "$APP_ASSETS")
for d in "$AAR_DIR"/*/assets; do
  [ -d "$d" ] && [ -n "$(ls -A "$d")" ] && asset_args+=(-A "$d")
done

rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR" "$(dirname "$OUT_AP")"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN_DIR" --extra-packages "$extra" \
  -F "$OUT_AP"
