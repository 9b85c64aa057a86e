#!/usr/bin/env bash
# Unpacks the library AARs (classes onto the class path, res for aapt), then has Debian's aapt
# build R.java and the resource package from src/main/res and the AARs' res.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aar/main/*/*.aar "$target"/aar/test/*/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  kind=main
  case "$aar" in "$target"/aar/test/*)
    kind=test
    # runtime AARs are copied to both folders; only the test-only ones count here
    [ -e "$target/aar/main/$(basename "$(dirname "$aar")")" ] && continue ;;
  esac
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -d "$dir/res" ]; then
      rm -rf "$dir"/res/*-v3?
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
      find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
  fi
  out="$target/classes"
  [ "$kind" = test ] && out="$target/test-classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -e "$jar" ] && (cd "$out" && jar xf "$jar")
  done
  rm -rf "$out/META-INF/"*.SF "$out/META-INF/"*.RSA "$out/META-INF/"*.DSA
  if [ "$kind" = main ]; then
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/connectapp.ap_" --extra-packages "$extra"
