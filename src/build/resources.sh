#!/bin/sh
# Run by the build in target/: unpacks the AARs that Maven copied to aars/, puts their classes
# into classes/ and makes R (r/) and the resource file app.ap_ with aapt.
set -e
mkdir -p classes r
for aar in aars/*.aar; do
  dir=${aar%.aar}
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res="$res -S $dir/res"
    packages="${packages:+$packages:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_
