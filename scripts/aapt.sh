#!/usr/bin/env bash
# aapt (Debian's aapt1) compiles src/main/res plus the res/ of every unpacked AAR into
# <target>/resources.ap_ (the resource apk Robolectric loads; src/main/assets packed into it as an
# apk's assets/) and writes R.java for the app package and for every library package that has
# resources into <target>/generated-sources/aapt:
# library R classes are not in classes.jar, but library code reads them at run time.
# usage: aapt.sh <app-basedir> <target> <framework-res.apk> <unpacked-aar-dir>...
set -euo pipefail
base=$1 out=$2 framework=$3; shift 3
res=() pkgs=()
for dir in "$@"; do
  for d in "$dir"/*/; do
    d=${d%/}
    [ -f "$d/AndroidManifest.xml" ] || continue
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
done

# Debian's framework-res.apk is API 29; androidx.core declares <attr name="android:lStar"/> (API 31).
# A tiny extra include package gives aapt that one attribute with its real id (android.R.attr.lStar).
shim=$out/aapt-shim
mkdir -p "$shim/res/values"
echo '<manifest package="android"/>' > "$shim/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$shim/res/values/attrs.xml"
aapt package -f -x -M "$shim/AndroidManifest.xml" -S "$shim/res" -F "$shim/android-shim.apk"

gen=$out/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" -I "$shim/android-shim.apk" \
  -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" \
  -F "$out/resources.ap_"
