#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) as: bash aar-res.sh ${project.basedir}
# Inputs, written just before by maven-dependency-plugin:build-classpath (class path order):
#   target/aar-main.txt  the compile/runtime AARs      target/aar-test.txt  the test-only AARs
# It 1. unpacks every AAR and its classes.jar: main ones into target/classes (so javac and
#       surefire see them), test ones into target/test-classes;
#    2. runs Debian's aapt over src/main/res + every AAR's res/ (first -S wins) against the
#       API 29 framework-res.apk: R.java for the app and for each library package whose
#       classes use an R (except packages that already have an R.java in src/main/java),
#       and target/resources.ap_ (resources.arsc + compiled XML + binary manifest);
#    3. writes com/android/tools/test_config.properties (Robolectric's build-system API).
set -euo pipefail
base=$(cd "${1:?usage: aar-res.sh BASEDIR}" && pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "aar-res.sh: needs Debian's aapt: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=(); pkgs=()
blob=$t/aars/_classes.bin; : > "$blob"   # every AAR class, to look for uses of <pkg>/R$

unpack() { # $1 = list file from build-classpath, $2 = where the classes go
  local aar n d
  [ -s "$1" ] || return 0
  for aar in $(tr ':' ' ' < "$1"); do
    n=$(basename "$aar" .aar); d=$t/aars/$n
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
      unzip -q -o "$d/classes.jar" -d "$2"
      unzip -p "$d/classes.jar" '*.class' >> "$blob" 2>/dev/null || true
    else
      echo "aar-res.sh: $n has no classes.jar" >&2
    fi
    if [ -d "$d/libs" ]; then
      for j in "$d"/libs/*.jar; do unzip -q -o "$j" -d "$2"; done
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
}
unpack "$t/aar-main.txt" "$t/classes"
unpack "$t/aar-test.txt" "$t/test-classes"

# AAR resources are meant for aapt2; rewrite the two forms aapt 1 rejects (same meaning):
#   <id name="x"/> (lifecycle, savedstate)            -> <item type="id" name="x"/>
#   <attr format=".." name="android:x"/> (constraintlayout) -> <attr name="android:x"/>
find "$t/aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +

# aapt2 resolves @id/x before the @+id/x that defines it; aapt 1 does not (material's
# layouts do this): declare every id used in any res/ XML up front, as the lowest overlay.
ids=$t/aars/_ids/res/values; mkdir -p "$ids"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$base/src/main/res" "$t"/aars/*/res 2>/dev/null \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids/ids.xml"
res_args+=(-S "$t/aars/_ids/res")

# Library packages whose classes use an R of their own, but not one the app already has as
# source (the app's hand-written androidx/cardview/R.java): they get an R of the app's ids.
extra=()
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$app_pkg" ] && continue
  [ -f "$base/src/main/java/${p//.//}/R.java" ] && continue
  grep -qaF "${p//.//}/R\$" "$blob" && extra+=("$p")
done
rm -f "$blob"

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -J "$t/generated-sources/r" \
  -F "$t/resources.ap_"

# Instead of aapt's --extra-packages (a full 2 MB copy of R.java per library, ~12 s of javac
# for 18 of them), each library R is empty classes extending the app's: the JVM resolves
# androidx.appcompat.R$attr.foo to the inherited static field com.jalvono.axpert.R$attr.foo.
app_r=$t/generated-sources/r/${app_pkg//.//}/R.java
sed -i -E 's/^([[:space:]]*)public static final class /\1public static class /' "$app_r"
types=$(sed -n -E 's/^[[:space:]]*public static class ([a-z]+) .*/\1/p' "$app_r")
for p in "${extra[@]}"; do
  f=$t/generated-sources/r/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for ty in $types; do echo "  public static final class $ty extends $app_pkg.R.$ty {}"; done
    echo "}"; } > "$f"
done
echo "aar-res.sh: R for $app_pkg and ${#extra[@]} library packages: ${extra[*]}"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$app_pkg
EOF
