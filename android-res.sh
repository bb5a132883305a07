#!/bin/sh
# Called by the build (generate-sources) after maven-dependency-plugin copied the AARs to
# target/aars/main (compile scope) and target/aars/test (runtime/test scope).
#  - unzips each AAR to target/aars/<scope>/<name>/ and its classes.jar (+ libs/*.jar) into
#    target/classes (main) or target/test-classes (test): that is how they reach javac and surefire
#  - makes the AARs' aapt2-era resources digestible by Debian's aapt (v1, API 29 framework)
#  - compiles src/main/res plus the res/ of every AAR with Debian's aapt:
#  - R.java for the app package and for every library package (--extra-packages) -> target/generated-sources/aapt
#  - a resource apk (resources.arsc + compiled XML)                             -> target/resources.ap_
#  - com/android/tools/test_config.properties telling Robolectric where these are -> target/test-classes
set -eu
cd "$(dirname "$0")"
BASE=$(pwd)
T=$BASE/target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=com.tapgames.coloringtap
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2; exit 1; }

for scope in main test; do
  if [ "$scope" = main ]; then dest=$T/classes; else dest=$T/test-classes; fi
  mkdir -p "$dest"
  for aar in "$T/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # Make AGP-built library resources digestible by Debian's aapt (v1, API 29 framework):
    #  - aapt2's <id name="x"/> shorthand -> <item type="id" name="x"/>
    #  - android:lStar (API 31) is not in framework-res 29: in a declare-styleable, swap it for a
    #    local attr named android_lStar, so R.styleable.*_android_lStar still exists for the
    #    library code (it then never has a value and the library falls back to app:lStar)
    [ ! -d "$d/res" ] || find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    #  - resources for API 30+ (framework-res here is API 29) go, and aapt2's lenient @id/x
    #    references to ids declared later in a layout become @+id/x
    if [ -d "$d/res" ]; then
      rm -rf "$d"/res/*-v3[0-9]*
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    #  - aapt2's <macro> (material 1.6+): every @macro/x reference is replaced by the macro's value
    if [ -d "$d/res" ] && grep -q '<macro ' "$d"/res/values/values.xml 2>/dev/null; then
      sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' "$d/res/values/values.xml" > "$d/macros.sed"
      sed -i '/<macro name=/d' "$d/res/values/values.xml"
      find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" {} +
    fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
  done
done

LIB_RES=""      # -S arguments, one per AAR that has resources
LIB_PKGS=""     # library packages whose code uses an R class
for d in "$T"/aars/main/* "$T"/aars/test/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ]; then LIB_RES="$LIB_RES -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    LIB_PKGS="$LIB_PKGS${LIB_PKGS:+:}$pkg"
  fi
done

ASSETS=""
if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi

rm -rf "$T/generated-sources/aapt"
mkdir -p "$T/generated-sources/aapt" "$T/test-classes/com/android/tools" "$T/tmp"
set -x
# word splitting of $LIB_RES and $ASSETS is intended (paths must have no spaces)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -S src/main/res $LIB_RES $ASSETS \
  -I "$FRAMEWORK_RES" \
  --custom-package "$APP_PACKAGE" \
  --extra-packages "$LIB_PKGS" \
  -J "$T/generated-sources/aapt" \
  -F "$T/resources.ap_"
set +x
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PACKAGE
PROPS
