#!/usr/bin/env bash
# resources.sh BUILD_DIR REPO SRC_OUT AAR...
# Links the app's resource table with Debian's aapt, so that code which reads resources (the app's own and
# those of the listed AARs, e.g. material3's strings) finds them under Robolectric:
#   BUILD_DIR/res/app.ap_          the resource APK (src/local/res over src/main/res, + the AARs' res)
#   SRC_OUT/**/R.java              R classes of the app and of each listed AAR's package, with the linked ids
#                                  (compiled with the app, so they come before the AARs' own R classes)
#   BUILD_DIR/classes/com/android/tools/test_config.properties   Robolectric's pointer to all of it
# An AAR is given as group:artifact:version and looked up in the local repository REPO.
set -euo pipefail
build="$1"; repo="$2"; out="$3"; shift 3
base="$(cd "$(dirname "$0")" && pwd)"
fw=/usr/share/android-framework-res/framework-res.apk
[[ -f "$fw" && -x "$(command -v aapt)" ]] || { echo "resources.sh: needs Debian's aapt and android-framework-res" >&2; exit 1; }
work="$build/res"; rm -rf "$work"; mkdir -p "$work" "$out" "$build/classes/com/android/tools"
# src/local/res (settings for runs on this machine) comes first: aapt keeps the first definition it finds.
args=(-S "$base/src/local/res" -S "$base/src/main/res"); pkgs=()
for gav in "$@"; do
  IFS=: read -r g a v <<<"$gav"
  aar="$repo/${g//.//}/$a/$v/$a-$v.aar"
  d="$work/aar/$a"; mkdir -p "$d"; (cd "$d" && unzip -qo "$aar" 'res/*' AndroidManifest.xml)
  args+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${args[@]}" \
  -A "$base/src/main/assets" -F "$work/app.ap_" -J "$out" ${extra:+--extra-packages "$extra"} >/dev/null
cat > "$build/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$work/app.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.rensavan
P
