#!/usr/bin/env python3
"""Pins resource ids and declares the ids the code needs (run from anywhere; safe to re-run).

The first commit's R.java, R.2.java and R.3.java are pieces of an old generated R. Every resource
that src/main/res defines and those files name keeps the value given there: this script writes
  src/main/res/values/public.xml  <public type= name= id=/> for each such resource;
  src/main/res/values/ids.xml     <item type="id"/> for each pinned id (aapt wants a pinned id
                                  declared in a values file; an @+id in a layout is not enough),
                                  and for each R.id that the first commit's Java names and that
                                  nothing in res/ defines yet.
Files are rewritten only when their content changes.
"""
import os
import re
import subprocess
import sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
PKG_DIR = 'src/main/java/com/pelredor/tripigator'
R_FILES = ['R.java', 'R.2.java', 'R.3.java']
OWN = {os.path.join(RES, 'values', 'public.xml'), os.path.join(RES, 'values', 'ids.xml')}
# values elements -> resource type; <item> takes its type attribute
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool',
              'integer': 'integer', 'fraction': 'fraction', 'drawable': 'drawable', 'style': 'style',
              'plurals': 'plurals', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'attr': 'attr'}


def fail(msg):
    sys.stderr.write('pin-resources: ' + msg + '\n')
    sys.exit(1)


def read_old_r():
    """(type, name) -> id from the three R pieces; checks their type ids agree."""
    pinned, type_ids, problems = {}, {}, []
    for f in R_FILES:
        cur = None
        for line in open(os.path.join(ROOT, PKG_DIR, f), encoding='utf-8'):
            m = re.search(r'\bclass\s+(\w+)', line)
            if m and m.group(1) != 'R':
                cur = m.group(1)
            for name, val in re.findall(r'\bint\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)', line):
                val = int(val, 16)
                old = pinned.get((cur, name))
                if old is not None and old != val:
                    problems.append('%s/%s has two values (0x%08x, 0x%08x)' % (cur, name, old, val))
                    continue
                pinned[(cur, name)] = val
                type_ids.setdefault(cur, set()).add((val >> 16) & 0xff)
    owner = {}
    for t, ids in sorted(type_ids.items()):
        if len(ids) > 1:
            problems.append('type %s uses several type ids: %s' % (t, sorted(ids)))
        for i in ids:
            if i in owner:
                problems.append('types %s and %s collide in type id 0x%02x' % (owner[i], t, i))
            owner[i] = t
    by_value = {}
    for (t, n), v in pinned.items():
        by_value.setdefault(v, []).append('%s/%s' % (t, n))
    problems += ['0x%08x is given to %s' % (v, ', '.join(sorted(ns))) for v, ns in by_value.items() if len(ns) > 1]
    return pinned, problems


def scan_res():
    """Returns (defined: set of (type, name) from res/ without public.xml/ids.xml,
    values_ids: ids declared in other values files or by attr enum/flag values)."""
    defined, values_ids = set(), set()
    for d in sorted(os.listdir(RES)):
        path = os.path.join(RES, d)
        if not os.path.isdir(path):
            continue
        base = d.split('-')[0]
        for f in sorted(os.listdir(path)):
            full = os.path.join(path, f)
            if full in OWN or f.startswith('.'):
                continue
            if base == 'values':
                if f.endswith('.xml'):
                    scan_values(full, defined, values_ids)
                continue
            defined.add((base, f.split('.')[0]))
            if f.endswith('.xml'):
                text = open(full, encoding='utf-8').read()
                for n in re.findall(r'@\+id/([\w.]+)', text):
                    defined.add(('id', n))
    return defined, values_ids


def scan_values(full, defined, values_ids):
    try:
        root = ET.parse(full).getroot()
    except ET.ParseError as e:
        fail('cannot parse %s: %s' % (os.path.relpath(full, ROOT), e))

    def attr_def(el, in_styleable):
        name = el.get('name', '')
        if not name or ':' in name:
            return
        kids = [k for k in el if k.tag in ('enum', 'flag')]
        if in_styleable and el.get('format') is None and not kids:
            return  # a reference inside a styleable, not a definition
        defined.add(('attr', name))
        for k in kids:
            if k.get('name'):
                defined.add(('id', k.get('name')))
                values_ids.add(k.get('name'))

    for el in root:
        name = el.get('name')
        if el.tag == 'declare-styleable':
            for a in el:
                if a.tag == 'attr':
                    attr_def(a, True)
        elif el.tag == 'attr':
            attr_def(el, False)
        elif name and (el.tag == 'item' or el.tag in VALUE_TAGS):
            t = el.get('type') if el.tag == 'item' else VALUE_TAGS[el.tag]
            if t:
                defined.add((t, name))
                if t == 'id':
                    values_ids.add(name)


def java_ids():
    """R.id names in the first commit's Java sources (working-tree text), R pieces excluded."""
    def git(*args):
        return subprocess.run(['git', '-C', ROOT] + list(args), check=True,
                              capture_output=True, text=True).stdout
    first = git('rev-list', '--max-parents=0', 'HEAD').split()[-1]
    names = set()
    for p in git('ls-tree', '-r', '--name-only', first, 'src/main/java').split('\n'):
        if not p.endswith('.java') or os.path.basename(p) in R_FILES:
            continue
        full = os.path.join(ROOT, p)
        text = open(full, encoding='utf-8').read() if os.path.exists(full) else git('show', first + ':' + p)
        names.update(re.findall(r'(?<![\w.])R\.id\.(\w+)', text))
    return names


def write(path, lines):
    text = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build/pin-resources.py; do not edit. -->\n' \
        '<resources>\n' + ''.join('    %s\n' % l for l in lines) + '</resources>\n'
    old = open(path, encoding='utf-8').read() if os.path.exists(path) else None
    if old != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)
    return old != text


def main():
    pinned, problems = read_old_r()
    for p in problems:
        sys.stderr.write('pin-resources: warning: %s\n' % p)
    defined, values_ids = scan_res()
    pins = sorted((v, t, n) for (t, n), v in pinned.items() if (t, n) in defined)
    public = ['<public type="%s" name="%s" id="0x%08x"/>' % (t, n, v) for v, t, n in pins]
    pinned_ids = {n for v, t, n in pins if t == 'id'}
    missing = {n for n in java_ids() if ('id', n) not in defined}
    ids = sorted((pinned_ids - values_ids) | missing)
    ch1 = write(os.path.join(RES, 'values', 'public.xml'), public)
    ch2 = write(os.path.join(RES, 'values', 'ids.xml'), ['<item type="id" name="%s"/>' % n for n in ids])
    counts = {}
    for v, t, n in pins:
        counts[t] = counts.get(t, 0) + 1
    print('pinned %d (%s); ids.xml %d (%d pinned, %d named by the code and not yet defined)%s' % (
        len(pins), ', '.join('%s %d' % kv for kv in sorted(counts.items())), len(ids),
        len(pinned_ids - values_ids), len(missing), '' if ch1 or ch2 else '; unchanged'))


if __name__ == '__main__':
    main()
