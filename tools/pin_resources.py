#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml so that aapt gives every resource under
src/main/res the id that the given R.java holds for it (R.java stays the app's R class)."""
import os, re, glob
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
r_java = open(os.path.join(root, 'src/main/java/com/dornetia/zgxh/R.java'), encoding='utf-8').read()
ids = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    if block.group(1) == 'styleable':
        continue
    for name, val in re.findall(r'int (\w+)=(0x[0-9a-f]+);', block.group(2)):
        ids[(block.group(1), name)] = val
defined = set()
for d in os.listdir(res):
    kind = d.split('-')[0]
    if kind == 'values':
        for f in glob.glob(os.path.join(res, d, '*.xml')):
            if f.endswith(('public.xml', 'ids.xml')):
                continue
            text = open(f, encoding='utf-8').read()
            for tag, name in re.findall(r'<(string|color|dimen|style|attr|string-array|array|integer|bool|item type="\w+")\s+name="([^"]+)"', text):
                t = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                if t.startswith('item'):
                    t = re.search(r'type="(\w+)"', t).group(1)
                defined.add((t, name.replace('.', '_')))
    else:
        for f in os.listdir(os.path.join(res, d)):
            defined.add((kind, f.split('.')[0]))
        for f in glob.glob(os.path.join(res, d, '*.xml')):
            for name in re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()):
                defined.add(('id', name))
open_all = "".join(open(f, encoding="utf-8").read() for f in glob.glob(os.path.join(res, "values*/*.xml")) if not f.endswith(("public.xml", "ids.xml")))
with open(os.path.join(res, 'values/ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(k for k in ids if k[0] == 'id'):
        out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')
with open(os.path.join(res, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(ids, key=lambda k: ids[k]):
        if t == 'id' or (t, n) in defined:
            real = n
            if t == 'style':
                m = re.search(r'<style\s+name="(%s)"' % n.replace('_', '[._]'), open_all)
                real = m.group(1) if m else n
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, real, ids[(t, n)]))
    out.write('</resources>\n')
