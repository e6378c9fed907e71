#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar
# (their classes go to target/classes), then has Debian's aapt make R for the app and for every
# library with resources, and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."

framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res
fi

target=target
mkdir -p "$target/classes" "$target/generated-sources/r"

# A using library comes before the ones it uses: the first -S wins.
order="com.android.support.design me.zhanghai.android.materialprogressbar.library
com.android.support.appcompat-v7 com.android.support.recyclerview-v7 com.android.support.cardview-v7
com.android.support.transition com.android.support.support-core-ui com.android.support.support-compat"
names="$order $(cd "$target/aar" && ls *.aar | sed 's/\.aar$//')"

res=() packages=() seen=" "
for name in $names; do
    case "$seen" in *" $name "*) continue ;; esac
    seen="$seen$name "
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$target/aar/$name.aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets -I "$framework" \
    -J "$target/generated-sources/r" --custom-package com.brivolia.netquiz \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
