#!/usr/bin/env bash
# Run by pom.xml in generate-sources, from the project's folder. Maven puts no AAR on a class path,
# so this unpacks each AAR that copy-dependencies put in target/aar: its classes go to
# target/classes (main AARs) or target/test-classes (test AARs), and its res joins the app's in
# Debian's aapt, which makes R and the resource APK that Robolectric reads.
set -euo pipefail
res=()
for aar in $(find target/aar -name '*.aar' | sort); do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  case $aar in
    target/aar/test/*) classes=target/test-classes ;;
    *) classes=target/classes ;;
  esac
  unzip -qo "$dir/classes.jar" -d "$classes"
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -F target/resources.ap_
