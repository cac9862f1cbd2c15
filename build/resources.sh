#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin at generate-sources):
# aapt over src/main/res and every AAR's res, R classes for the app and each library package,
# the AARs' classes.jar unpacked onto the class path, and Robolectric's test_config.properties.
# Usage: resources.sh <gen dir holding aar-files/> <classes dir> <test classes dir>
set -euo pipefail
gen=$1 classes=$2 testclasses=$3
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$gen/aars" "$gen/res" "$gen/r"
mkdir -p "$gen/aars" "$gen/res" "$gen/r" "$classes" "$testclasses/com/android/tools"
for file in "$gen"/aar-files/*.aar; do
  unzip -qo "$file" -d "$gen/aars/$(basename "$file" .aar)"
done

res_args=() packages=()
for aar in "$gen"/aars/*/; do
  name=$(basename "$aar")
  [ -f "$aar/classes.jar" ] && (cd "$classes" && unzip -qo "$aar/classes.jar")
  [ -d "$aar/res" ] || continue
  # the three aapt2-isms that aapt (v1) does not read, rewritten in a copy
  cp -r "$aar/res" "$gen/res/$name"
  find "$gen/res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  find "$gen/res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  find "$gen/res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
  res_args+=(-S "$gen/res/$name")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  # the first commit holds androidx.lifecycle.viewmodel.savedstate.R itself
  [ "$pkg" = androidx.lifecycle.viewmodel.savedstate ] || packages+=("$pkg")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$gen/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" -F "$gen/resources.ap_"

cat > "$testclasses/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$gen/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.ixsavel.radio
EOF
