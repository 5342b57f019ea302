#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: copies the sources that compile (src/main/java less
# build-excludes.txt) to target/included-src, puts every AAR's classes into target/classes, and
# has Debian's aapt make R.java and the resource APK (with src/main/assets) that Robolectric loads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
cd "$base"

# 1. sources (the stand-ins of outside libraries in stubs/java compile with them)
rm -rf "$t/included-src"
mkdir -p "$t/included-src"
cp -r src/main/java/. "$t/included-src/"
[ -d stubs/java ] && cp -r stubs/java/. "$t/included-src/"
{ grep -vE '^\s*(#|$)' build-excludes.txt || true; } | sed 's|^src/main/java/||' | (cd "$t/included-src" && xargs -r rm -f)

# 2. AAR classes and resources
mkdir -p "$t/classes" "$t/aar-res" "$t/aar"
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$t/aar/$name" ] || unzip -qo "$aar" -d "$t/aar/$name"
done
pkgs=()
res_args=()
for dir in "$t"/aar/*/; do
  name=$(basename "$dir")
  if [ -f "$dir/classes.jar" ] && [ ! -f "$t/aar-res/$name.unpacked" ]; then
    unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$t/classes"
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -x 'META-INF/*' -d "$t/classes"; done
    touch "$t/aar-res/$name.unpacked"
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    if [ ! -d "$t/aar-res/$name" ]; then
      cp -r "$dir/res" "$t/aar-res/$name"
      python3 "$base/build/aar_values.py" "$t/aar-res/$name"
    fi
    res_args+=(-S "$t/aar-res/$name")
  fi
done

# 3. R.java and the resource APK (anim and attr type ids swapped around aapt: build/swap_types.py)
# com.facebook: some screens name their own ids as com.facebook.R.id.* (a library R that held the app's ids)
pkgs+=(com.lanvavio.customview com.facebook)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.lanvavio.android.hk591new' | paste -sd: -)
python3 build/swap_types.py res src/main/res "$t/app-res"
rm -rf "$t/r-java"; mkdir -p "$t/r-java"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S "$t/app-res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets --extra-packages "$extra" -J "$t/r-java" -F "$t/resources.apk"
python3 build/swap_types.py apk "$t/resources.apk"
find "$t/r-java" -name R.java -print0 | xargs -0 python3 build/swap_types.py java
# The app's R classes compile with the sources; the libraries' (whose packages Kotlin would
# then take for source packages, hiding their classes' nested types) only with javac.
rm -rf "$t/r-lib"; mkdir -p "$t/r-lib"
cp -r "$t/r-java/." "$t/r-lib/"
rm -rf "$t/r-lib/com/lanvavio"
mkdir -p "$t/included-src/com/lanvavio/android/hk591new" "$t/included-src/com/lanvavio/customview"
cp "$t/r-java/com/lanvavio/android/hk591new/R.java" "$t/included-src/com/lanvavio/android/hk591new/"
cp "$t/r-java/com/lanvavio/customview/R.java" "$t/included-src/com/lanvavio/customview/"

# 4. where Robolectric finds them
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.lanvavio.android.hk591new
PROPS
