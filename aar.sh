#!/usr/bin/env bash
# Build step called by pom.xml. "main": unpacks the AARs that Maven copied to target/aars/main,
# puts their classes into target/classes and makes R.java and target/resources.ap_ with Debian's
# aapt. "test": puts the classes of the test-only AARs into target/test-classes and writes the
# config through which Robolectric finds the app's manifest and resources.
set -euo pipefail
T="$PWD/target"
mkdir -p "$T/aar"

unpack() { # aar, classes folder
    local d="$T/aar/$(basename "$1" .aar)"
    rm -rf "$d"; unzip -qo "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}

if [ "$1" = main ]; then
    mkdir -p "$T/classes" "$T/generated-sources/r"
    res=(); pkgs=()
    for a in "$T"/aars/main/*.aar; do
        unpack "$a" "$T/classes"
        d="$T/aar/$(basename "$a" .aar)"
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        [ -d "$d/res" ] || continue
        # aapt 1 knows none of these aapt2-era forms.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name=#<item type="id" name=#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e '/<attr name="android:lStar"/d' {} +
        res+=(-S "$d/res")
    done
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
        --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
    find "$T/generated-sources/r" -name R.java -exec sed -i -E \
        's/^( *public static final int ColorStateListItem_)lStar=([0-9]+);/&\n\1android_lStar=\2;/' {} +
else
    mkdir -p "$T/test-classes/com/android/tools"
    for a in "$T"/aars/test/*.aar; do
        [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
    done
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
        "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" com.tallaren.simple_bluetooth_terminal \
        > "$T/test-classes/com/android/tools/test_config.properties"
fi
