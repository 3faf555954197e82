#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AAR libraries (their classes into target/classes), makes R for the app
# and for each library with Debian's aapt, and writes Robolectric's test config pointing at the manifest and resources.
set -euo pipefail
T=target; X=$T/aar; G=$T/android/r; O=$T/android
rm -rf "$X" "$O"; mkdir -p "$X" "$G" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for aar in "$T"/aars/*.aar; do
  d=$X/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -s "$d/R.txt" ] && pkgs+=("$pkg:$d/R.txt")
  [ -d "$d/res" ] || continue
  # aapt v1 links against API 29 and lacks some aapt2-only forms: drop -v30+ folders and rewrite those forms.
  find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  find "$d/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$G" --output-text-symbols "$O" -F "$O/resources.ap_"
# Each library's R: the names from its own R.txt, with the final ids from the app's table.
for p in $(printf '%s\n' "${pkgs[@]}" | cut -d: -f1 | sort -u); do
  [ "$p" = com.elrino.fighttv ] && continue
  files=$(printf '%s\n' "${pkgs[@]}" | awk -F: -v p="$p" '$1==p {print $2}')
  mkdir -p "$G/${p//.//}"
  awk -v pkg="$p" '
    FNR==NR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k]=v; arr[k]=($1=="int[]"); next }
    { k=$2" "$3; if (!(k in val) || seen[k]++) next; byType[$2]=byType[$2] k "\n" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in byType) {
        print "  public static final class " t " {"
        n=split(byType[t], ks, "\n")
        for (i=1; i<=n; i++) if (ks[i]!="") { split(ks[i], a, " ")
          print "    public static " (arr[ks[i]] ? "int[] " : "int ") a[2] " = " val[ks[i]] ";" }
        print "  }"
      }
      print "}"
    }' "$O/R.txt" $files > "$G/${p//.//}/R.java"
done
# Only changed R files are replaced, so that an unchanged app is not compiled again.
mkdir -p "$T/generated-sources/r"
(cd "$G" && find . -name R.java) | while read -r f; do
  cmp -s "$G/$f" "$T/generated-sources/r/$f" || { mkdir -p "$(dirname "$T/generated-sources/r/$f")"; cp "$G/$f" "$T/generated-sources/r/$f"; }
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$O/resources.ap_
android_custom_package=com.elrino.fighttv
PROPS
