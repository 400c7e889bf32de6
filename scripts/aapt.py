#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path, and
makes R and the resource APK with Debian's aapt v1 (run by Maven in generate-sources).

aapt v1 refuses a few things in these AARs, so each library's res/ is copied with them rewritten:
folders for API > 29 dropped, <id> written as <item type="id">, percent dimens as fractions,
formats dropped from android: attrs in styleables, the library's @+id names declared up front,
and inline <aapt:attr> children moved to files of their own.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile
import xml.etree.ElementTree as ET

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "http://schemas.android.com/apk/res/android"
AAPT = "http://schemas.android.com/aapt"
for prefix, uri in (("android", ANDROID), ("aapt", AAPT), ("app", "http://schemas.android.com/apk/res-auto"),
                    ("tools", "http://schemas.android.com/tools")):
    ET.register_namespace(prefix, uri)


def fix_values(text):
    text = re.sub(r"<id\s+name=(\"[^\"]*\")\s*/>", r'<item type="id" name=\1/>', text)
    text = re.sub(r"<dimen\s+name=(\"[^\"]*\")>([^<]*%)</dimen>",
                  r'<item name=\1 type="dimen" format="fraction">\2</item>', text)
    return re.sub(r"<attr\b[^>]*name=\"android:[^>]*>",
                  lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), text)


def move_inline_attrs(path, kind):
    """Moves each <aapt:attr name="android:x"> child to a sibling file and points x at it."""
    tree = ET.parse(path)
    base = os.path.splitext(os.path.basename(path))[0]
    count = 0
    for parent in tree.iter():
        for inline in [c for c in parent if c.tag == "{%s}attr" % AAPT]:
            count += 1
            name = "%s_inline_%d" % (base, count)
            ET.ElementTree(inline[0]).write(os.path.join(os.path.dirname(path), name + ".xml"),
                                           encoding="utf-8", xml_declaration=True)
            prefix, attr = inline.get("name").split(":")
            key = "{%s}%s" % (ANDROID, attr) if prefix == "android" else attr
            parent.set(key, "@%s/%s" % (kind, name))
            parent.remove(inline)
    tree.write(path, encoding="utf-8", xml_declaration=True)


def copy_res(src, dest):
    ids, declared = set(), set()
    for folder in os.listdir(src):
        version = re.search(r"-v(\d+)", folder)
        if version and int(version.group(1)) > 29:
            continue
        shutil.copytree(os.path.join(src, folder), os.path.join(dest, folder))
        for path in glob.glob(os.path.join(dest, folder, "*.xml")):
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if folder.startswith("values"):
                text = fix_values(text)
                for tag in re.findall(r"<item\b[^>]*\btype=\"id\"[^>]*>", text):
                    declared.add(re.search(r"name=\"([^\"]+)\"", tag).group(1))
            ids.update(re.findall(r"@\+id/([A-Za-z0-9_]+)", text))
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)
            if "aapt:attr" in text:
                move_inline_attrs(path, folder.split("-")[0])
    ids -= declared
    if ids:
        os.makedirs(os.path.join(dest, "values"), exist_ok=True)
        with open(os.path.join(dest, "values", "aar_ids.xml"), "w") as f:
            f.write("<resources>\n%s</resources>\n" % "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))


def main():
    unpacked = os.path.join(TARGET, "aar")
    shutil.rmtree(unpacked, ignore_errors=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(unpacked, name)
        zipfile.ZipFile(aar).extractall(out)
        # Robolectric's own test AARs go to the test classes, the app's libraries to its classes.
        classes = os.path.join(TARGET, "test-classes" if name.startswith("androidx.test") else "classes")
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                zipfile.ZipFile(jar).extractall(classes)
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r"package=\"([^\"]+)\"", f.read()).group(1))
        if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
            copy_res(os.path.join(out, "res"), os.path.join(out, "res-aapt"))
            res_dirs.append(os.path.join(out, "res-aapt"))
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for res in res_dirs:
        command += ["-S", res]
    command += ["-A", "src/main/assets", "-I", FRAMEWORK, "-J", gen,
                "--extra-packages", ":".join(sorted(set(packages))), "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(command, check=True)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.storymaker\n"
                % (os.path.abspath("src/main/AndroidManifest.xml"), os.path.abspath(os.path.join(TARGET, "resources.ap_"))))


if __name__ == "__main__":
    main()
