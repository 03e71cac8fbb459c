#!/bin/bash
# Unpacks each aar that maven copied to <build dir>/aar-files, puts its classes into
# <build dir>/classes and makes R for the app and every library with Debian's aapt; the test
# aars' classes (aar-test-files) go to <build dir>/aar-test-classes, on the test classpath.
# Usage: unpack-aars-and-make-r.sh <basedir> <build dir> <framework-res.apk>
set -e
base=$1; build=$2; framework=$3
cd "$build"
rm -rf aar aar-test aar-test-classes generated-sources/r
mkdir -p aar aar-test aar-test-classes classes generated-sources/r
res=(); pkgs=()
for f in aar-files/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d classes || [ $? = 11 ]; fi
  done
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  # androidx appcompat and core (brought by ccp) define the support library's attributes again
  # in other formats, which aapt refuses: their R still comes from the support library's.
  case "$d" in aar/androidx.appcompat.appcompat-1.*|aar/androidx.core.core-1.*) continue ;; esac
  if [ -d "$d/res" ]; then
    # This aapt reads <item type="id"> but not the newer <id> tag.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
done
for f in aar-test-files/*.aar; do
  unzip -qqo "$f" classes.jar -d aar-test/"$(basename "$f" .aar)"
  unzip -qqo aar-test/"$(basename "$f" .aar)"/classes.jar -d aar-test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I "$framework" --extra-packages "$extra" \
  -J generated-sources/r -F resources.ap_
