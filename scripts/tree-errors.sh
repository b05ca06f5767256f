#!/usr/bin/env bash
# Compiles EVERY Java file of the tree (src/main/java and stubs/, not-compiling.txt ignored) with the
# build's class path and R, and prints each file's own errors. Needs one build first (mvn -DskipTests
# package, or any mvn run that passed generate-sources), which leaves the library jars and R in target/.
#   scripts/tree-errors.sh            summary: errors per file, worst first; full list in target/tree-errors.txt
#   scripts/tree-errors.sh PATH...    the errors of those files only
set -uo pipefail
cd "$(dirname "$0")/.."
[ -f target/jars-main.txt ] && [ -d target/generated-sources/r ] || { echo "run 'mvn -B -q -DskipTests compile' once first" >&2; exit 2; }
OUT=$(mktemp -d); trap 'rm -rf "$OUT"' EXIT   # private: several runs may go at once
find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null > "$OUT/sources.txt"
javac -J-Xmx4g -nowarn -encoding UTF-8 -source 17 -target 17 -proc:none -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
  -d "$OUT/classes" -cp "target/classes:$(cat target/jars-main.txt)" @"$OUT/sources.txt" \
  > "$OUT/raw.txt" 2>&1
# one line per error: "file:line: error: message"
# (a "cannot find symbol" gets its symbol appended)
awk '/^[^ ]+\.java:[0-9]+: error:/ { if (e) print e; e = $0; next }
     /^  symbol: / && e { sub(/^  symbol: +/, ""); e = e " [" $0 "]"; next }
     END { if (e) print e }' "$OUT/raw.txt" | sort -t: -k1,1 -k2,2n > "$OUT/errors.txt"; cp "$OUT/errors.txt" target/tree-errors.txt
if [ $# -gt 0 ]; then
  for f in "$@"; do grep -F "$f:" "$OUT/errors.txt" || echo "$f: no errors of its own"; done
else
  cut -d: -f1 "$OUT/errors.txt" | uniq -c | sort -rn
  echo "== $(cut -d: -f1 "$OUT/errors.txt" | sort -u | wc -l) files with errors, $(wc -l < "$OUT/errors.txt") errors; $(grep -c . "$OUT/sources.txt") files compiled (full list: target/tree-errors.txt)"
fi
