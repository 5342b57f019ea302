"""Debian's aapt (aapt1) insists that attr is the package's first type (0x7f01....), while the
code's literal resource ids have anim at type 01 and attr at type 04, as newer tools lay them out.
So the build pins anim at 04 and attr at 01 for aapt, and this swaps the two type ids back
everywhere afterwards.

  swap_types.py res SRC_RES OUT_RES   copy the app's res, swapping 0x7f01/0x7f04 in <public> ids
  swap_types.py apk APK               swap the two types in resources.arsc and every binary XML
  swap_types.py java R.java...        swap them in the generated R classes
"""
import re, shutil, struct, sys, zipfile, pathlib

A, B = 0x01, 0x04


def swap_id(v):
    if v >> 24 == 0x7f:
        t = (v >> 16) & 0xff
        if t == A:
            return (v & 0xff00ffff) | (B << 16)
        if t == B:
            return (v & 0xff00ffff) | (A << 16)
    return v


def swap_text(text):
    return re.sub(r"0x7f0([14])([0-9a-fA-F]{4})",
                  lambda m: "0x7f0%s%s" % ("4" if m.group(1) == "1" else "1", m.group(2)), text)


REF_TYPES = (0x01, 0x02, 0x07, 0x08)


def fix_value(buf, off):
    # Res_value: size(2) res0(1) dataType(1) data(4)
    if buf[off + 3] in REF_TYPES:
        (d,) = struct.unpack_from("<I", buf, off + 4)
        struct.pack_into("<I", buf, off + 4, swap_id(d))


def parse_pool(buf, off):
    hsize, size = struct.unpack_from("<HI", buf, off + 2)
    count, styles, flags, sstart, _ = struct.unpack_from("<IIIII", buf, off + 8)
    utf8 = flags & 0x100
    offs = struct.unpack_from("<%dI" % count, buf, off + hsize)
    out = []
    for o in offs:
        p = off + sstart + o
        if utf8:
            n = buf[p]; p += 2 if n & 0x80 else 1
            n = buf[p]
            if n & 0x80:
                n = ((n & 0x7f) << 8) | buf[p + 1]; p += 2
            else:
                p += 1
            out.append(bytes(buf[p:p + n]).decode("utf-8"))
        else:
            (n,) = struct.unpack_from("<H", buf, p); p += 2
            if n & 0x8000:
                (lo,) = struct.unpack_from("<H", buf, p); n = ((n & 0x7fff) << 16) | lo; p += 2
            out.append(bytes(buf[p:p + 2 * n]).decode("utf-16-le"))
    return out, utf8, size


def build_pool(strings, utf8):
    data = bytearray(); offs = []
    for s in strings:
        offs.append(len(data))
        if utf8:
            b = s.encode("utf-8"); data += bytes([len(s), len(b)]) + b + b"\0"
        else:
            b = s.encode("utf-16-le"); data += struct.pack("<H", len(s)) + b + b"\0\0"
    while len(data) % 4:
        data += b"\0"
    hsize = 28
    sstart = hsize + 4 * len(strings)
    size = sstart + len(data)
    head = struct.pack("<HHIIIIII", 0x0001, hsize, size, len(strings), 0, 0x100 if utf8 else 0, sstart, 0)
    return head + struct.pack("<%dI" % len(strings), *offs) + data


def fix_arsc(data):
    buf = bytearray(data)
    hsize, = struct.unpack_from("<H", buf, 2)
    off = hsize
    out = bytearray(buf[:hsize])
    while off < len(buf):
        ctype, chs, csize = struct.unpack_from("<HHI", buf, off)
        chunk = buf[off:off + csize]
        if ctype == 0x0200:
            chunk = fix_package(chunk)
        out += chunk
        off += csize
    struct.pack_into("<I", out, 4, len(out))
    return bytes(out)


def fix_package(pkg):
    pkg = bytearray(pkg)
    hs, = struct.unpack_from("<H", pkg, 2)
    pid, = struct.unpack_from("<I", pkg, 8)
    type_off, = struct.unpack_from("<I", pkg, 8 + 4 + 256)
    if pid != 0x7f:
        return pkg
    # type names: swap positions A-1 and B-1, rebuild the pool (its length changes)
    names, utf8, psize = parse_pool(pkg, type_off)
    names[A - 1], names[B - 1] = names[B - 1], names[A - 1]
    newpool = build_pool(names, utf8)
    delta = len(newpool) - psize
    pkg = pkg[:type_off] + newpool + pkg[type_off + psize:]
    key_off, = struct.unpack_from("<I", pkg, 8 + 4 + 256 + 8)
    if key_off > type_off:
        struct.pack_into("<I", pkg, 8 + 4 + 256 + 8, key_off + delta)
    off = hs
    while off < len(pkg):
        ctype, chs, csize = struct.unpack_from("<HHI", pkg, off)
        if ctype in (0x0201, 0x0202):
            t = pkg[off + 8]
            if t in (A, B):
                pkg[off + 8] = B if t == A else A
        if ctype == 0x0201:
            count, estart = struct.unpack_from("<II", pkg, off + 12)
            offsets = struct.unpack_from("<%dI" % count, pkg, off + chs)
            for eo in offsets:
                if eo == 0xffffffff:
                    continue
                e = off + estart + eo
                esize, eflags = struct.unpack_from("<HH", pkg, e)
                if eflags & 0x0001:
                    parent, n = struct.unpack_from("<II", pkg, e + 8)
                    struct.pack_into("<I", pkg, e + 8, swap_id(parent))
                    m = e + esize
                    for _ in range(n):
                        name, = struct.unpack_from("<I", pkg, m)
                        struct.pack_into("<I", pkg, m, swap_id(name))
                        fix_value(pkg, m + 4)
                        m += 12
                else:
                    fix_value(pkg, e + esize)
        off += csize
    struct.pack_into("<I", pkg, 4, len(pkg))
    return pkg


def fix_xml(data):
    buf = bytearray(data)
    hs, = struct.unpack_from("<H", buf, 2)
    off = hs
    while off < len(buf):
        ctype, chs, csize = struct.unpack_from("<HHI", buf, off)
        if ctype == 0x0180:
            for p in range(off + chs, off + csize, 4):
                v, = struct.unpack_from("<I", buf, p)
                struct.pack_into("<I", buf, p, swap_id(v))
        elif ctype == 0x0102:
            ext = off + chs
            astart, asize, acount = struct.unpack_from("<HHH", buf, ext + 8)
            for i in range(acount):
                fix_value(buf, ext + astart + i * asize + 12)
        off += csize
    return bytes(buf)


def fix_apk(path):
    src = zipfile.ZipFile(path)
    items = [(i, src.read(i.filename)) for i in src.infolist()]
    src.close()
    with zipfile.ZipFile(path, "w") as out:
        for info, data in items:
            if info.filename == "resources.arsc":
                data = fix_arsc(data)
            elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                data = fix_xml(data)
            out.writestr(info, data)


if __name__ == "__main__":
    cmd = sys.argv[1]
    if cmd == "res":
        src, dst = pathlib.Path(sys.argv[2]), pathlib.Path(sys.argv[3])
        shutil.rmtree(dst, ignore_errors=True)
        shutil.copytree(src, dst)
        for f in dst.glob("values*/*.xml"):
            t = f.read_text(encoding="utf-8")
            if "<public" in t:
                f.write_text(re.sub(r'(<public\b[^>]*id=")(0x7f0[14][0-9a-fA-F]{4})',
                                    lambda m: m.group(1) + swap_text(m.group(2)), t), encoding="utf-8")
    elif cmd == "apk":
        fix_apk(sys.argv[2])
    elif cmd == "java":
        for f in sys.argv[2:]:
            p = pathlib.Path(f)
            p.write_text(swap_text(p.read_text(encoding="utf-8")), encoding="utf-8")
