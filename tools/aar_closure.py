#!/usr/bin/env python3
"""Prints the flat <dependency> list of the pom from a list of roots (G:A:V a line, tools/roots.txt).

Walks the POMs in ~/.m2 (fetching missing ones with one batched `mvn dependency:resolve` per level), keeps the
highest version asked for of each artifact (as Gradle would), and declares every artifact flat: an AAR as
<type>aar</type>, each with a *:* exclusion, so Maven neither walks the AARs' POMs nor asks for a .jar that
does not exist. Used by hand when a root changes: python3 tools/aar_closure.py > target/deps.xml
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.path.expanduser("~/.m2/repository")
NS = re.compile(r"\{.*?\}")


def key(v):
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ""))
        else:
            m = re.match(r"(\d+)(.*)", p)
            if m:
                out.append((2, int(m.group(1)), ""))
                p = m.group(2)
            q = {"alpha": 0, "beta": 0, "rc": 0, "snapshot": 0}.get(re.sub(r"\d", "", p.lower()), 1)
            out.append((q, 0, p))
    return out


def pom_path(g, a, v):
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")


def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not gavs:
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>"
                   "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                   for g, a, v in gavs)
    d = tempfile.mkdtemp()
    with open(os.path.join(d, "pom.xml"), "w") as f:
        f.write(f"<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version>"
                f"<dependencies>{deps}</dependencies></project>")
    r = subprocess.run(["mvn", "-B", "-q", "dependency:resolve"], cwd=d, capture_output=True, text=True)
    if r.returncode:
        for g, a, v in gavs:  # one by one, to tell which one is not served
            if not os.path.exists(pom_path(g, a, v)):
                subprocess.run(["mvn", "-B", "-q", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom", "-Dtransitive=false"],
                               capture_output=True)


def load(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        fetch([(g, a, v)])
    if not os.path.exists(p):
        print(f"<!-- not served: {g}:{a}:{v} -->", file=sys.stderr)
        return None
    root = ET.parse(p).getroot()
    for e in root.iter():
        e.tag = NS.sub("", e.tag)
    return root


def text(e, tag, default=None):
    x = e.find(tag)
    return x.text.strip() if x is not None and x.text else default


def model(g, a, v):
    """(packaging, props, managed, deps) of a POM with its parents merged."""
    root = load(g, a, v)
    if root is None:
        return None
    props, managed, chain = {}, {}, []
    while root is not None:
        chain.append(root)
        par = root.find("parent")
        root = load(text(par, "groupId"), text(par, "artifactId"), text(par, "version")) if par is not None else None
    for r in reversed(chain):
        pr = r.find("properties")
        if pr is not None:
            props.update({c.tag: (c.text or "").strip() for c in pr})
    props.update({"project.version": v, "pom.version": v, "project.groupId": g, "version": v})
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s or "")
    for _ in range(3):
        props = {k: sub(x) for k, x in props.items()}
    for r in reversed(chain):
        dm = r.find("dependencyManagement/dependencies")
        for d in (dm if dm is not None else []):
            dg, da, dv = sub(text(d, "groupId")), sub(text(d, "artifactId")), sub(text(d, "version"))
            if text(d, "scope") == "import":
                m = model(dg, da, dv)
                if m:
                    managed.update(m[2])
            else:
                managed[(dg, da)] = dv
    deps = []
    ds = chain[0].find("dependencies")
    for d in (ds if ds is not None else []):
        if text(d, "scope", "compile") not in ("compile", "runtime") or text(d, "optional") == "true":
            continue
        dg, da = sub(text(d, "groupId")), sub(text(d, "artifactId"))
        dv = sub(text(d, "version")) or managed.get((dg, da))
        if not dv or "$" in dv:
            print(f"<!-- no version for {dg}:{da} in {g}:{a}:{v} -->", file=sys.stderr)
            continue
        dv = dv.strip("[]()").split(",")[0].strip()
        deps.append((dg, da, dv))
    return sub(text(chain[0], "packaging", "jar")), props, managed, deps


def main():
    roots = [l.split("#")[0].strip().split(":") for l in open(sys.argv[1] if len(sys.argv) > 1 else "tools/roots.txt")]
    roots = [r for r in roots if len(r) == 3]
    chosen, walked, pack = {}, set(), {}
    pinned = {(g, a) for g, a, v in roots}
    todo = roots
    while todo:
        fetch([tuple(x) for x in todo])
        nxt = []
        for g, a, v in todo:
            cur = chosen.get((g, a))
            if cur and ((g, a) in pinned and cur != v or key(cur) >= key(v)) and (g, a, cur) in walked:
                continue
            if cur and (g, a) in pinned and cur != v:
                v = cur
            elif cur and key(cur) > key(v):
                v = cur
            chosen[(g, a)] = v
            if (g, a, v) in walked:
                continue
            walked.add((g, a, v))
            m = model(g, a, v)
            if m is None:
                continue
            pack[(g, a)] = m[0]
            nxt.extend(list(d) for d in m[3])
        todo = nxt
    for (g, a), v in sorted(chosen.items()):
        p = pack.get((g, a))
        if p is None:
            continue
        t = "<type>aar</type>" if p == "aar" else ("<type>pom</type>" if p == "pom" else "")
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}"
              "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")


if __name__ == "__main__":
    main()
