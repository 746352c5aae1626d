#!/usr/bin/env bash
# Build step (generate-sources): puts the support library AARs' classes on the class paths and links
# the library's resources with theirs through Debian's aapt into target/resources.ap_ and R classes.
set -euo pipefail
base=$1 target=$2
manifest=$base/example/AndroidManifest.xml
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar/res" "$target/tmp"

extract() { # aar, class folder
  local aar=$1 out=$2 dir=$target/aar/res/$(basename "$1" .aar)
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && (cd "$out" && unzip -qo "$dir/classes.jar")
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && unzip -qo "$j"); done
  return 0
}
for a in "$target"/aar/main/*.aar; do extract "$a" "$target/classes"; done
for a in "$target"/aar/test/*.aar; do extract "$a" "$target/test-classes"; done

res=(-S "$base/res") pkgs=com.zalvotec.analytics
for a in "$target"/aar/main/*.aar; do
  dir=$target/aar/res/$(basename "$a" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    pkgs+=":$p"
  fi
done
assets=; [ -d "$base/example/assets" ] && assets=$base/example/assets
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" ${assets:+-A "$assets"} -F "$target/resources.ap_" \
  -J "$target/generated-sources/r" --extra-packages "com.solvelin.appsupport:$pkgs"

mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$manifest" "$target/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"
