#!/usr/bin/env python3
"""Resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks each AAR that pom.xml lists (in its order: a library before those it depends on), puts
its classes on target/classes, rewrites a copy of its res/ into the syntax that Debian's aapt
(Android 10's aapt1) reads, compiles src/main/res with them against Debian's framework-res.apk,
and writes the R classes (the app's, com.brimetor.ecosystem's and one per library package, with
only that library's names) plus the file through which Robolectric finds the compiled resources.

usage: resources.py <local maven repository>
"""
import os, re, shutil, subprocess, sys, xml.etree.ElementTree as ET, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
repo = sys.argv[1]
target = os.path.join(base, 'target')
APP = 'com.fendaro.SelfRap'
ALSO = ['com.brimetor.ecosystem']  # packages whose code imports the app's R under their own name
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def aars():
    ns = {'m': 'http://maven.apache.org/POM/4.0.0'}
    for d in ET.parse(os.path.join(base, 'pom.xml')).getroot().iter('{%s}dependency' % ns['m']):
        if d.findtext('m:type', namespaces=ns) == 'aar':
            g, a, v = (d.findtext('m:' + k, namespaces=ns) for k in ('groupId', 'artifactId', 'version'))
            test = d.findtext('m:scope', namespaces=ns) == 'test'
            yield a, os.path.join(repo, *g.split('.'), a, v, '%s-%s.aar' % (a, v)), test


def unpack_classes(jar, out):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith('/') or n.endswith('module-info.class') or n.startswith('META-INF/versions'):
                continue
            if n.endswith(('.class', '.kotlin_module')) or not n.startswith('META-INF/'):
                z.extract(n, out)


ID_REF = re.compile(r'@id/([A-Za-z0-9_.]+)')


def rewrite(src, dst):
    """Copies a library's res/ with aapt2-only syntax turned into aapt1's."""
    used = set()
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            out = os.path.join(dst, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copy(os.path.join(root, f), out)
                continue
            text = open(os.path.join(root, f), encoding='utf-8').read()
            used.update(ID_REF.findall(text))
            if os.path.basename(root).startswith('values'):
                text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s+(?:format="[^"]*"\s+)?(name="android:[^"]+")(?:\s+format="[^"]*")?',
                              r'<attr \1', text)
            open(out, 'w', encoding='utf-8').write(text)
    if used:
        os.makedirs(os.path.join(dst, 'values'), exist_ok=True)
        with open(os.path.join(dst, 'values', 'zz_declared_ids.xml'), 'w') as fh:
            fh.write('<resources>\n%s</resources>\n' % ''.join(
                '  <item type="id" name="%s"/>\n' % i for i in sorted(used)))


def read_symbols(path):
    """R.txt rows as {(type, name): (java type, value)} in file order."""
    rows = {}
    if os.path.exists(path):
        for line in open(path):
            parts = line.strip().split(' ', 3)
            if len(parts) == 4:
                rows[(parts[1], parts[2])] = (parts[0], parts[3])
    return rows


def write_r(package, rows, final):
    classes = {}
    for (kind, name), (jtype, value) in rows.items():
        classes.setdefault(kind, []).append('        public static %s%s %s = %s;\n' % (
            'final ' if final else '', jtype, name, value))
    d = os.path.join(target, 'generated-sources', 'r', *package.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as fh:
        fh.write('package %s;\n\npublic final class R {\n' % package)
        for kind, fields in classes.items():
            fh.write('    public static final class %s {\n%s    }\n' % (kind, ''.join(fields)))
        fh.write('}\n')


def main():
    work = os.path.join(target, 'aar')
    classes = os.path.join(target, 'classes')
    own_r = {os.path.relpath(r, os.path.join(base, 'src/main/java')).replace(os.sep, '.')
             for r, _, fs in os.walk(os.path.join(base, 'src/main/java')) if 'R.java' in fs}
    libs = []
    for name, aar, test in aars():
        d = os.path.join(work, name)
        if test:  # test libraries: classes only, for the test classpath
            if not os.path.isdir(d):
                with zipfile.ZipFile(aar) as z:
                    z.extractall(d)
                unpack_classes(os.path.join(d, 'classes.jar'), os.path.join(target, 'test-classes'))
            continue
        if not os.path.isdir(d):
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
            jars = [os.path.join(d, 'classes.jar')]
            if os.path.isdir(os.path.join(d, 'libs')):
                jars += [os.path.join(d, 'libs', j) for j in sorted(os.listdir(os.path.join(d, 'libs')))]
            for jar in jars:
                if jar.endswith('.jar') and os.path.exists(jar):
                    unpack_classes(jar, classes)
            if os.path.isdir(os.path.join(d, 'res')):
                rewrite(os.path.join(d, 'res'), os.path.join(d, 'res-aapt'))
        package = ET.parse(os.path.join(d, 'AndroidManifest.xml')).getroot().get('package')
        libs.append((d, package))

    gen = os.path.join(target, 'aapt')
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', '21', '--target-sdk-version', '34',
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-S', os.path.join(base, 'src/main/res')]
    for d, _ in libs:
        if os.path.isdir(os.path.join(d, 'res-aapt')):
            cmd += ['-S', os.path.join(d, 'res-aapt')]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--output-text-symbols', gen,
            '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(cmd, check=True)

    final = read_symbols(os.path.join(gen, 'R.txt'))
    write_r(APP, final, True)
    for package in ALSO:
        write_r(package, final, True)
    done = {APP, *ALSO, *own_r}
    for d, package in libs:
        names = read_symbols(os.path.join(d, 'R.txt'))
        if package in done or not names:
            continue
        done.add(package)
        write_r(package, {k: final[k] for k in names if k in final}, False)

    config = os.path.join(target, 'generated-test-resources', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as fh:
        fh.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        fh.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
        fh.write('android_merged_assets=%s\n' % assets)
        fh.write('android_custom_package=%s\n' % APP)


main()
