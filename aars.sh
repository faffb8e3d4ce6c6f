#!/usr/bin/env bash
# Android build steps Maven lacks, run by the root pom before the app module builds: finds the module's
# AARs (Android libraries) in its dependency tree, unzips their classes into its class folders (jar-typed
# references get empty jars from the file repository target/repo), and compiles the resources with
# Debian's aapt into com.app.R, the libraries' R classes and target/resources.ap_.
set -euo pipefail
m2=${M2_REPO:-$HOME/.m2/repository}; t=$PWD/target; a=$t/aars
mkdir -p "$a" "$t/repo" "$t/r" "$t/app/classes" "$t/app/test-classes" "$t/testres/com/android/tools"
mvn -B -q -f app/pom.xml dependency:tree -DoutputFile="$t/tree.txt"
declare -A best scope
for d in $(sed -n 's/^[-+|\\ ]*//p' "$t/tree.txt" | tail -n +2); do
  IFS=: read -r g n ty v sc <<<"$d"; p=$m2/${g//.//}/$n/$v/$n-$v
  [ "$ty" = aar ] || grep -q '<packaging>aar</packaging>' "$p.pom" 2>/dev/null || continue
  if [ "$ty" = jar ]; then j=$t/repo/${g//.//}/$n/$v/$n-$v.jar; mkdir -p "${j%/*}"; [ -f "$j" ] || (cd "$a" && echo >e && zip -q "$j" e); fi
  k=$g:$n; [ "$(printf '%s\n' "${best[$k]:-0}" "$v" | sort -V | tail -1)" = "$v" ] && best[$k]=$v
  [ "${scope[$k]:-test}" = test ] && scope[$k]=$sc
done
deps=""
for k in "${!best[@]}"; do
  deps+="<dependency><groupId>${k%:*}</groupId><artifactId>${k#*:}</artifactId><version>${best[$k]}</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
done
echo "<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId><version>1</version><dependencies>$deps</dependencies></project>" >"$a/pom.xml"
mvn -B -q -f "$a/pom.xml" dependency:copy-dependencies -DoutputDirectory="$a/files" -Dmdep.useRepositoryLayout=true
res=(); pkgs=()
for k in "${!best[@]}"; do
  g=${k%:*}; n=${k#*:}; v=${best[$k]}; x=$a/x/$g/$n; mkdir -p "$x"
  unzip -qo "$a/files/${g//.//}/$n/$v/$n-$v.aar" -d "$x"
  out=$t/app/classes; [ "${scope[$k]}" = test ] && out=$t/app/test-classes
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  if [ -d "$x/res" ]; then
    find "$x/res" -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g; /<attr name="android:lStar"/d' {} +
    res+=(-S "$x/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --custom-package com.app \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" >"$t/testres/com/android/tools/test_config.properties"
