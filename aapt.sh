#!/bin/sh
# Run by Maven (pom.xml) before compiling: unpacks the AndroidX AARs that Maven copied to
# target/aar, puts their classes beside the app's, and makes R and the resource apk with
# Debian's aapt.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
res=""
packages=""
for a in $t/aar/*.aar; do
    d=${a%.aar}
    mkdir -p $d
    (cd $d && jar xf ../$(basename $a))
    (cd $t/classes && jar xf ../../$d/classes.jar)
    [ -d $d/res ] && res="$res -S $d/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    -J $t/generated-sources/r --extra-packages ${packages#:} -F $t/resources.apk
