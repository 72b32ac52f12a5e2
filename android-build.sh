#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR to target/aars/.
#  1. unzip each AAR; its classes.jar and libs/*.jar go into target/classes (=> compile AND test class path)
#  2. Debian's aapt v1 (API 29 framework-res): R.java for the app and for every AAR package that has
#     resources (--extra-packages), plus target/android/resources.ap_ for Robolectric's binary resources mode
#  3. target/test-classes/com/android/tools/test_config.properties, which Robolectric reads
#  4. gcc: src/main/cpp/*.c -> target/jni/libnative-lib.so with fresh key material (surefire puts target/jni on java.library.path)
# Needs: apt-get install -y aapt android-framework-res ; unzip ; gcc
set -euo pipefail
cd "$(dirname "$0")"
JDK=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.dradetor.hospital.register.CSHSD

command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-build.sh: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
}
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/android" "$T/jni" "$T/test-classes/com/android/tools"

res=() pkgs=()
for f in "$T"/aars/*.aar; do
  aar=${f%.aar}/
  rm -rf "$aar" && unzip -qo "$f" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$aar"res ]; then
    # AAPT2-era values that aapt v1 rejects: <id name=..> tags ("Found tag id where item is expected") and a
    # format= on an android: attr inside a declare-styleable ("Attribute android:alpha has already been defined")
    find "${aar}res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    res+=(-S "${aar}res")
  fi
  if [ -s "$aar"R.txt ]; then   # the library's code uses its own R class
    pkgs+=("$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  fi
done

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS

# fresh key material for native-lib at every build (letters and digits: none of the padding characters the Java side strips)
key() { tr -dc 'A-Za-z0-9' </dev/urandom | head -c "$1"; }
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
  -DUSER_INFO_P1="\"$(key 16)\"" -DUSER_INFO_P2="\"$(key 16)\"" -DDES3_P1="\"$(key 24)\"" -DDES3_P2="\"$(key 8)\"" \
  -o "$T/jni/libnative-lib.so" src/main/cpp/*.c
