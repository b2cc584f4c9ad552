#!/usr/bin/env bash
# Unpacks each AAR, stages the app's res in the forms Debian's aapt v1 reads, and runs one aapt over
# the app's res and every AAR's: it writes R.java for the app, the SDK and each library package, and
# the resources.ap_ Robolectric loads (see ../shared/BUILD.md).
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/res-staged" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/res-staged" "$T/generated-sources/aapt"
packages=(com.cyvotia.core)
resdirs=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "../../../$f")
  if [ -d "$d/res" ]; then resdirs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
cp -r src/main/res/. "$T/res-staged/"
if [ -d "$T/res-staged/navigation" ]; then
  mkdir -p "$T/res-staged/xml"
  mv "$T/res-staged/navigation/"* "$T/res-staged/xml/"
  rmdir "$T/res-staged/navigation"
fi
# aapt v1 lacks four aapt2 forms: rewrite the staged and unpacked copies, never the sources.
find "$T/res-staged" "$T/aar" -path '*/res/*' -name '*.xml' -o -path "$T/res-staged/*" -name '*.xml' | while read -r x; do
  sed -i -e 's/@navigation\//@xml\//g' -e 's/<id name=/<item type="id" name=/g' \
    -e 's/\(<attr [^>]*\)format="[^"]*" *\(name="android:[^"]*"\)/\1\2/g' \
    -e 's/\(<attr [^>]*name="android:[^"]*"\) *format="[^"]*"/\1/g' "$x"
  case "$x" in */layout*/*|*/menu*/*|*/xml*/*) sed -i 's/"@id\//"@+id\//g' "$x" ;; esac
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S "$T/res-staged" "${resdirs[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
