#!/usr/bin/env bash
# Android resources and AAR classes for a plain Maven build (no Android SDK, no Gradle).
# Maven runs it (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR into target/aar/main/ (compile+runtime scope) and target/aar/test/ (test only).
#   1. unzips the AARs; puts their classes.jar and libs/*.jar into target/classes or
#      target/test-classes (Maven puts no AAR on a class path)
#   2. aapt2 (Debian package aapt): compiles src/main/res and each AAR's res, links them against
#      framework-res.apk into target/resources.ap_ (with src/main/assets) and writes R.java for the
#      app package and for every library package into target/generated-sources/aapt
#   3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
# Usage: tools/android-res.sh <basedir> <build directory> [pkg1:pkg2 more packages to get the app's full R]
set -euo pipefail
shopt -s nullglob
base=$(cd "${1:-.}" && pwd)
out=$(mkdir -p "${2:-$base/target}" && cd "${2:-$base/target}" && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null || [ ! -f "$fw" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then   # a fresh machine: install them
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -q aapt android-framework-res >/dev/null 2>&1 ||
      { apt-get update -q >/dev/null && apt-get install -y -q aapt android-framework-res >/dev/null; }
  fi
  if ! command -v aapt2 >/dev/null || [ ! -f "$fw" ]; then
    echo "android-res.sh: needs Debian's aapt2 and framework-res: apt-get install -y aapt android-framework-res" >&2
    exit 1
  fi
fi
# API 29's framework-res lacks android:lStar (API 31) that androidx.core >= 1.7 uses: link against the
# framework resources of android-all 14 (API 34) when Maven copied that jar to target/framework/.
for j in "$out"/framework/android-all-14-*.jar; do
  if [ ! -f "$out/framework-res-34.apk" ] || [ "$j" -nt "$out/framework-res-34.apk" ]; then
    rm -rf "$out/framework/x"; mkdir -p "$out/framework/x"
    (cd "$out/framework/x" && jar xf "$j" AndroidManifest.xml resources.arsc res && jar cfM0 "$out/framework-res-34.apk" .)
    rm -rf "$out/framework/x"
  fi
  fw="$out/framework-res-34.apk"
done
manifest="$base/src/main/AndroidManifest.xml"
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)

# 1. AARs: unzip each once (again when the .aar is newer), compile its res once.
explode() { # <folder of .aar files> <classes folder>
  local a d stamp="$2/.aar-classes.stamp" redo=
  [ -f "$stamp" ] || redo=1
  for a in "$1"/*.aar; do
    d="${a%.aar}"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d" "$d.flat.zip"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
      if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$d.flat.zip"; fi
      touch "$d"; redo=1
    fi
  done
  if [ -n "$redo" ]; then
    mkdir -p "$2"
    for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do (cd "$2" && jar xf "$j"); done
    rm -f "$2/META-INF/MANIFEST.MF"; touch "$stamp"
  fi
}
# drop what is left of AARs that the pom no longer names (dependency:list wrote aars.txt)
prune() { # <folder of .aar files> <classes folder>
  local a d
  for a in "$1"/*.aar; do
    d="${a%.aar}"
    grep -qxF "$(basename "$d")" <<<"$keep" && continue
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      (cd "$2" 2>/dev/null && jar tf "$j" | grep -v '/$' | xargs -r -d '\n' rm -f)
    done
    rm -rf "$a" "$d" "$d.flat.zip" "$2/.aar-classes.stamp"
  done
}
if [ -f "$out/aar/aars.txt" ]; then
  keep=$(sed -n 's/^ *\([^ ]*:aar:[^ ]*\).*/\1/p' "$out/aar/aars.txt" |
         awk -F: '{ print (NF >= 6) ? $1 "." $2 "-" $5 "-" $4 : $1 "." $2 "-" $4 }')
  prune "$out/aar/main" "$out/classes"
  prune "$out/aar/test" "$out/test-classes"
fi
explode "$out/aar/main" "$out/classes"
explode "$out/aar/test" "$out/test-classes"

# 2. Resources. Library res are plain inputs (a clash between two libraries is an error),
#    the app's res is an overlay (-R), so it overrides any library resource of the same name.
libs=()
for d in "$out"/aar/main/*.flat.zip; do libs+=("$d"); done
rm -f "$out/app-res.flat.zip"
aapt2 compile --dir "$base/src/main/res" -o "$out/app-res.flat.zip"
gen="$out/generated-sources/aapt" tmp="$out/aapt-java"
rm -rf "$tmp"; mkdir -p "$tmp" "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -o "$out/resources.ap_" -I "$fw" --manifest "$manifest" \
  "${libs[@]}" --auto-add-overlay -R "$out/app-res.flat.zip" "${assets[@]}" \
  --java "$tmp" --output-text-symbols "$out/R.txt" ${3:+--extra-packages "$3"}
# Each library's code reads its own package's R class: write one per package with the symbols of
# the library's R.txt and the app's final ids (as Gradle does; --extra-packages would copy the whole
# app R into every package, 40 MB of source for javac and kotlinc).
declare -A rtxt
for d in "$out"/aar/main/*/; do
  [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] && rtxt[$p]+=" ${d}R.txt"
done
for p in "${!rtxt[@]}"; do
  mkdir -p "$tmp/${p//.//}"
  cat ${rtxt[$p]} | awk -v pkg="$p" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    { k = $2 " " $3; if (k in done) next; done[k] = 1
      if (!(k in val)) { missing++; next }
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}"
          if (missing) print "android-res.sh: " pkg ": " missing " symbols of its R.txt not in the linked table (left out)" > "/dev/stderr" }
  ' "$out/R.txt" - > "$tmp/${p//.//}/R.java"
done
# replace only the R.java files that changed, so that javac need not recompile every time
(cd "$gen" && find . -name '*.java') | while read -r f; do [ -f "$tmp/$f" ] || rm -f "$gen/$f"; done
(cd "$tmp" && find . -name '*.java') | while read -r f; do
  cmp -s "$tmp/$f" "$gen/$f" || { mkdir -p "$(dirname "$gen/$f")"; cp "$tmp/$f" "$gen/$f"; }
done

# 3. Robolectric (binary resources, its default) reads this from the test class path.
cfg="$out/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
EOF
echo "android-res.sh: R.java for $app_pkg and ${#rtxt[@]} library packages, $out/resources.ap_"
