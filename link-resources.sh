#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks the AARs that copy-dependencies put in aars/,
# puts their classes in classes/, and links the app's res with theirs by Debian's aapt into
# r/ (R classes for the app and each library package) and app.ap_ (read by Robolectric).
set -e
base=$1
rm -rf aar r
mkdir -p aar r classes
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_
