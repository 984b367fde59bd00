#!/usr/bin/env bash
# Links src/main/res with the AARs' resources (Debian's aapt), writes R for the app, the packages that import an R
# and every AAR package with resources, and tells Robolectric where the resources, manifest and assets are.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd); root=$here/..; out=$here/target
aars=$root/aars/target/res
args=(); pkgs=com.obvetix.catchme.catchme_common:com.brimemex.utility
for d in "$aars"/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); fi
done
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -A "$root/src/main/assets" -S "$root/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$pkgs"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.obvetix.catchme.hcp
PROPS
