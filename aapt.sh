#!/usr/bin/env bash
# Unpacks each AAR (classes into the build's classes, res kept apart), then makes R.java for the app
# and every library package, and the resource apk that Robolectric reads. $1: the build directory.
set -e
cd "$(dirname "$0")"
t=${1:-$PWD/target}
out=$t/generated-sources/r; mkdir -p $out $t/classes/com/android/tools $t/aar
args=(); pk=(butterknife)
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$f" classes.jar res AndroidManifest.xml 2>/dev/null || true)
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "$d/classes.jar")
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $t/classes/META-INF
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out --extra-packages "$extra" -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.inschool.inschool
P
