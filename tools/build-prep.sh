#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied every
# AAR to target/aar-files/main/ (compile+runtime scope) and target/aar-files/test/ (all scopes).
#  1. src/main/java -> target/app-src, less the files the pom's exclusion list names (globs
#     relative to src/main/java, `*` also matches `/`); both compilers read target/app-src.
#  2. each AAR unzipped to target/aars/; its classes.jar and libs/*.jar into target/classes (a
#     test-only AAR into target/test-classes), the one folder on every class path.
#  3. aapt: the app's res/ and every AAR's res/ -> R.java for the app and every AAR package (same
#     ids), and target/resources.ap_ for Robolectric.
# usage: build-prep.sh BASEDIR TARGETDIR APP_PACKAGE FRAMEWORK_RES_APK EXCLUDES
set -euo pipefail
base=$1 target=$2 pkg=$3 fwres=$4 excludes=$5

# 1. sources
src=$target/app-src
rm -rf "$src"; mkdir -p "$src"
read -r -d '' -a patterns <<<"$excludes" || true
kept=0 left=0
while IFS= read -r -d '' f; do
  rel=${f#"$base/src/main/java/"}
  skip=
  for p in "${patterns[@]}"; do
    # shellcheck disable=SC2053
    if [[ $rel == $p ]]; then skip=1; break; fi
  done
  if [ -n "$skip" ]; then left=$((left + 1)); continue; fi
  mkdir -p "$src/$(dirname "$rel")"
  cp "$f" "$src/$rel"
  kept=$((kept + 1))
done < <(find "$base/src/main/java" -type f \( -name '*.java' -o -name '*.kt' \) -print0)
echo "build-prep: $kept source files in the build, $left left out"

# 2. AARs
classes=$target/classes testclasses=$target/test-classes gen=$target/generated-sources/r
mkdir -p "$classes" "$testclasses"
rm -rf "$gen"; mkdir -p "$gen"
unjar() { unzip -qo "$1" -d "$2"; rm -f "$2/META-INF/MANIFEST.MF"; }
shopt -s nullglob
rm -rf "$target/aars" "$target/aars-test"; mkdir -p "$target/aars" "$target/aars-test"
for f in "$target"/aar-files/main/*.aar; do unzip -qo "$f" -d "$target/aars/$(basename "$f" .aar)"; done
for f in "$target"/aar-files/test/*.aar; do
  n=$(basename "$f" .aar)
  [ -f "$target/aar-files/main/$n.aar" ] || unzip -qo "$f" -d "$target/aars-test/$n"
done
resargs=() extra=()
for d in "$target"/aars/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$classes"
  for j in "$d"/libs/*.jar; do unjar "$j" "$classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resargs+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$pkg" ] && extra+=("$p")
done
for d in "$target"/aars-test/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$testclasses"
  for j in "$d"/libs/*.jar; do unjar "$j" "$testclasses"; done
done

# 3. resources: every AAR's assets and then the app's (the app wins) in one folder
assets=$target/merged-assets
rm -rf "$assets"; mkdir -p "$assets"
for d in "$target"/aars/*/; do [ -d "$d/assets" ] && cp -r "$d/assets/." "$assets/"; done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
# the placement widget SDK in src/main/java has no manifest of its own: its R from the app's res
extra+=(com.rokt.roktsdk)
extra_csv=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fwres" \
  -S "$base/src/main/res" "${resargs[@]}" \
  -A "$assets" \
  --extra-packages "$extra_csv" \
  -J "$gen" \
  -F "$target/resources.ap_"
echo "build-prep: $(ls -d "$target"/aars/*/ | wc -l) AARs, R for $pkg:$extra_csv"
