#!/bin/bash
# Build step run by Maven (exec-maven-plugin, phase generate-sources):
#  1. unpack the AARs that maven-dependency-plugin copied to target/android/aar-main (compile/runtime scope)
#     and target/android/aar-all (also test scope): classes.jar (+ libs/*.jar) go into target/classes,
#     or target/test-classes for test-only AARs, so both class paths hold them;
#  2. patch the AARs' res/ so that aapt v1 (Debian's aapt, Android 10) reads them;
#  3. aapt: R.java for the app package and every library package with resources, and resources.ap_,
#     which Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
BASE=$1 TARGET=$2
A=$TARGET/android
FW=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip perl; do command -v $tool >/dev/null || { echo "android-res.sh: $tool missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }; done
[ -f $FW ] || { echo "android-res.sh: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf $A/aar $A/stub $TARGET/generated-sources/r
mkdir -p $A/aar $A/stub $TARGET/generated-sources/r $TARGET/classes $TARGET/test-classes

unpack() {  # unpack <aar> <classes dir>
  local d=$A/aar/$(basename "$1" .aar)
  mkdir -p $d
  unzip -q -o "$1" -d $d 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  return 0
}
MAIN_RES=() PKGS=()
for aar in $A/aar-main/*.aar; do
  unpack "$aar" $TARGET/classes
  d=$A/aar/$(basename "$aar" .aar)
  if [ -d $d/res ]; then
    perl $BASE/tools/patch-aar-res.pl $d/res
    MAIN_RES+=(-S $d/res)
  fi
  # a library needs its own R class when it declares resources
  if [ -s $d/R.txt ]; then
    PKGS+=($(grep -o -m1 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2))
  fi
done
for aar in $A/aar-all/*.aar; do
  [ -f $A/aar-main/$(basename "$aar") ] || unpack "$aar" $TARGET/test-classes
done

# Framework resources of API 30-35 (android:lStar, @android:color/system_* ...) that Debian's
# framework-res (API 29) lacks, with their real ids: a second -I beside framework-res.apk.
aapt package -f -x -M $BASE/tools/framework-stub/AndroidManifest.xml -S $BASE/tools/framework-stub/res \
  -F $A/stub/framework-stub.apk 2>&1 | grep -v '^ResourceType W' || true

ASSETS=(); [ -d $BASE/src/main/assets ] && ASSETS=(-A $BASE/src/main/assets)
EXTRA=$(printf '%s\n' "${PKGS[@]}" com.facebook.stetho | sort -u | paste -sd: -)
APP=$(grep -o -m1 'package="[^"]*"' $BASE/src/main/AndroidManifest.xml | cut -d'"' -f2)
echo "android-res.sh: aapt for $(( ${#MAIN_RES[@]} / 2 )) AAR res folders; R classes for $APP + $EXTRA"
aapt package -f -m --auto-add-overlay \
  -M $BASE/src/main/AndroidManifest.xml \
  -S $BASE/src/main/res "${MAIN_RES[@]}" "${ASSETS[@]}" \
  -I $FW -I $A/stub/framework-stub.apk \
  --extra-packages $EXTRA \
  -J $TARGET/generated-sources/r \
  -F $A/resources.ap_ 2>&1 | { grep -v -e '^ResourceType W' -e 'Package not found for resource #0101' -e 'has no default translation' || true; }
exit ${PIPESTATUS[0]}
