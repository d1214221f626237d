#!/usr/bin/env bash
# Run by Maven (generate-sources) after it copied the AARs to target/aar: puts each AAR's classes
# into target/classes, compiles the app's resources with every AAR's through aapt into
# target/resources.ap_, and compiles the R classes of the app and of each library package.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar-unpacked" "$t/r"
mkdir -p "$t/aar-unpacked" "$t/r" "$t/classes"
res=(-S src/main/res)
packages=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
  done
  if [ -d "$d/res" ]; then
    # aapt 10 takes no <id name="x"/>, only its older form
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/r" -F "$t/resources.ap_"
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
# copy-dependencies never deletes: drop the copies, so that the next build copies only what it takes
rm -rf "$t/aar"
