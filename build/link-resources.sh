#!/bin/bash
# Does what the Android build does before compiling: unpacks every AAR that Maven copied to
# target/aar (its classes into target/classes or target/test-classes), links the app's resources
# with theirs through Debian's aapt into target/resources.ap_, and writes the libraries' R classes.
# The app's own R.java is the hand-written one under src/main/java.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/resources.ap_ $T/aar-unpacked $T/generated-sources/r $T/lstar
mkdir -p $T/aar-unpacked $T/generated-sources/r $T/classes $T/test-classes $T/lstar/res/values

res_args=()
packages=()
for scope in main test; do
  [ "$scope" = main ] && classes=$T/classes || classes=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt 1 does not know the <id name="x"/> shorthand.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

# androidx.core declares android:lStar (API 31), which API 29's framework-res lacks: a tiny second
# "android" package declares it at its real id.
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/lstar/AndroidManifest.xml
cat > $T/lstar/res/values/public.xml <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -I $FRAMEWORK -F $T/lstar/lstar.apk 2>&1 \
  | grep -v 'entry count inconsistent' || true

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I $FRAMEWORK -I $T/lstar/lstar.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_ 2>&1 | grep -v 'entry count inconsistent\|beyond type entryCount' || true
[ -f $T/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }
rm $T/generated-sources/r/com/vallavo/vallavo/R.java
