#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar (their classes into target/classes),
# then runs aapt over the app's and the AARs' resources: R.java for the app and each library,
# and target/resources.ap_, the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
  fi
  if [ -f "$d/classes.jar" ]; then
    unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
assets=()
if [ -d src/main/assets ]; then
  assets=(-A src/main/assets)
fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --custom-package com.lannenia.valdelia \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
