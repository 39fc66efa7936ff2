#!/usr/bin/env bash
# Unpacks the AAR dependencies, merges their classes into one jar (javac -extdirs, surefire)
# and generates R with aapt from the app's resources and the AARs' resources.
set -euo pipefail
target=$1
aars=$target/aars
unpacked=$aars/unpacked
mkdir -p "$target/extlib" "$target/generated-sources/r"
if [ ! -f "$target/extlib/aars.jar" ] || [ -n "$(find "$aars" -maxdepth 1 -name '*.aar' -newer "$target/extlib/aars.jar")" ]; then
    rm -rf "$unpacked" "$target/aar-classes"
    mkdir -p "$unpacked" "$target/aar-classes"
    for aar in "$aars"/*.aar; do
        dir=$unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$classes" ] && (cd "$target/aar-classes" && jar xf "$classes")
        done
    done
    rm -rf "$target/aar-classes/META-INF"
    jar cf "$target/extlib/aars.jar" -C "$target/aar-classes" .
fi
res_args=()
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
packages=()
for dir in "$unpacked"/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && [ -d "$dir/res" ] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
