#!/usr/bin/env python3
"""Writes res/values/public.xml (and ids.xml) so that every resource in src/main/res gets the id
core/R.java gives it; a resource R.java does not name gets a free id past R.java's last one of its type.
Run after adding or removing a resource."""
import os, re, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
RJAVA = os.path.join(ROOT, "src/main/java/com/baidu/game/publish/core/R.java")

r, kind = {}, None
for line in open(RJAVA, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        r[(kind, m.group(1))] = int(m.group(2))

found, ids = set(), set()
for path in glob.glob(os.path.join(RES, "*/*")):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.splitext(os.path.basename(path))[0]
    if folder != "values":
        found.add((folder, name))
        if folder == "layout":
            ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding="utf-8").read()))
    elif name not in ("public", "ids"):
        text = open(path, encoding="utf-8").read()
        for tag, n in re.findall(r'<(string|color|dimen|style|item|string-array|array|integer|bool)\s+name="([\w.]+)"', text):
            if tag == "item":
                t = re.search(r'<item\s+name="%s"\s+type="(\w+)"' % re.escape(n), text)
                tag = t.group(1) if t else None
            if tag:
                found.add(({"string-array": "array"}.get(tag, tag), n.replace(".", "_")))
found.update(("id", i) for i in ids)

lines, extra = [], {}
for kind, name in sorted(found):
    rid = r.get((kind, name))
    if rid is None:
        used = [v for (k, _), v in r.items() if k == kind]
        if not used:
            raise SystemExit("no R.java ids of type %s for %s" % (kind, name))
        rid = max(used + [extra.get(kind, 0)]) + 1
        extra[kind] = rid
    lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, rid))

with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-resources.py: each resource at its core/R.java id. -->\n<resources>\n'
            + "\n".join(lines) + "\n</resources>\n")
with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
            + "".join('    <item type="id" name="%s" />\n' % i for i in sorted(ids)) + "</resources>\n")
