#!/usr/bin/env bash
# Compiles the whole tree (src/main/java, stubs/ and a fresh R), ignoring any not-yet-building
# list, and prints the count of compile errors per folder. Needs a build's class path
# (mvn generate-sources). Always exits 0.
# Usage: build/whole-tree.sh [-v]   (-v: print the errors too; WT_NAME=x: work in target/x)
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
out=$t/${WT_NAME:-whole-tree}
rm -rf "$out" && mkdir -p "$out/classes" "$out/r"
cd "$base"
if ! bash build/aapt.sh /usr/share/android-framework-res/framework-res.apk "$out/r" "$out/resources.ap_" > "$out/aapt.log" 2>&1; then
  echo "aapt FAILED (resources): $out/aapt.log"; cat "$out/aapt.log"
fi
find src/main/java stubs "$out/r" -name '*.java' > "$out/sources.txt" 2>/dev/null
javac -J-Xmx4g -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$out/classes" \
  -cp "$t/aar-classes:$(cat "$t/classpath.txt")" @"$out/sources.txt" > "$out/errors.log" 2>&1
[ "${1:-}" = -v ] && cat "$out/errors.log"
echo "Whole-tree compile errors per folder ($out/errors.log):"
grep -E '^[^ ].*\.java:[0-9]+: error:' "$out/errors.log" | sed -E 's#^(src/main/java/|stubs/)?##; s#:[0-9]+: error:.*##' \
  | awk -F/ '{ if ($1"/"$2"/"$3 == "com/valnorix/higirl") { d=$4; if ((d=="ui"||d=="background"||d=="widget") && $5 !~ /\.java$/) d=d"/"$5; if (d ~ /\.java$/) d="(higirl)"; k="higirl/"d } else k=$1"/"$2; n[k]++; all++ } END { for (k in n) printf "%7d %s\n", n[k], k; printf "%7d total\n", all }' | sort -k2
exit 0
