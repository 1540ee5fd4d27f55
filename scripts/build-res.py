#!/usr/bin/env python3
"""Build step (exec-maven-plugin, generate-sources): unpacks the AndroidX/Material AARs that Maven copied to
target/aar, adapts their resources for Debian's aapt (v1), generates R.java for the app and every AAR package,
packs the resources and writes Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile

base = sys.argv[1] if len(sys.argv) > 1 else "."
target = sys.argv[2] if len(sys.argv) > 2 else os.path.join(base, "target")
out_dir = os.environ.get("BUILD_OUT", target)
framework = "/usr/share/android-framework-res/framework-res.apk"
work = os.path.join(out_dir, "aar-res")
gen = os.path.join(out_dir, "generated-sources", "r")
shutil.rmtree(work, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
res_dirs, packages = [], []


def adapt_values(text):
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    return text


def adapt(res_src, res_dst, macros):
    for folder in os.listdir(res_src):
        m = re.search(r'-v(\d+)', folder)
        if m and int(m.group(1)) > 29:
            continue
        src, dst = os.path.join(res_src, folder), os.path.join(res_dst, folder)
        os.makedirs(dst, exist_ok=True)
        for name in os.listdir(src):
            data = open(os.path.join(src, name), "rb").read()
            if name.endswith(".xml"):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text = adapt_values(text)
                else:
                    text = re.sub(r'"@id/', '"@+id/', text)
                    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
                data = text.encode("utf-8")
            open(os.path.join(dst, name), "wb").write(data)


for aar in sorted(glob.glob(os.path.join(target, "aar", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    test_only = name.startswith("monitor-")
    classes_out = os.path.join(out_dir, "test-classes" if test_only else "classes")
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for jar in [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
            jar_path = os.path.join(work, name + "-" + os.path.basename(jar))
            os.makedirs(work, exist_ok=True)
            open(jar_path, "wb").write(z.read(jar))
            with zipfile.ZipFile(jar_path) as j:
                for entry in j.namelist():
                    if (entry.endswith(".class") and not entry.startswith("META-INF/")) or entry.endswith(".kotlin_module"):
                        j.extract(entry, classes_out)
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if test_only:
            continue
        res_files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res_files:
            packages.append(package)
            continue
        raw = os.path.join(work, name + "-raw")
        for n in res_files:
            z.extract(n, raw)
    raw_res = os.path.join(raw, "res")
    macros = {}
    for values in glob.glob(os.path.join(raw_res, "values*", "*.xml")):
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(values, encoding="utf-8").read()))
    out = os.path.join(work, name, "res")
    adapt(raw_res, out, macros)
    res_dirs.append(out)
    packages.append(package)

apk = os.path.join(out_dir, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", framework,
       "-S", os.path.join(base, "src/main/res")]
for r in res_dirs:
    cmd += ["-S", r]
assets = os.path.join(base, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["--extra-packages", ":".join(sorted(set(packages))), "-J", gen, "-F", apk]
subprocess.run(cmd, check=True)

config = os.path.join(out_dir, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % os.path.abspath(os.path.join(base, "src/main/AndroidManifest.xml")))
    f.write("android_resource_apk=%s\n" % os.path.abspath(apk))
    f.write("android_merged_assets=%s\n" % os.path.abspath(assets))
    f.write("android_custom_package=com.talviro.pgnviewer\n")
