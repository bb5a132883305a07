#!/usr/bin/env python3
"""Makes the colouring pictures of the local content server and the app's bundled pictures.

Stands in for the content team's picture pipeline (the real pictures are not part of the
project). Python 3 standard library only; the output is deterministic, so running it again gives
the same bytes. Run from anywhere:

    python3 stubs/server-data/make_pictures.py

Three small designs (tiles, rings, cells) of tens of areas and 2-4 colours are drawn at
SIZE x SIZE pixels. Every picture id of pictures.json uses one of them (p01, p04, ... tiles;
p02, p05, ... rings; p03, p06, ... cells).

Picture format (what the app's engine and parsers read):
  region   PNG, RGBA, alpha 255. Each pixel's RGB, read as a 24-bit number, is the id of the area
           the pixel belongs to (ids 1..N; 0 is not used). Every pixel belongs to an area, the
           pixels under the outlines too, so a filled area has no gaps under its outline.
  png      The line art the user colours: PNG, RGBA, same size as the region map; outline pixels
           are opaque dark grey, all other pixels fully transparent (the filled colours show
           through). Also the "png" file of the server (saved as <id>/<id>_png).
  plan     One line: '|'-separated colour blocks "areaId,areaId,...#RRGGBB" (PlanParser). The
           block's position is its number on the palette (block 0 is number 1).
  center   One line: '|'-separated "areaId,x,y,radius" (CenterParser): the point of the area
           farthest from any outline, in region-map pixels, and that distance, which sizes the
           area's number label.
  info     Line 1: category ids then the colored flag, comma separated ("animal,new,false");
           line 2: "sizetype=1" (2 would be a wallpaper).
Bundled pictures (src/main/assets/locald/): locald/data lists the ids, one a line, and
locald/<id>/{region,png,info,plan,center} hold the files above (no "colored" file: all pictures
are of the normal, uncoloured type).
Server pictures (stubs/server-data/files/): <design>.png is the line art ("png"),
<design>_thumb.png the line art on white (library thumbnail, "origin"/"thumbnail"), and
<id>.zip ("zip_file") holds one entry <id>_region, encrypted with the traditional PKWARE
(ZipCrypto) method under the password the app derives: the lowercase hex MD5 of
id + "ZIP_PASSWORD_SALT_PLACEHOLDER" (ImageResourcePreloader.getZipPassword, FileHasher.hash).
pictures.json gets "png", "region", "zip_file", "origin", "thumbnail", "plans" and "center" of
each picture rewritten; its other fields are kept.
"""

import hashlib
import json
import os
import random
import struct
import zlib
from collections import deque

SIZE = 192
LINE_RGBA = (40, 40, 40, 255)
SALT = "ZIP_PASSWORD_SALT_PLACEHOLDER"

HERE = os.path.dirname(os.path.abspath(__file__))
FILES_DIR = os.path.join(HERE, "files")
PICTURES_JSON = os.path.join(HERE, "pictures.json")
ASSETS_DIR = os.path.normpath(os.path.join(HERE, "..", "..", "src", "main", "assets", "locald"))
# Pictures also bundled with the app (one of each design).
BUNDLED_IDS = ["p01", "p02", "p03"]


# ---------------------------------------------------------------- designs (area id per pixel)

def design_tiles():
    """6 x 6 squares, 36 areas, 3 colours in diagonal stripes."""
    n = 6
    cell = SIZE // n
    grid = [[0] * SIZE for _ in range(SIZE)]
    for y in range(SIZE):
        for x in range(SIZE):
            r, c = min(y // cell, n - 1), min(x // cell, n - 1)
            grid[y][x] = r * n + c + 1
    palette = ["F2C14E", "F78154", "4D9078"]
    colour_of = {r * n + c + 1: (r + c) % 3 for r in range(n) for c in range(n)}
    return grid, palette, colour_of


def design_rings():
    """A disc, 3 rings of 8 sectors and 4 corners: 29 areas, 4 colours."""
    import math
    cx = cy = (SIZE - 1) / 2.0
    outer = SIZE * 0.48
    radii = [outer * 0.25, outer * 0.5, outer * 0.75, outer]
    grid = [[0] * SIZE for _ in range(SIZE)]
    colour_of = {1: 0}
    for ring in range(3):
        for s in range(8):
            colour_of[2 + ring * 8 + s] = 1 + (s + ring) % 2
    for k in range(4):
        colour_of[26 + k] = 3
    for y in range(SIZE):
        for x in range(SIZE):
            dx, dy = x - cx, y - cy
            d = math.hypot(dx, dy)
            if d < radii[0]:
                aid = 1
            elif d < outer:
                ring = 0 if d < radii[1] else (1 if d < radii[2] else 2)
                sector = int(((math.atan2(dy, dx) + math.pi) / (2 * math.pi)) * 8) % 8
                aid = 2 + ring * 8 + sector
            else:
                aid = 26 + (0 if dx < 0 else 1) + (0 if dy < 0 else 2)
            grid[y][x] = aid
    palette = ["FFE066", "5DA9E9", "A5D8FF", "6D597A"]
    return grid, palette, colour_of


def design_cells():
    """30 Voronoi cells from fixed seeds, 2 colours."""
    rnd = random.Random(20240501)
    seeds = [(rnd.randrange(8, SIZE - 8), rnd.randrange(8, SIZE - 8)) for _ in range(30)]
    grid = [[0] * SIZE for _ in range(SIZE)]
    for y in range(SIZE):
        for x in range(SIZE):
            best, best_d = 0, None
            for i, (sx, sy) in enumerate(seeds):
                d = (sx - x) * (sx - x) + (sy - y) * (sy - y)
                if best_d is None or d < best_d:
                    best, best_d = i, d
            grid[y][x] = best + 1
    palette = ["8AC926", "1982C4"]
    colour_of = {i + 1: i % 2 for i in range(len(seeds))}
    return grid, palette, colour_of


DESIGNS = {"tiles": design_tiles, "rings": design_rings, "cells": design_cells}
DESIGN_ORDER = ["tiles", "rings", "cells"]


# ---------------------------------------------------------------- derived data

def outline_mask(grid):
    """Pixels on an area border (2 px wide) and the image frame."""
    h, w = len(grid), len(grid[0])
    mask = [[False] * w for _ in range(h)]
    for y in range(h):
        for x in range(w):
            if x == 0 or y == 0 or x == w - 1 or y == h - 1:
                mask[y][x] = True
                continue
            a = grid[y][x]
            if grid[y][x + 1] != a:
                mask[y][x] = mask[y][x + 1] = True
            if grid[y + 1][x] != a:
                mask[y][x] = mask[y + 1][x] = True
    return mask


def distances(mask):
    """Chessboard distance of each pixel to the nearest outline pixel (BFS)."""
    h, w = len(mask), len(mask[0])
    dist = [[-1] * w for _ in range(h)]
    q = deque()
    for y in range(h):
        for x in range(w):
            if mask[y][x]:
                dist[y][x] = 0
                q.append((x, y))
    while q:
        x, y = q.popleft()
        d = dist[y][x] + 1
        for dy in (-1, 0, 1):
            for dx in (-1, 0, 1):
                nx, ny = x + dx, y + dy
                if 0 <= nx < w and 0 <= ny < h and dist[ny][nx] < 0:
                    dist[ny][nx] = d
                    q.append((nx, ny))
    return dist


def centers(grid, dist):
    """areaId -> (x, y, radius): the pixel farthest from an outline."""
    best = {}
    for y, row in enumerate(grid):
        for x, aid in enumerate(row):
            d = dist[y][x]
            if aid not in best or d > best[aid][2]:
                best[aid] = (x, y, d)
    return best


def plan_string(palette, colour_of):
    blocks = []
    for k, rgb in enumerate(palette):
        ids = sorted(a for a, c in colour_of.items() if c == k)
        blocks.append(",".join(str(a) for a in ids) + "#" + rgb)
    return "|".join(blocks)


def center_string(cmap):
    return "|".join("%d,%d,%d,%d" % (a, x, y, max(r, 1)) for a, (x, y, r) in sorted(cmap.items()))


# ---------------------------------------------------------------- PNG

def png_bytes(pixels):
    """pixels: rows of (r, g, b, a). 8-bit RGBA, no interlace."""
    h, w = len(pixels), len(pixels[0])
    raw = bytearray()
    for row in pixels:
        raw.append(0)
        for p in row:
            raw.extend(p)

    def chunk(tag, data):
        c = struct.pack(">I", len(data)) + tag + data
        return c + struct.pack(">I", zlib.crc32(tag + data) & 0xFFFFFFFF)

    ihdr = struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"IDAT", zlib.compress(bytes(raw), 9)) + chunk(b"IEND", b""))


def region_png(grid):
    return png_bytes([[((a >> 16) & 255, (a >> 8) & 255, a & 255, 255) for a in row] for row in grid])


def line_png(mask, background):
    return png_bytes([[LINE_RGBA if m else background for m in row] for row in mask])


# ---------------------------------------------------------------- ZipCrypto zip

def _crc_table():
    table = []
    for n in range(256):
        c = n
        for _ in range(8):
            c = (0xEDB88320 ^ (c >> 1)) if c & 1 else (c >> 1)
        table.append(c)
    return table


CRC_TABLE = _crc_table()


class ZipCrypto(object):
    def __init__(self, password):
        self.k0, self.k1, self.k2 = 0x12345678, 0x23456789, 0x34567890
        for ch in password:
            self._update(ch)

    def _crc(self, crc, b):
        return CRC_TABLE[(crc ^ b) & 0xFF] ^ (crc >> 8)

    def _update(self, b):
        self.k0 = self._crc(self.k0, b)
        self.k1 = (self.k1 + (self.k0 & 0xFF)) & 0xFFFFFFFF
        self.k1 = (self.k1 * 134775813 + 1) & 0xFFFFFFFF
        self.k2 = self._crc(self.k2, (self.k1 >> 24) & 0xFF)

    def encrypt(self, data):
        out = bytearray()
        for b in data:
            t = (self.k2 | 2) & 0xFFFF
            out.append(b ^ (((t * (t ^ 1)) >> 8) & 0xFF))
            self._update(b)
        return bytes(out)


def encrypted_zip(entries, password, seed):
    """entries: [(name, bytes)], stored (no compression), ZipCrypto; fixed time and header."""
    rnd = random.Random(seed)
    dos_time, dos_date = 0, (2024 - 1980) << 9 | 1 << 5 | 1
    local, central = bytearray(), bytearray()
    for name, data in entries:
        fname = name.encode("utf-8")
        crc = zlib.crc32(data) & 0xFFFFFFFF
        header = bytes(rnd.randrange(256) for _ in range(11)) + bytes([crc >> 24])
        cipher = ZipCrypto(password.encode("utf-8"))
        body = cipher.encrypt(header) + cipher.encrypt(data)
        offset = len(local)
        local += struct.pack("<IHHHHHIIIHH", 0x04034B50, 20, 1, 0, dos_time, dos_date,
                             crc, len(body), len(data), len(fname), 0) + fname + body
        central += struct.pack("<IHHHHHHIIIHHHHHII", 0x02014B50, 20, 20, 1, 0, dos_time,
                               dos_date, crc, len(body), len(data), len(fname), 0, 0, 0, 0,
                               0, offset) + fname
    end = struct.pack("<IHHHHIIH", 0x06054B50, 0, 0, len(entries), len(entries),
                      len(central), len(local), 0)
    return bytes(local + central + end)


def zip_password(pic_id):
    return hashlib.md5((pic_id + SALT).encode("utf-8")).hexdigest()


# ---------------------------------------------------------------- output

def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if isinstance(data, str):
        data = data.encode("utf-8")
    with open(path, "wb") as f:
        f.write(data)


def main():
    made = {}
    for name in DESIGN_ORDER:
        grid, palette, colour_of = DESIGNS[name]()
        mask = outline_mask(grid)
        cmap = centers(grid, distances(mask))
        made[name] = {
            "region": region_png(grid),
            "png": line_png(mask, (0, 0, 0, 0)),
            "thumb": line_png(mask, (255, 255, 255, 255)),
            "plan": plan_string(palette, colour_of),
            "center": center_string(cmap),
            "areas": len(cmap),
            "colours": len(palette),
        }
        write(os.path.join(FILES_DIR, name + ".png"), made[name]["png"])
        write(os.path.join(FILES_DIR, name + "_thumb.png"), made[name]["thumb"])

    with open(PICTURES_JSON, encoding="utf-8") as f:
        pictures = json.load(f)
    design_of = {}
    for i, pic in enumerate(pictures):
        pid = pic["id"]
        name = DESIGN_ORDER[i % len(DESIGN_ORDER)]
        design_of[pid] = name
        d = made[name]
        zip_name = pid + ".zip"
        write(os.path.join(FILES_DIR, zip_name),
              encrypted_zip([(pid + "_region", d["region"])], zip_password(pid), pid))
        pic["png"] = "@BASE@/files/%s.png" % name
        pic["region"] = "@BASE@/files/%s" % zip_name
        pic["zip_file"] = "@BASE@/files/%s" % zip_name
        pic["origin"] = "@BASE@/files/%s_thumb.png" % name
        pic["thumbnail"] = "@BASE@/files/%s_thumb.png" % name
        pic["plans"] = [d["plan"]]
        pic["center"] = d["center"]
    with open(PICTURES_JSON, "w", encoding="utf-8") as f:
        json.dump(pictures, f, indent=1, ensure_ascii=False)
        f.write("\n")

    by_id = {p["id"]: p for p in pictures}
    for pid in BUNDLED_IDS:
        d = made[design_of[pid]]
        cats = [c["id"] for c in by_id[pid].get("categories") or []]
        base = os.path.join(ASSETS_DIR, pid)
        write(os.path.join(base, "region"), d["region"])
        write(os.path.join(base, "png"), d["png"])
        write(os.path.join(base, "plan"), d["plan"] + "\n")
        write(os.path.join(base, "center"), d["center"] + "\n")
        write(os.path.join(base, "info"), ",".join(cats + ["false"]) + "\nsizetype=1\n")
    write(os.path.join(ASSETS_DIR, "data"), "\n".join(BUNDLED_IDS) + "\n")

    for name in DESIGN_ORDER:
        print("%-6s %d areas, %d colours, region %d B, line art %d B"
              % (name, made[name]["areas"], made[name]["colours"],
                 len(made[name]["region"]), len(made[name]["png"])))


if __name__ == "__main__":
    main()
