#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs that copy-dependencies put in
# target/aar, puts their classes where javac and surefire see them, compiles the app's and the
# libraries' resources with Debian's aapt (v1) into target/resources.ap_, generates the libraries'
# R classes, and writes the test config that hands the resources to Robolectric.
# The app's resources keep the ids of the checked-in R.java files: public.xml is generated from them.
set -euo pipefail
T=$(realpath "$1")
FRAMEWORK=$2
cd "$(dirname "$0")/.."
APP=$(pwd)
X=$T/aar-x GEN=$T/generated-sources/r GRES=$T/gen-res PASS=$T/aapt-pass1
rm -rf "$X" "$GEN" "$GRES" "$PASS"
mkdir -p "$X" "$GEN" "$GRES/values" "$PASS" "$T/classes" "$T/test-classes/com/android/tools"

libdirs=() pkgs=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
  case $aar in */test/*) continue ;; esac
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  [ -d "$d/res" ] || continue
  # androidx.cardview's R is checked in; support library resources clash with androidx core's
  # attrs and are not used, but their classes still need an R.
  [ "$pkg" != androidx.cardview ] && pkgs+=("$pkg")
  case $pkg in android.support.*) continue ;; esac
  # aapt v1 knows neither the aapt2-only value forms nor the framework colours of API 31+.
  rm -rf "$d"/res/*-v3[0-9]*
  sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g
    s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g
    s#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" name="\1">\2</item>#g' "$d"/res/values*/*.xml
  libdirs+=("$d/res")
done

# aapt v1 wants every @id/x that a layout refers to declared before it is used.
{
  echo '<resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+"' "$APP/src/main/res" "${libdirs[@]}" | sort -u |
    sed -E 's#"@id/(.*)"#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > "$GRES/values/ids.xml"

aapt_package() {
  local libres=()
  for d in "${libdirs[@]}"; do libres+=(-S "$d"); done
  aapt package -f -m --auto-add-overlay --non-constant-id -M "$APP/src/main/AndroidManifest.xml" \
    -I "$FRAMEWORK" -A "$APP/src/main/assets" -S "$APP/src/main/res" -S "$GRES" "${libres[@]}" "$@"
}

# Pass 1 counts each type's entries; pins need as many entries as their highest index.
aapt_package -J "$PASS" --output-text-symbols "$PASS" -F "$PASS/res.ap_"

# Pins from R.java ("type name id" rows) for the resources that exist.
pins=$(awk '/static final class [a-z]+ /{t=$5} t != "styleable" && /static final int [A-Za-z0-9_]+ = (0x)?[0-9a-f]+;/{
    v=$7; sub(";", "", v); print t, $5, v }' \
  "$APP/src/main/java/com/raltarex/kursnaLista/R.java" "$APP/src/main/java/androidx/cardview/R.java" |
  while read -r t n v; do
    if grep -q "^int $t $n " "$PASS/R.txt"; then printf '%s %s 0x%08x\n' "$t" "$n" "$((v))"; fi
  done)
{
  echo '<resources>'
  # Style names are dotted where R.java has underscores.
  echo "$pins" | awk '{n = $2; if ($1 == "style") gsub("_", ".", n)
    printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, n, $3}'
  # Types the app does not pin get free type ids from 0x02 (0x01 must be attr or empty).
  used=" $(echo "$pins" | awk '{print substr($3, 5, 2)}' | sort -u | tr '\n' ' ')"
  next=2
  for t in $(awk '$2 != "styleable" {print $2}' "$PASS/R.txt" | sort -u); do
    grep -q "^$t " <<< "$pins" && continue
    while [[ $used == *" $(printf %02x $next) "* ]]; do next=$((next + 1)); done
    first=$(awk -v t="$t" '$2 == t {print $3; exit}' "$PASS/R.txt")
    printf '  <public type="%s" name="%s" id="0x7f%02x0000"/>\n' "$t" "$first" "$next"
    next=$((next + 1))
  done
  # Unpinned padding up to each pinned type's highest index.
  echo "$pins" | while read -r t n v; do echo "$t $(( (v & 0xffff) + 1 ))"; done |
      awk '$2 > max[$1] {max[$1] = $2} END {for (t in max) print t, max[t]}' | while read -r t need; do
    have=$(awk -v t="$t" '$2 == t' "$PASS/R.txt" | wc -l)
    for ((i = have; i < need; i++)); do
      case $t in
        attr) echo "  <attr name=\"pad_$i\" format=\"boolean\"/>" ;;
        style) echo "  <style name=\"pad_$i\"/>" ;;
        string) echo "  <string name=\"pad_$i\"/>" ;;
        id) echo "  <item type=\"id\" name=\"pad_$i\"/>" ;;
        *) echo "  <item type=\"$t\" name=\"pad_$i\">#0000</item>" ;;
      esac
    done
  done
  echo '</resources>'
} > "$GRES/values/public.xml"

aapt_package -J "$GEN" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The checked-in R.java files are the ones compiled.
rm -f "$GEN/com/raltarex/kursnaLista/R.java" "$GEN/androidx/cardview/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$APP/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.raltarex.kursnaLista
EOF
