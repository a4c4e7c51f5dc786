#!/usr/bin/env bash
# Unpacks the classes.jar of each AAR that maven-dependency-plugin copied to target/aar:
# the main ones onto the main class path, the test ones onto the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
unpack() {
	local from=$1 to=$2
	mkdir -p "$to"
	for aar in "$from"/*.aar; do
		[ -f "$aar" ] || continue
		local tmp
		tmp=$(mktemp -d)
		unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null || true
		[ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$to"
		rm -rf "$tmp"
	done
}
unpack target/aar/main target/classes
unpack target/aar/test target/test-classes
