#!/bin/bash
# Build step run by Maven (exec-maven-plugin, phase generate-sources): copies src/main/java and stubs/
# into target/generated-sources/app, leaving out each file that build-exclude.txt names (one path a
# line, relative to the project, then the reason; # starts a comment). Kotlin and javac compile the copy.
set -euo pipefail
BASE=$1 TARGET=$2
OUT=$TARGET/generated-sources/app
rm -rf $OUT && mkdir -p $OUT
LIST=$(mktemp)
grep -v -e '^#' -e '^\s*$' $BASE/build-exclude.txt | awk '{print $1}' > $LIST || true
while read -r f; do [ -f "$BASE/$f" ] || { echo "build-exclude.txt: no such file $f" >&2; exit 1; }; done < $LIST
for dir in src/main/java stubs; do
  [ -d $BASE/$dir ] || continue
  (cd $BASE/$dir && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed "s|^\./|$dir/|" | { grep -v -x -F -f $LIST || true; } \
    | sed "s|^$dir/||" | xargs -r -d '\n' cp --parents -t $OUT)
done
rm -f $LIST
echo "sources.sh: $(find $OUT -type f | wc -l) source files"
