#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of each AAR in target/aars on the class path and
# builds the resource APK that Robolectric loads, with Debian's aapt.
set -euo pipefail
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt2-only forms that aapt v1 does not read
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name=#<item type="id" name=#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.apk"
# the app's R is the committed src/main/java/net/cysadex/android/R.java
rm -rf "$out/generated-sources/r/net/cysadex"
echo "android_resource_apk=$PWD/$out/resources.apk" > "$out/test-classes/com/android/tools/test_config.properties"
