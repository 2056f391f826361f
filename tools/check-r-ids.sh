#!/usr/bin/env bash
# Fails unless every resource aapt packaged has the id that the committed core/R.java gives it.
# R.java names more resources than the jobs use, so only the packaged ones are checked.
set -euo pipefail
apk="$1"; rjava="$2"
a=$(mktemp); r=$(mktemp); trap 'rm -f "$a" "$r"' EXIT
aapt dump resources "$apk" \
  | sed -n 's/^ *spec resource \(0x[0-9a-f]*\) [^:]*:\([^/]*\)\/\([^:]*\):.*/\2\/\3 \1/p' | sort -u > "$a"
awk '
  /static final class [A-Za-z_]+/ { for (i=1;i<=NF;i++) if ($i=="class") { t=$(i+1); sub(/[^A-Za-z_].*/,"",t) } }
  /static final int [A-Za-z_0-9]+ *=/ {
    line=$0; sub(/.*static final int /,"",line); split(line,kv,/ *= */); v=kv[2]; sub(/;.*/,"",v)
    print t "/" kv[1], v
  }' "$rjava" | while read -r key val; do printf '%s 0x%08x\n' "$key" "$((val))"; done | sort -u > "$r"
bad=$(comm -23 "$a" "$r")
if [ -n "$bad" ]; then
  echo "check-r-ids: packaged resources whose id is not the one core/R.java gives:" >&2
  echo "$bad" >&2
  exit 1
fi
echo "check-r-ids: $(wc -l < "$a") packaged resource ids match core/R.java"
