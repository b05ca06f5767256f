#!/usr/bin/env bash
# Makes the AARs that Maven resolved usable by javac, kotlinc and Robolectric.
# Run by the build (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin:build-classpath wrote the AAR lists
#   target/aars-main.txt  (compile+runtime scope AARs, Maven's pre-order)
#   target/aars-test.txt  (test-only AARs, e.g. androidx.test:monitor from Robolectric)
# It
#  1. unzips every AAR into target/aar/<name>/ and its classes.jar (+ libs/*.jar)
#     into target/classes (main) or target/test-classes (test): both directories are
#     already on every class path Maven builds (javac, kotlinc, surefire, exec);
#  2. links app + library resources with Debian's aapt (v1) against Debian's
#     framework-res.apk (API 29): R.java for the app and for every library package
#     that has an R.txt, and the binary resource APK target/resources.ap_;
#  3. writes com/android/tools/test_config.properties (Robolectric's build-system API).
set -euo pipefail
shopt -s inherit_errexit   # also stop on errors inside $(...)
cd "$(dirname "$0")/.."
T=target
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null && [ -f "$FW" ] || {
  echo "android-res.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

fix_res() { # $1 = res dir, fixed in place: aapt2-only syntax that aapt v1 rejects, lossless rewrites
  [ -d "$1" ] || return 0
  # <id name="x"/> -> <item type="id" name="x"/>; drop format= on android: attrs re-used in a
  # declare-styleable (aapt v1: "Attribute android:alpha has already been defined")
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"[[:space:]]*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' {} +
  # aapt v1 cannot resolve a forward @id/x (x declared by a later @+id/x): declare it at first use
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
}

explode() { # $1 = list of AAR paths (':'-separated), $2 = where their classes go
  local aar d j
  mkdir -p "$2"
  for aar in $(tr ':' ' ' < "$1"); do
    [[ $aar == *.aar ]] || continue
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -f "$d/.unzipped" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
      fix_res "$d/res"
      touch "$d/.unzipped"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    echo "$d"
  done
}

LIBS=$(explode $T/aars-main.txt $T/classes)
# Glide 3 was built against the support library: jetify it onto AndroidX (scripts/Jetify.java)
GLIDE=$(tr ':' '\n' < $T/jars-main.txt | grep '/glide-[0-9.]*\.jar$' || true)
[ -n "$GLIDE" ] && java scripts/Jetify.java "$GLIDE" $T/classes
explode $T/aars-test.txt $T/test-classes >/dev/null

# the app's own res gets the same fixes, on a copy
rm -rf $T/res-app; cp -r src/main/res $T/res-app; fix_res $T/res-app
RES=(-S $T/res-app) PKGS=() ASSETS=()
[ -d src/main/assets ] && ASSETS+=(-A src/main/assets)
for d in $LIBS; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" -I "$FW" \
  -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
# aapt writes every resource into every R.java, with long javadoc: drop the comments (91 MB -> 18 MB)
find $T/generated-sources/r -name R.java -print0 | xargs -0 perl -0777 -pi -e 's{/\*.*?\*/}{}gs'

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-res.sh: $(echo "$LIBS" | wc -w) AARs, R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages, $T/resources.ap_ ($(stat -c %s $T/resources.ap_) bytes)"
