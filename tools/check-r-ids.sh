#!/usr/bin/env bash
# Fails unless every resource aapt packaged agrees with the committed core/R.java.
# R.java names more resources than res/ holds, so only the packaged ones are checked.
# res/values/public.xml, written by tools/pin-resources.py, pins them.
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
# a packaged name that R.java has must carry R.java's id; one it lacks must not take an id R.java uses
bad=$(awk 'NR==FNR { id[$1] = $2; used[$2] = 1; next }
           ($1 in id) ? (id[$1] != $2) : ($2 in used)' "$r" "$a")
if [ -n "$bad" ]; then
  echo "check-r-ids: packaged resources whose id clashes with core/R.java:" >&2
  echo "$bad" >&2
  exit 1
fi
echo "check-r-ids: $(wc -l < "$a") packaged resource ids agree with core/R.java"
