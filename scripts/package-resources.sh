#!/usr/bin/env bash
# Packages AndroidManifest.xml, res/ and assets/ with Debian's aapt into target/zalmetia.ap_, keeping the
# resource ids that src/main/java/com/zalmetia/mobile/R.java gives: for each resource that res/ holds it
# writes R.java's id as a <public> pin (ids also declared) into an overlay folder, target/res-ids.
# Then it tells Robolectric where the package is, through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/res-ids/values
mkdir -p "$out" target/test-classes/com/android/tools

# type:name of every resource res/ holds
held=$( { for f in res/drawable*/* res/layout*/*; do
            t=${f#res/}; t=${t%%/*}; t=${t%%-*}; n=${f##*/}; echo "$t:${n%%.*}"; done
          sed -nE 's/.*<(string|color|style)[ \t][^>]*name="([^"]+)".*/\1:\2/p; s/.*<string-array[^>]* name="([^"]+)".*/array:\1/p' res/values*/*.xml
          grep -ohE '@\+?id/[A-Za-z0-9_]+' res/layout*/*.xml | sed 's/@+\?id\//id:/'
        } | sort -u )

awk -v held="$held" '
  BEGIN { n = split(held, h, "\n"); for (i = 1; i <= n; i++) has[h[i]] = 1
          print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  /static final class/ { type = $5 }
  /static final int/ { name = $5; id = $7; sub(/;/, "", id)
    if ((type ":" name) in has) {
      printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, id
      if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", name } }
  END { print "</resources>" }' src/main/java/com/zalmetia/mobile/R.java > "$out/public.xml"

aapt package -f -M AndroidManifest.xml -S res -S target/res-ids --auto-add-overlay -A assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/zalmetia.ap_

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/AndroidManifest.xml
android_resource_apk=$PWD/target/zalmetia.ap_
android_custom_package=com.zalmetia.mobile
PROPS
