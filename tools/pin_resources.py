#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that aapt gives every resource in res/
the id that the committed R.java holds for it (the code compiles against that R, and some
code holds raw ids). Run it after adding or removing a resource: python3 tools/pin_resources.py"""
import os, re, sys, xml.etree.ElementTree as ET

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/com/torvovio/platform/R.java"), encoding="utf-8").read()

ids = {}
for block in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", rjava, re.S):
    if block.group(1) == "styleable":
        continue
    ids[block.group(1)] = {m.group(1): int(m.group(2)) for m in
                           re.finditer(r"int (\w+) = (\d+);", block.group(2))}

found = {}          # (type, name as in the xml) -> True
enums = set()
values_types = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
                "string-array": "array", "array": "array", "integer-array": "array",
                "attr": "attr", "bool": "bool", "integer": "integer", "plurals": "plurals"}
for d in sorted(os.listdir(res)):
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        if kind == "values":
            if f in ("public.xml", "ids.xml"):
                continue
            for el in ET.parse(path).getroot():
                if el.tag == "declare-styleable":
                    for a in el.findall("attr"):
                        found[("attr", a.get("name"))] = True
                        enums.update(e.get("name") for e in a.findall("enum"))
                elif el.tag == "item":
                    found[(el.get("type"), el.get("name"))] = True
                elif el.tag in values_types:
                    found[(values_types[el.tag], el.get("name"))] = True
                    if el.tag == "attr":
                        enums.update(e.get("name") for e in el.findall("enum"))
        else:
            found[(kind, f.split(".")[0])] = True

lines = []
for (kind, name) in sorted(found):
    rid = ids.get(kind, {}).get(name.replace(".", "_"))
    if rid is None:
        print("not in R.java: %s/%s" % (kind, name), file=sys.stderr)
        continue
    lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, rid))
id_names = sorted(n for n in ids.get("id", {}) if n not in enums)
for n in sorted(ids.get("id", {})):
    lines.append('    <public type="id" name="%s" id="0x%08x"/>' % (n, ids["id"][n]))

head = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resources.py from R.java; do not edit by hand. -->\n<resources>\n'
with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write(head + "\n".join(lines) + "\n</resources>\n")
with open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write(head + "\n".join('    <item type="id" name="%s"/>' % n for n in id_names) + "\n</resources>\n")
