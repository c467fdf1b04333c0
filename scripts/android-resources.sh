#!/usr/bin/env bash
# Builds the Android side with Debian's aapt, as the Android build would: unpacks the AARs that
# Maven copied to target/aar and puts their classes into target/classes, writes R.java for the app
# and for each library that reads its own R, BuildConfig.java, the resources .ap_ for Robolectric,
# and the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
manifest=src/main/AndroidManifest.xml
generated=target/generated-sources/android
resources=(-S src/main/res)
packages=()
rm -rf target/aar-unpacked "$generated"
mkdir -p target/classes target/aar-unpacked "$generated/net/valterix/readinglamp"
for aar in target/aar/*.aar; do
  dir=target/aar-unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know aapt2's <id name="..."/>.
    find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' {} +
    resources+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$manifest" "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$generated" -F target/resources.ap_
version=$(grep -o 'android:versionName="[^"]*"' "$manifest" | cut -d'"' -f2)
cat > "$generated/net/valterix/readinglamp/BuildConfig.java" <<JAVA
package net.valterix.readinglamp;

public final class BuildConfig {
    public static final String VERSION_NAME = "$version";
}
JAVA
mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/$manifest" "$PWD/target/resources.ap_" \
  > target/test-classes/com/android/tools/test_config.properties
