#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes into target/classes or
# target/test-classes) and runs Debian's aapt to make R and the resource APK for Robolectric.
# Arguments: <aar dir> <framework-res.apk> <target dir>
set -euo pipefail
aars=$1 framework=$2 target=$3
res_args=() packages=()
for scope in main test; do
  classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$aars/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
      done
    fi
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The project holds Manifest.java itself: aapt's copy is dropped.
rm -f "$target/generated-sources/r/com/soltenix/wenji/partner/Manifest.java"
