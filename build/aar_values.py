"""Rewrites an AAR's resources, written for aapt2, into what Debian's aapt (aapt1) reads:
<id name="x"/> becomes <item type="id" name="x"/>, a format on a framework attribute (which aapt1
takes as its redefinition) is dropped, and layouts' forward references @id/x become @+id/x."""
import pathlib, re, sys

root = pathlib.Path(sys.argv[1])
for f in root.glob("values*/*.xml"):
    text = f.read_text(encoding="utf-8")
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', text)
    f.write_text(text, encoding="utf-8")
for f in root.glob("layout*/*.xml"):
    text = f.read_text(encoding="utf-8")
    f.write_text(text.replace('"@id/', '"@+id/'), encoding="utf-8")
