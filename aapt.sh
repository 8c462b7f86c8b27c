#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that it copied to target/aar (the app's) and
# target/aar-test (the tests'), puts their classes beside the compiled ones, and has Debian's aapt
# compile the app's resources with theirs into R and target/resources.ap_.
set -e
cd "$(dirname "$0")/target"
res="" pkgs=com.jalvadex.ads
for dir in aar aar-test; do
    out=classes
    [ $dir = aar ] || out=test-classes
    mkdir -p $out
    for aar in $dir/*.aar; do
        [ -f "$aar" ] || continue
        d=unpacked/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -qo "$jar" -d $out && rm -f $out/META-INF/MANIFEST.MF
            fi
        done
        if [ $dir = aar ] && [ -d "$d/res" ]; then
            res="$res -S $d/res"
        fi
        if [ $dir = aar ] && [ -s "$d/R.txt" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
            case ":$pkgs:" in *":$pkg:"*) ;; *) pkgs="$pkgs:$pkg" ;; esac
        fi
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
    --extra-packages $pkgs -J generated-sources/r -F resources.ap_
