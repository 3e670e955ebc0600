#!/usr/bin/env python3
"""Packages src/main's manifest, res and assets into target/resources.ap_ with Debian's aapt.

The committed R classes stay the app's R: a public.xml generated from company_18835/R.java pins every
resource that res/ defines (and every id) to its committed value. Then writes
com/android/tools/test_config.properties for Robolectric into target/test-classes.
"""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
main = os.path.join(root, 'src', 'main')
target = os.path.join(root, 'target')
res = os.path.join(main, 'res')
gen = os.path.join(target, 'generated-res')
framework = sys.argv[1] if len(sys.argv) > 1 else '/usr/share/android-framework-res/framework-res.apk'


def committed_ids():
    ids, kind = {}, None
    for line in open(os.path.join(main, 'java', 'com', 'valvozo', 'company_18835', 'R.java'), encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(\d+);', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def defined_resources():
    found = set()
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if kind != 'values':
                found.add((kind, name.split('.')[0]))
                continue
            text = open(path, encoding='utf-8').read()
            for tag, typ, item in re.findall(r'<(\w+)(?:\s+type="(\w+)")?\s+name="([\w.]+)"', text):
                if tag == 'item' and typ:
                    found.add((typ, item))
                elif tag == 'declare-styleable':
                    continue
                elif tag in ('string', 'color', 'dimen', 'style', 'integer', 'attr', 'array', 'string-array', 'integer-array', 'bool'):
                    found.add(({'string-array': 'array', 'integer-array': 'array'}.get(tag, tag), item.replace('.', '_')))
    return found


def main_():
    ids = committed_ids()
    defined = defined_resources()
    os.makedirs(os.path.join(gen, 'values'), exist_ok=True)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        if kind == 'id':
            lines.append('  <item type="id" name="%s"/>' % name)
        if kind == 'id' or (kind, name) in defined:
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    lines.append('</resources>')
    with open(os.path.join(gen, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')
    apk = os.path.join(target, 'resources.ap_')
    assets = os.path.join(main, 'assets')
    os.makedirs(assets, exist_ok=True)
    subprocess.run(['aapt', 'package', '-f', '--auto-add-overlay', '-M', os.path.join(main, 'AndroidManifest.xml'),
                    '-S', res, '-S', gen, '-A', assets, '-I', framework, '-F', apk], check=True)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=com.valvozo.company_18835\n'
                % (apk, os.path.join(main, 'AndroidManifest.xml'), assets))


main_()
