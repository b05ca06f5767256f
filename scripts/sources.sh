#!/usr/bin/env bash
# The big cycle: mirrors src/main/java and stubs/ into target/src-build, less the files listed in
# not-compiling.txt (paths under src/main/java or stubs/, one a line, sorted). The build compiles
# target/src-build; the list only shrinks (scripts/tree-errors.sh shows what each listed file lacks).
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/src-build
rm -rf "$OUT"; mkdir -p "$OUT"
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##') | while read -r f; do
    grep -qxF "$root/$f" not-compiling.txt 2>/dev/null && continue
    mkdir -p "$OUT/$(dirname "$f")"; cp "$root/$f" "$OUT/$f"
  done
done
echo "sources.sh: $(find $OUT -type f | wc -l) files in the build, $(grep -c . not-compiling.txt 2>/dev/null || echo 0) listed as not compiling yet"
