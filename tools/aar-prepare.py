#!/usr/bin/env python3
"""Build step (generate-sources): AARs -> class dirs, resources -> aapt, filtered source tree, Robolectric config.

1. Each AAR copied by maven-dependency-plugin to target/aar/{main,test} is unzipped; its classes.jar and libs/*.jar
   are unzipped into target/classes (main) or target/test-classes (test).
2. Each AAR's res/ is rewritten so that Debian's aapt v1 (API 29) accepts it.
3. aapt makes the resource apk target/app-resources.ap_ and the R classes of every library package; the app's own R
   is the given src/main/java/com/dorvenor/chatvideo/R.java (res/values/public.xml pins its ids), so aapt's copy goes.
4. src/main/java and stubs/*/java are linked into target/sources, which kotlinc and javac compile.
5. target/test-classes/com/android/tools/test_config.properties tells Robolectric where the apk and manifest are.
Usage: aar-prepare.py BASEDIR
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
T = os.path.join(base, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.dorvenor.chatvideo"
# Packages of the project whose R classes come from aapt (their code names <package>.R).
OWN_R_PACKAGES = ["com.melvora", "com.galvolia.calls.api"]


def unzip_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith(".class") and not n.startswith("META-INF/versions/"):
                z.extract(n, dest)
            elif not n.endswith("/") and not n.endswith(".class") and not n.startswith("META-INF/"):
                z.extract(n, dest)


def unpack(kind, classes):
    out = []
    for aar in sorted(glob.glob(os.path.join(T, "aar", kind, "*.aar"))):
        d = aar[:-4]
        stamp = os.path.join(d, ".unpacked")
        if not os.path.exists(stamp):
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
            for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
                if os.path.exists(jar):
                    unzip_jar(jar, classes)
            if os.path.isdir(os.path.join(d, "res")):
                rewrite_res(os.path.join(d, "res"))
            open(stamp, "w").close()
        out.append(d)
    return out


FRAMEWORK_ATTRS = None


def framework_attrs():
    global FRAMEWORK_ATTRS
    if FRAMEWORK_ATTRS is None:
        dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        FRAMEWORK_ATTRS = set(re.findall(r"android:attr/(\w+)", dump))
    return FRAMEWORK_ATTRS


def rewrite_res(res):
    for q in os.listdir(res):
        m = re.search(r"-v(\d+)", q)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, q))
    known = framework_attrs()
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()))
    for _ in range(5):
        macros = {k: macros.get(v[7:], v) if v.startswith("@macro/") else v for k, v in macros.items()}
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        s = open(f, encoding="utf-8").read()
        o = s
        folder = os.path.basename(os.path.dirname(f))
        if folder.startswith("values"):
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
            s = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
            s = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)',
                       lambda m: m.group(1) + re.sub(r'<attr (?:format="[^"]*" )?name="android:(\w+)"(?: format="[^"]*")?',
                                                     lambda a: f'<attr name="android:{a.group(1)}"' if a.group(1) in known
                                                     else f'<attr name="android_{a.group(1)}"', m.group(2)) + m.group(3),
                       s, flags=re.S)
            s = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                       lambda m: m.group(0) if m.group(1) in known else "", s)
        else:
            s = re.sub(r'"@id/', '"@+id/', s)
            s = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else "", s)
        s = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], s)
        if s != o:
            open(f, "w", encoding="utf-8").write(s)
    # attributes made local above must be declared once, for all AARs
    extra = os.path.join(T, "aapt-extra-res", "values")
    os.makedirs(extra, exist_ok=True)


def package_of(d):
    m = os.path.join(d, "AndroidManifest.xml")
    if os.path.exists(m):
        p = re.search(r'package="([^"]+)"', open(m, encoding="utf-8").read())
        return p.group(1) if p else None


def aapt(aars):
    res_dirs = [os.path.join(base, "src", "main", "res")] + glob.glob(os.path.join(base, "stubs", "*", "res"))
    res_dirs = [d for d in res_dirs if os.path.isdir(d)] + [os.path.join(d, "res") for d in aars if os.path.isdir(os.path.join(d, "res"))]
    local = set()
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, "values*", "*.xml")):
            local.update(re.findall(r'<attr name="android_(\w+)"', open(f, encoding="utf-8").read()))
    extra = os.path.join(T, "aapt-extra-res")
    os.makedirs(os.path.join(extra, "values"), exist_ok=True)
    with open(os.path.join(extra, "values", "attrs.xml"), "w") as f:
        f.write("<resources>\n" + "".join(f'  <attr name="android_{a}" format="reference|color|dimension|string|integer|float|boolean|enum|flags"/>\n'
                                          for a in sorted(local)) + "</resources>\n")
    packages = sorted({p for p in map(package_of, aars) if p and p != APP_PACKAGE} | set(OWN_R_PACKAGES))
    gen = os.path.join(T, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml")]
    for d in res_dirs + [extra]:
        cmd += ["-S", d]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(T, "app-resources.ap_"),
            "--extra-packages", ":".join(packages)]
    open(os.path.join(T, "aapt-command.txt"), "w").write(" ".join(cmd) + "\n")
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed: see the lines above and target/aapt-command.txt")
    os.remove(os.path.join(gen, *APP_PACKAGE.split("."), "R.java"))


def link_sources():
    dest = os.path.join(T, "sources")
    shutil.rmtree(dest, ignore_errors=True)
    roots = [os.path.join(base, "src", "main", "java")] + sorted(glob.glob(os.path.join(base, "stubs", "*", "java")))
    for root in roots:
        for dp, _, files in os.walk(root):
            for fn in files:
                rel = os.path.relpath(os.path.join(dp, fn), root)
                os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
                os.symlink(os.path.join(dp, fn), os.path.join(dest, rel))


def main():
    aars = unpack("main", os.path.join(T, "classes"))
    unpack("test", os.path.join(T, "test-classes"))
    aapt(aars)
    link_sources()
    cfg = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={T}/app-resources.ap_\n"
                f"android_merged_manifest={base}/src/main/AndroidManifest.xml\n"
                f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
