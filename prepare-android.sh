#!/usr/bin/env bash
# Unpacks the library AARs (Maven puts none on a class path) and makes R and the resource
# package with Debian's aapt from the app's resources and those of every AAR.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/target"
rm -rf aar gen && mkdir -p aar gen classes test-classes assets
res=() packages=()
for scope in main test; do
    out=classes; [ "$scope" = test ] && out=test-classes
    for a in aars/$scope/*.aar; do
        [ -e "$a" ] || continue
        d=aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -d "$out"
        done
        [ "$scope" = main ] || continue
        [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
            [[ " ${packages[*]-} " == *" $p "* ]] || packages+=("$p")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$framework" \
    -S ../src/main/res "${res[@]}" --extra-packages "$extra" -J gen -F resources.ap_
rm -rf classes/META-INF test-classes/META-INF
# aapt writes a Manifest.java beside each R; the app keeps its own org/daltefen/Manifest.java.
find gen -name Manifest.java -delete
