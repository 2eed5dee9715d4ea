#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aar on the class paths, then has
# Debian's aapt write R.java (the app's and each AAR's) and the resource APK that Robolectric
# reads. $1 is the build's media setting, written as the string resource media_type.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/setting/values"
cat > "$target/setting/values/setting.xml" <<XML
<resources><string name="media_type" translatable="false">$1</string></resources>
XML
res=(-S src/main/res -S "$target/setting")
packages=()
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    dir=${aar%.aar}
    classes=$target/classes
    # aar-test holds every AAR; those that only the tests use (Robolectric's) go on their path.
    if [[ $aar == */aar-test/* ]]; then
        [ -e "$target/aar/${aar##*/}" ] && continue
        classes=$target/test-classes
    fi
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
    if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" ${extra:+--extra-packages "$extra"} -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.brimemex.sdyxzgjb
PROPS
