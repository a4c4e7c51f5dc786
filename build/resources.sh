#!/usr/bin/env bash
# Packs src/main/res with Debian's aapt, each resource pinned to the id that R.java gives it,
# and tells Robolectric where the packed resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
R=src/main/java/com/example/tjgym/R.java
RES=src/main/res
GEN=target/generated-res
mkdir -p "$GEN/values" target/test-classes/com/android/tools

# "type name id" for every resource R.java declares
awk '/public static final class/ { type = $5 }
	/public static final int [A-Za-z0-9_]+ = 0x/ { id = $7; sub(/;.*/, "", id); print type, $5, id }' "$R" > target/r-ids.txt

# "type name" for every resource present under res/
{
	for dir in "$RES"/*/; do
		type=$(basename "$dir"); type=${type%%-*}
		[ "$type" = values ] && continue
		for f in "$dir"*; do
			[ -f "$f" ] || continue
			name=$(basename "$f"); name=${name%%.*}
			echo "$type $name"
		done
	done
	cat "$RES"/values*/*.xml 2>/dev/null | grep -oE '<(string|color|dimen|style|string-array|integer-array|array|attr) name="[^"]+"' |
		sed -E 's/<(string-array|integer-array)/<array/; s/<([a-z]+) name="([^"]+)"/\1 \2/' || true
} | sort -u > target/res-present.txt

{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	awk 'NR == FNR { have[$1 " " $2] = 1; next }
		$1 == "id" || ($1 " " $2) in have { printf "\t<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' \
		target/res-present.txt target/r-ids.txt
	echo '</resources>'
} > "$GEN/values/public.xml"

{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	awk '$1 == "id" { printf "\t<item type=\"id\" name=\"%s\"/>\n", $2 }' target/r-ids.txt
	echo '</resources>'
} > "$GEN/values/ids.xml"

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S "$RES" -S "$GEN" \
	-I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_

root=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.example.tjgym
PROPS
