#!/usr/bin/env python3
"""The build's Android step, run by Maven in generate-sources:  android-res.py BASEDIR FRAMEWORK_RES ANDROID_ALL
1. puts the classes of every AAR (classes.jar, libs/*.jar) into target/classes (test AARs: target/test-classes);
2. prepares copies of the libraries' res/ for Debian's aapt v1 (API 29 framework-res);
3. runs aapt: R.java for com.bralenia.run, android.fix and each library package with an R, and app.ap_;
4. puts android:lStar (missing in API 29) back into the styleables that declare it;
5. writes com/android/tools/test_config.properties for Robolectric.
It does nothing when its inputs did not change."""
import glob, hashlib, io, os, re, shutil, subprocess, sys, zipfile

base, framework_res, android_all = sys.argv[1:4]
target = os.path.join(base, 'target')
work = os.path.join(target, 'android')
gen = os.path.join(target, 'generated-sources', 'r')
classes, test_classes = os.path.join(target, 'classes'), os.path.join(target, 'test-classes')
manifest, app_res = os.path.join(base, 'src/main/AndroidManifest.xml'), os.path.join(base, 'src/main/res')
assets = os.path.join(base, 'src/main/assets')


def aars(name):
    text = open(os.path.join(work, name)).read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith('.aar')]


main_aars, test_aars = aars('main-aars.txt'), aars('test-aars.txt')

stamp = hashlib.sha256()
for path in [__file__, manifest] + sorted(glob.glob(app_res + '/**/*', recursive=True)):
    if os.path.isfile(path):
        stamp.update(path.encode() + open(path, 'rb').read())
stamp.update('\n'.join(main_aars + test_aars + sys.argv[1:]).encode())
stamp = stamp.hexdigest()
stamp_file = os.path.join(work, 'stamp')
if (os.path.exists(stamp_file) and open(stamp_file).read() == stamp and os.path.isdir(gen)
        and os.path.exists(os.path.join(classes, 'androidx/core/app/NotificationCompat.class'))):
    print('android-res: up to date')
    sys.exit(0)

# 1. classes of the AARs
listed = os.path.join(work, 'extracted.txt')
if os.path.exists(listed):
    for path in open(listed).read().splitlines():
        if os.path.isfile(path):
            os.remove(path)
written = []


def extract_jar(data, into):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name == 'META-INF/MANIFEST.MF' or re.match(r'META-INF/.*\.(SF|RSA|DSA)$', name):
                continue
            out = os.path.join(into, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(entry))
            written.append(out)


for aar_list, into in ((main_aars, classes), (test_aars, test_classes)):
    for aar in aar_list:
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', name):
                    extract_jar(z.read(name), into)
os.makedirs(work, exist_ok=True)
open(listed, 'w').write('\n'.join(written))

# 2. library res/ prepared for aapt v1
framework_attrs = set(re.findall(r'android:attr/([A-Za-z0-9_]+)', subprocess.run(
    ['aapt', 'd', 'resources', framework_res], capture_output=True, text=True).stdout))
res_root = os.path.join(work, 'res')
shutil.rmtree(res_root, ignore_errors=True)
res_dirs, packages, dropped = [], [], {}
for n, aar in enumerate(main_aars):
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if 'R.txt' in names and z.read('R.txt').strip():
            package = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
            if package not in packages:
                packages.append(package)
        files = {name: z.read(name) for name in names if name.startswith('res/') and not name.endswith('/')}
    if not files:
        continue
    macros = {}
    for data in files.values():
        for m in re.finditer(rb'<macro name="([^"]+)">([^<]*)</macro>', data):
            macros[m.group(1)] = m.group(2).strip()
    out_dir = os.path.join(res_root, '%02d-%s' % (n, os.path.basename(aar)[:-4]))
    for name, data in files.items():
        folder = name.split('/')[1]
        v = re.search(r'-v(\d+)(?:$|-)', folder)
        if v and int(v.group(1)) > 30:
            continue
        if name.endswith('.xml'):
            data = re.sub(rb'\s*<macro name="[^"]+">[^<]*</macro>', b'', data)
            data = re.sub(rb'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), data)
            data = re.sub(rb'(<attr[^>]*name="android:[^"]+")\s+format="[^"]*"', rb'\1', data)
            data = re.sub(rb'(<attr[^>]*)format="[^"]*"(\s+name="android:[^"]+")', rb'\1\2', data)
            data = re.sub(rb'<dimen name="([^"]+)">([0-9.]+%)</dimen>', rb'<item name="\1" type="dimen">\2</item>', data)
            data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item name="\1" type="id"/>', data)
            if folder.startswith('layout'):
                data = data.replace(b'"@id/', b'"@+id/')
            for block in re.finditer(rb'<declare-styleable name="([^"]+)">(.*?)</declare-styleable>', data, re.S):
                for attr in re.finditer(rb'\s*<attr name="android:([A-Za-z0-9_]+)"\s*/>', block.group(2)):
                    if attr.group(1).decode() not in framework_attrs:
                        dropped.setdefault(block.group(1).decode(), set()).add(attr.group(1).decode())
            for styleable, attrs in dropped.items():
                for attr in attrs:
                    data = re.sub(rb'(<declare-styleable name="' + styleable.encode() + rb'">.*?)\s*<attr name="android:'
                                  + attr.encode() + rb'"\s*/>', rb'\1', data, flags=re.S)
        out = os.path.join(out_dir, name[4:])
        os.makedirs(os.path.dirname(out), exist_ok=True)
        open(out, 'wb').write(data)
    res_dirs.append(out_dir)

# 3. aapt
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
ap = os.path.join(work, 'app.ap_')
extra = ['android.fix'] + [p for p in packages if p != 'com.bralenia.run']
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework_res, '-S', app_res]
for d in res_dirs:
    cmd += ['-S', d]
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['-F', ap, '-J', gen, '--extra-packages', ':'.join(extra)]
result = subprocess.run(cmd, capture_output=True, text=True)
if result.returncode != 0:
    sys.stderr.write(result.stdout + result.stderr)
    sys.exit('android-res: aapt failed')

# 4. the dropped android attrs get their ids (from android-all's android.R$attr) back into the styleables
if dropped:
    javap = subprocess.run(['javap', '-constants', '-cp', android_all, 'android.R$attr'], capture_output=True, text=True).stdout
    ids = {m.group(1): int(m.group(2)) for m in re.finditer(r'int (\w+) = (-?\d+);', javap)}
    for r_java in glob.glob(gen + '/**/R.java', recursive=True):
        src = open(r_java).read()
        for styleable, attrs in dropped.items():
            m = re.search(r'(public static final int\[\] ' + styleable + r'\s*=\s*\{)([^}]*)(\};)', src)
            if not m:
                continue
            old = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
            new = sorted(old + [ids[attr] for attr in attrs])
            fields = r'public static final int ' + styleable + r'_(\w+)\s*=\s*(\d+);'
            body = re.sub(fields, lambda f: 'public static final int %s_%s = %d;' % (styleable, f.group(1), new.index(old[int(f.group(2))])),
                          src[m.end():])
            added = ''.join('public static final int %s_android_%s = %d;\n        ' % (styleable, attr, new.index(ids[attr]))
                            for attr in sorted(attrs))
            src = (src[:m.start()] + added + m.group(1) + '\n            ' + ', '.join('0x%08x' % v for v in new)
                   + '\n        ' + m.group(3) + body)
        open(r_java, 'w').write(src)

# 5. Robolectric's view of the resources
config_dir = os.path.join(test_classes, 'com/android/tools')
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.bralenia.run\n'
            % (ap, manifest, assets))
open(stamp_file, 'w').write(stamp)
print('android-res: %d AARs, %d res folders, R for %d packages' % (len(main_aars), len(res_dirs), len(extra) + 1))
