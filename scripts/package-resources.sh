#!/bin/sh
# Build step that Maven runs before javac (see pom.xml): unpacks the libraries' AARs, puts their
# classes where javac and the tests find them, and has Debian's aapt make R for the app and for
# the libraries' packages, and the resource apk, assets included, that Robolectric loads.
# Usage: package-resources.sh <build directory>
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
res="-S $base/src/main/res"
packages=""
mkdir -p "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
done
for dir in "$target"/aar/*/; do
  (cd "$target/classes" && jar xf "$dir/classes.jar")
  if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then res="$res -S $dir/res"; fi
  if [ -s "$dir/R.txt" ]; then
    packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" $res -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$(printf '%s\n' $packages | sort -u | paste -sd:)" \
  -F "$target/resources.ap_"
