#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the classes of every AAR dependency on the
# class path (main AARs into target/classes, test-only ones into target/test-classes) and compiles
# src/main/res with every AAR's resources through Debian's aapt into the resource table that
# Robolectric loads, writing each library's R class. The app's own R, androidx.cardview.R and
# androidx.recyclerview.R are committed and are not generated.
# Usage: android-res.sh <build dir> <framework-res.apk> <output .ap_>
set -euo pipefail
target=$1 framework=$2 apk=$3
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack_classes() { # <unpacked aar> <classes dir>
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    return 0
}

res_args=() packages=()
for aar in "$target"/aars/main/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    unpack_classes "$dir" "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 takes no <id> tag in values: declare such ids as items.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case $package in
        androidx.cardview|androidx.recyclerview) ;;
        *) [ -s "$dir/R.txt" ] && packages+=("$package") ;;
    esac
done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] && continue
    dir=$unpacked/test-$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    unpack_classes "$dir" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res_args[@]}" \
    --custom-package "${packages[0]}" ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -F "$apk"
