#!/usr/bin/env bash
# Android steps of the Maven build (called by maven-antrun-plugin at generate-sources):
# unpacks the AARs, gathers their classes, runs aapt on the app's and the AARs' resources
# (R.java for every package plus the resources apk that Robolectric loads) and prepares the
# kotlin-android-extensions compiler plugin for the synthetic view imports.
set -euo pipefail
D="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$D/aar" "$D/aar-classes" "$D/r" "$D/tools"

packages="a.tlib"
res_args=()
for aar in "$D"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out="$D/aar/$name"
  if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$D/aar-classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$D/aar-classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; done
    if [ -d "$out/res" ]; then
      # aapt1 does not read some aapt2-only forms: <id name=".."/> and format= on android: attrs.
      find "$out/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
        -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g'
    fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && res_args+=(-S "$out/res")
done
# aapt1 does not accept forward @id/ references: declare every id that the AAR layouts create.
mkdir -p "$D/ids/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$D"/aar/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#    <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$D/ids/values/ids.xml"
res_args+=(-S "$D/ids")
# Packages of stand-ins in stubs/ that read their own R or whose callers use R from them.
packages="$packages:com.tencent.qcloud.ugckit:com.tencent.liteav.demo.beauty:com.donkingliang.labels"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$D/r"; mkdir -p "$D/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$packages" -J "$D/r" -F "$D/resources.ap_" "${assets[@]}"

# The kotlin-android-extensions plugin is built against kotlin-compiler-embeddable; kotlin-maven-plugin
# runs the plain compiler, so the IntelliJ package is relocated and a registrar without the
# plugin's "no longer supported" error replaces its own.
T="$D/tools"
if [ ! -f "$T/android-extensions-plugin.jar" ]; then
  echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$T/rules.txt"
  java -cp "$T/jarjar.jar:$T/asm.jar:$T/asm-commons.jar:$T/asm-tree.jar" org.pantsbuild.jarjar.Main \
    process "$T/rules.txt" "$T/kotlin-android-extensions.jar" "$T/relocated.jar"
  rm -rf "$T/plugin"; mkdir -p "$T/plugin"
  unzip -q "$T/relocated.jar" -d "$T/plugin"
  javac -nowarn -source 8 -target 8 -cp "$T/relocated.jar:$T/kotlin-compiler.jar" -d "$T/plugin" build-tools/ViewsOnlyRegistrar.java 2>&1 | grep -v '^warning' || true
  echo org.jetbrains.kotlin.android.synthetic.ViewsOnlyRegistrar > "$T/plugin/META-INF/services/org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar"
  (cd "$T/plugin" && jar cf ../android-extensions-plugin.jar .)
fi
