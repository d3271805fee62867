#!/usr/bin/env python3
"""Writes the game's placeholder assets into src/main/assets, then reads every data file back with
Python copies of the game's readers (loadResource, loadData, loadEffectData, runScript's operand
layout) and stops on the first mismatch.

    python3 tools/make_assets.py            # needs python3 and sox (Debian's sox writes the .ogg)

Strings are short placeholders naming their slot; images are solid placeholders sized to the
source rectangles the code draws from them, at the 150 % the assets are authored at; sounds are
tiny Ogg Vorbis files. The README lists where each scripted job sits on the maps."""
import os, shutil, struct, subprocess, sys, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src", "main", "assets")

le16 = lambda v: struct.pack("<H", v & 0xFFFF)
le32 = lambda v: struct.pack("<I", v & 0xFFFFFFFF)
be16 = lambda v: struct.pack(">H", v & 0xFFFF)
SFX = ("", "_en")


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)
    return data


def s8(s):  # one-byte length, UTF-8 bytes
    b = s.encode("utf-8")
    assert len(b) < 256, s
    return bytes([len(b)]) + b


def s16(s):  # two-byte little-endian length, UTF-8 bytes
    b = s.encode("utf-8")
    return le16(len(b)) + b


# ------------------------------------------------------------------------------------------------
# Text files (loadResource slots 3, 9, 11, 17, 20; loadData 7)
# ------------------------------------------------------------------------------------------------
# text.dat groups 0-5 hold pairs (texts[2g], texts[2g+1]), groups 6-11 one row each.
TEXT_GROUPS = [(211, "item %d", "item %d info"), (18, "text2 %d", "text3 %d"), (52, "text4 %d", "text5 %d"),
               (175, "skill %d", "skill %d info"), (6, "text8 %d", "text9 %d"), (15, "point item %d", "point item %d info"),
               (50, "chapter %d"), (50, "text13 %d"), (104, "name %d"), (163, "place %d"), (17, "help tab %d"), (20, "tip %d")]


def text_dat():
    p = bytearray(4)
    for g, grp in enumerate(TEXT_GROUPS):
        n = grp[0]
        for i in range(n):
            if g <= 5:
                p += s8(grp[1] % i) + s8(grp[2] % i)
            elif g == 6:
                p += s16(grp[1] % i)
            else:
                p += s8(grp[1] % i)
        p += bytes(4)
    for i in range(12):
        p += s8("category %d" % i)
    assert len(p) < 65536
    return le16(len(p)) + bytes(p)


# strings[] of text_add: plain words where the code makes the meaning clear, templates keep the
# @param(n) placeholder that expandMessage fills in.
PLAIN = {19: "yes", 20: "no", 81: "OK", 82: "cancel", 83: "OK", 219: "resume", 220: "new game", 221: "load",
         222: "settings", 223: "extra", 253: "tap", 254: "OK", 241: "quit the game?", 243: "visit the page?"}
TEMPLATES = {0: 1, 8: 1, 80: 1, 0x7F: 1, 132: 1, 141: 1, 142: 1, 143: 2, 144: 1, 145: 2, 146: 1, 166: 1, 169: 1,
             177: 1, 178: 1, 179: 1, 180: 1, 183: 1}


def add_string(i):
    if i in PLAIN:
        return PLAIN[i]
    s = "str %d" % i
    for n in range(TEMPLATES.get(i, 0)):
        s += " @param(%d)" % n
    return s


def text_add():
    p = bytearray(4)
    for i in range(270):
        p += s16(add_string(i))
    return le16(len(p)) + bytes(p)


def help_text():
    p = bytearray(4)
    for g in range(33):
        for i in range(HELP_LINES):
            p += s8("help %d line %d" % (g, i))
        p += bytes(4)
    return le16(len(p)) + bytes(p)


def script_msg():
    p = bytearray(4)
    for i in range(3214):
        p += s16("msg %d" % i)
    return le32(len(p)) + bytes(p)


# imageNames: which .img the tileset slot and slots 15/22 open (types 19, 23, 25 open PNGs).
IMAGE_NAMES = ["field0"] + ["field1"] * 19 + ["titlebg", "mapbg", "field1", "field1"]


def ex_text(en):
    p = bytearray(4)

    def sec(names, gap=True):
        nonlocal p
        for s in names:
            p += s8(s)
        if gap:
            p += bytes(4)
    sec(["member %d" % i for i in range(5)])
    sec(["menu %d" % i for i in range(16)])
    sec(["command %d" % i for i in range(27)])
    sec(["status %d" % i for i in range(18)])
    sec(["mode %d" % i for i in range(4)])
    sec(["option %d" % i for i in range(13)])
    sec(IMAGE_NAMES)
    sec(["confirm %d" % i for i in range(3)])
    sec(["credit %d.%d" % (r, c) for r in range(17 if en else 15) for c in range(5)])
    sec(["system %d" % i for i in range(13)], gap=False)
    sec(["system hint %d" % i for i in range(13)])
    sec(["battle %d" % i for i in range(6)])
    sec(["area %d" % i for i in range(12)])
    sec(["dungeon %d" % i for i in range(19)])
    sec(["default name %d" % i for i in range(9)])
    sec(["tip text %d" % i for i in range(43)])
    sec(["result %d" % i for i in range(6)], gap=False)
    return le16(len(p)) + bytes(p)


# ------------------------------------------------------------------------------------------------
# Enemies: ene_par_name (loadData 7), charData[151][42] s32 + 4 + 151 names
# ------------------------------------------------------------------------------------------------
def enemy_row(m):
    f = [0] * 42
    f[0] = 1 + m % 5                 # level
    f[1] = 10                        # unitStats3[1]
    f[2] = 30 + 10 * (m % 4)         # HP (max and start)
    for k in range(3, 9):            # unitStats3[4..9]: the six battle stats
        f[k] = 8
    for k in range(9, 18):           # unitStats3[10..18]: percentages, 100 = normal
        f[k] = 100
    f[18] = 100                      # unitStats3[20]: the hit formula's percentage
    f[20] = 12                       # unitStats3[21]
    f[21] = 20                       # unitStats3[22]
    f[22] = 5 + 5 * (m % 4)          # unitStats3[23]: gold
    f[23] = 100                      # unitStats3[24]: a percentage
    f[24], f[25] = 0, 100            # unitStats3[25]: drops item 0 at a 100 % chance
    f[26] = -1                       # unitStats3[26]: no second drop
    f[31], f[32], f[33] = 123, 124, 129  # unitStats3[29]: the three skills it casts (chooseAction)
    f[37], f[38], f[39] = 60, 15, 25  # unitStats3[32..34]: AI weights of attack, defend, cast
    f[40] = m % 4                    # picture: <f[40]>.png (0..3.png)
    return f


def ene_par_name():
    p = bytearray()
    for m in range(151):
        p += b"".join(le32(v) for v in enemy_row(m))
    p += bytes(4)
    for m in range(151):
        p += s8("enemy %d" % m)
    assert len(p) < 65536
    return le16(len(p)) + bytes(p)


# ------------------------------------------------------------------------------------------------
# table.dat (loadResource slot 4): 12 fixed sections, no header
# ------------------------------------------------------------------------------------------------
def item_stats(i):
    f = [0] * 23
    if 44 <= i <= 105:                       # weapons, five id ranges by class (buildItemList)
        f[2] = 5 + (i - 44) % 15
    elif 106 <= i <= 180:                    # armour and accessories
        f[3] = 3 + (i - 106) % 10
    return f


def skill_target(i):
    """actionKind (applyCommand): the heals, revives and cures of the field menu (BS.8:534-720)
    take one member (2) or the whole party (9); every other skill one enemy (0)."""
    return 2 if 28 <= i <= 31 or 35 <= i <= 37 or i == 39 else 9 if 32 <= i <= 34 or i in (38, 40) else 0


def buy_price(i):
    if i in (196, 197):
        return 0
    return 10 + 2 * i if i < 44 else 50 + 5 * (i - 44)


def table_dat():
    p = bytearray()
    for i in range(211):                                     # itemStats 211 x 23 s16
        p += b"".join(le16(v) for v in item_stats(i))
    for i in range(99):                                      # EXP total to reach level i + 1
        p += le32(10 * i * (i + 1))
    for j in range(9):                                       # classParams 9 x 11 s32 (levelTable)
        p += b"".join(le32(5 * (k + 1)) for k in range(11))
    for i in range(211):                                     # buy prices
        p += le32(buy_price(i))
    for i in range(211):                                     # sell prices
        p += le32(buy_price(i) // 2)
    for i in range(175):                                     # skills: cost, hit, power, time, wait, target, row
        p += le16(3) + le16(100) + le16(100) + le16(100) + le16(100) + le16(skill_target(i)) + le16(2)
    for i in range(9 * 6):                                   # charaParams[c*52 + 4..9]
        p += le32(1)
    for i in range(9 * 6):                                   # jobTable
        p += le32(1)
    for r in range(50):                                      # NPC frame records x,y,w,h,image,arg,layout
        p += b"".join(le32(v) for v in (0, 0, 32, 64, r % 10, 0, 0))
    p += bytes([1] * 32)                                     # skill flags
    for u in range(5):                                       # party: six track levels, then the level
        p += bytes([1, 1, 1, 1, 1, 1, 1])
    p += bytes(44)                                           # shop flags
    for row in range(99):                                    # growth cost per level and track
        for col in range(7):
            p += le32(1 + row // 10)
    assert len(p) == 19351, len(p)
    return bytes(p)


# ------------------------------------------------------------------------------------------------
# ex_table.dat (loadResource slot 10): u16 length, then fixed sections from payload offset 0
# ------------------------------------------------------------------------------------------------
HELP_LINES = 2
SHOP0 = [0, 1, 7, 12, 43, 44, 106, 181]                  # what the town shop sells
ENC_RANDOM, ENC_SCRIPT, ENC_LICENCE = 0, 1, 229


def ex_table():
    p = bytearray()
    u8 = lambda vals: bytes(v & 0xFF for v in vals)
    s16l = lambda vals: b"".join(le16(v) for v in vals)
    p += u8([0] * 8)                                          # statBytesA
    p += u8([1 + 6 * m for m in range(6)])                    # skillStart: battle skill list per mode
    p += u8([3] * 6)                                          # skillCount
    p += u8([0] * 15)                                         # frameOffsets
    p += u8([0] * 20)                                         # digitRows (read 2, advance 1)
    for c in range(5):                                        # baseStats4: class base HP, MP, 6 stats
        p += u8([60, 20, 12, 10, 10, 10, 10, 10])
    for c in range(5):                                        # growthRates (per level, x/100)
        p += s16l([800, 300, 150, 150, 150, 150, 150, 150])
    p += u8([1] * 48)                                         # tableM
    p += s16l([1] * 48)                                       # tableN
    p += u8([2, 2, 2, 0])                                     # extraFlags2: help sections per tab
    for t in range(3):                                        # itemSlots0: pages per help section
        p += u8([1, 1, 0, 0, 0, 0])
    for t in range(3):                                        # itemOffsets0: first page of a section
        p += u8([2 * t, 2 * t + 1, 0, 0, 0, 0])
    p += u8([HELP_LINES] * 33)                                # helpCounts: lines per help page
    p += u8([0] * 90)                                         # frameIndex
    p += u8([0] * 50)                                         # itemTable3 / tableZ2 pairs
    p += s16l([100] * 13 + [300, 300])                        # dataShortsB: point prices of the point shop
    for i in range(10):                                       # tableO: enemy formation points
        p += s16l([240 + (-90, 0, 90)[i % 3], 200 + 20 * (i // 3)])
    for i in range(18):                                       # cellPositions (halved): places on the world map image
        p += s16l([120, 120] if i == 0 else [20 + 12 * i, 40])
    p += s16l([30, 60, 120, 999, 30, 60, 999, 10, 20, 40, 80, 999, 25, 50, 100])  # effectValues: heal amounts; 12..14 revive with this % of max HP
    p += s16l([0, 64, 0, 64, 0, 0, 0, 0])                     # layoutOffsets: minimap corners 0, 1 (code sets x), y 64 as by the player
    p += s16l([0] * 8)                                        # hitOffsetsA
    p += s16l([0] * 8)                                        # hitOffsetsB
    p += s16l([16] * 8)                                       # passableMin: tile & 0xff >= 16 blocks
    p += s16l([4095] * 8)                                     # animBase: no animated tiles
    p += s16l([4095] * 8)                                     # animLimit
    for shop in range(18):                                    # animGrid: shop inventories, -1 empty
        items = SHOP0 if shop == 0 else []
        p += s16l(items + [-1] * (30 - len(items)))
    for z in range(20):                                       # encounterZones x,y,w,h (doubled), range
        p += s16l([0, 0, 7680, 7680, 0] if z == 0 else [-20000, -20000, 0, 0, 0])
    p += s16l(list(range(27)) + [0])                          # iconIds: range bounds, [27] added to script encounters
    for g in range(270):                                      # enemyTable: encounter -> 6 enemy ids
        if g == ENC_SCRIPT:
            ids = [1, 2]
        elif g == ENC_LICENCE:
            ids = [3]
        else:
            ids = [0]
        p += s16l(ids + [-1] * (6 - len(ids)))
    p += s16l([0] * 6)                                        # tableI
    p += s16l([1] * 175)                                      # actionEnabled
    p += s16l([0] * 100)                                      # tableW
    p += s16l([5, 10, 20, 40, 80, 160, 320, 500, 100])        # bonusTable thresholds
    p += s16l([1, 2, 3, 4, 5, 6, 7, 8, 9])                    # bonusTable rewards
    p += b"".join(le32(v) for v in [100, 300, 500, 1000] * 3)  # tableU
    p += b"".join(le32(0xFFFFFF) for _ in range(18))          # colorTable: speaker name colours
    p += b"".join(le32(10 * (i + 1)) for i in range(15))      # tableY
    p += s16l([2 * (i + 1) for i in range(66)])               # levelTable (tableIF)
    p += s16l([1] * 66)                                       # levelTable2
    p += s16l([1] * 32)                                       # baseSkillLevels (tableIH)
    p += s16l([1] * 32)                                       # extraSkillLevels
    assert len(p) == 6546, len(p)
    return le16(len(p)) + bytes(p)


# ------------------------------------------------------------------------------------------------
# effect0.dat (loadEffectData type 1): u32 ignored, u32 N, N x {u8 key, u32 offset}, u32 size, data
# ------------------------------------------------------------------------------------------------
def effect0():
    n = 254
    return le32(0) + le32(n) + b"".join(bytes([k]) + le32(0) for k in range(n)) + le32(2) + b"\x00\xFF"


# ------------------------------------------------------------------------------------------------
# Maps (loadResource slot 1) and battle maps (loadData 1)
# ------------------------------------------------------------------------------------------------
FLOOR, WALL, WATER, LANDING = 0, 17, 30, 112
WORLD_W = WORLD_H = 240                # the world map wraps at 3840 px = 240 tiles
TOWN_W, TOWN_H = 24, 18
WORLD_TOWN = (120, 118)                # the town entrance on the world map
TOWN_TYPE = 1                          # tileset type of the town (0 is the wrapping world map)


def world_map():
    cells = bytearray()
    for y in range(WORLD_H):
        for x in range(WORLD_W):
            t = FLOOR
            if abs(x - WORLD_TOWN[0]) <= 2 and abs(y - WORLD_TOWN[1] - 2) <= 2:
                t = LANDING                              # the dragon lands only here (tryDisembark)
            if abs(x - WORLD_TOWN[0]) in (6, 7) and abs(y - WORLD_TOWN[1]) <= 7 and y != WORLD_TOWN[1]:
                t = WATER                                # a pond on either side, for the minimap
            cells += be16(t)
    rec = bytes([WORLD_W, WORLD_H, 0, 0, 0]) + bytes(cells)
    assert len(rec) <= 115205
    return rec


def town_cells():
    rows = []
    for y in range(TOWN_H):
        row = []
        for x in range(TOWN_W):
            edge = x in (0, TOWN_W - 1) or y in (0, TOWN_H - 1)
            gap = y == TOWN_H - 1 and x == TOWN_EXIT[0]
            row.append(WALL if edge and not gap else FLOOR)
        rows.append(row)
    switch = [o for o in TOWN_OBJECTS if o[2] == 56][0]
    for (x, y), t in ((switch[3:5], 1), (TOWN_EXIT, 2), (TRIGGER[3:5], 3)):
        rows[y][x] = t                                        # floor tiles marking the switch, exit, trigger
    return rows


def town_map():
    cells = b"".join(be16(t) for row in town_cells() for t in row)
    return bytes([TOWN_W, TOWN_H, TOWN_TYPE, 0, 0]) + cells   # map 1 = position 1


def btmap():
    rec = b"".join(be16(0 if r < 10 else 16) for r in range(15) for c in range(27))
    return rec * 2                                            # ids 0 and 1 (random battles use both)


# ------------------------------------------------------------------------------------------------
# Images: paletted PNGs, a solid shape each (one band per state or part the code tells apart)
# ------------------------------------------------------------------------------------------------
FONT = {  # 5 x 7 glyphs, rows top to bottom
    "A": "01110 10001 10001 11111 10001 10001 10001", "B": "11110 10001 10001 11110 10001 10001 11110",
    "C": "01110 10001 10000 10000 10000 10001 01110", "D": "11110 10001 10001 10001 10001 10001 11110",
    "E": "11111 10000 10000 11110 10000 10000 11111", "F": "11111 10000 10000 11110 10000 10000 10000",
    "G": "01110 10001 10000 10111 10001 10001 01111", "H": "10001 10001 10001 11111 10001 10001 10001",
    "I": "01110 00100 00100 00100 00100 00100 01110", "J": "00111 00010 00010 00010 00010 10010 01100",
    "K": "10001 10010 10100 11000 10100 10010 10001", "L": "10000 10000 10000 10000 10000 10000 11111",
    "M": "10001 11011 10101 10101 10001 10001 10001", "N": "10001 10001 11001 10101 10011 10001 10001",
    "O": "01110 10001 10001 10001 10001 10001 01110", "P": "11110 10001 10001 11110 10000 10000 10000",
    "Q": "01110 10001 10001 10001 10101 10010 01101", "R": "11110 10001 10001 11110 10100 10010 10001",
    "S": "01111 10000 10000 01110 00001 00001 11110", "T": "11111 00100 00100 00100 00100 00100 00100",
    "U": "10001 10001 10001 10001 10001 10001 01110", "V": "10001 10001 10001 10001 10001 01010 00100",
    "W": "10001 10001 10001 10101 10101 10101 01010", "X": "10001 10001 01010 00100 01010 10001 10001",
    "Y": "10001 10001 01010 00100 00100 00100 00100", "Z": "11111 00001 00010 00100 01000 10000 11111",
    "0": "01110 10001 10011 10101 11001 10001 01110", "1": "00100 01100 00100 00100 00100 00100 01110",
    "2": "01110 10001 00001 00010 00100 01000 11111", "3": "11110 00001 00001 01110 00001 00001 11110",
    "4": "00010 00110 01010 10010 11111 00010 00010", "5": "11111 10000 11110 00001 00001 10001 01110",
    "6": "00110 01000 10000 11110 10001 10001 01110", "7": "11111 00001 00010 00100 01000 01000 01000",
    "8": "01110 10001 10001 01110 10001 10001 01110", "9": "01110 10001 10001 01111 00001 00010 01100",
    " ": "00000 00000 00000 00000 00000 00000 00000", "-": "00000 00000 00000 11111 00000 00000 00000",
    "<": "00010 00100 01000 10000 01000 00100 00010",
}
WHITE, BLACK = (255, 255, 255), (0, 0, 0)
CLEAR = None                                                  # a transparent palette entry (tRNS)


class Canvas:
    def __init__(self, w, h, rgb):
        assert w >= 2 and h >= 2
        self.w, self.h, self.pal, self.px = w, h, [], bytearray(w * h)
        self.px[:] = bytes([self.ink(rgb)]) * (w * h)

    def ink(self, rgb):
        if rgb not in self.pal:
            self.pal.append(rgb)
        return self.pal.index(rgb)

    def fill(self, x, y, w, h, rgb):
        c = self.ink(rgb)
        for yy in range(max(0, y), min(self.h, y + h)):
            for xx in range(max(0, x), min(self.w, x + w)):
                self.px[yy * self.w + xx] = c

    def word(self, x, y, w, h, text, rgb=WHITE):
        """Draws text centred in the box, at the largest whole scale that fits."""
        text = text.upper()
        tw = 6 * len(text) - 1
        k = max(1, min((w - 2) // tw if tw else 1, (h - 2) // 7))
        if tw > w or 7 > h:
            return
        ox, oy = x + (w - tw * k) // 2, y + (h - 7 * k) // 2
        c = self.ink(rgb)
        for n, ch in enumerate(text):
            for r, bits in enumerate(FONT[ch].split()):
                for col, b in enumerate(bits):
                    if b == "1":
                        for dy in range(k):
                            for dx in range(k):
                                xx, yy = ox + (6 * n + col) * k + dx, oy + r * k + dy
                                if 0 <= xx < self.w and 0 <= yy < self.h:
                                    self.px[yy * self.w + xx] = c

    def png(self):
        raw = b"".join(b"\x00" + bytes(self.px[y * self.w:(y + 1) * self.w]) for y in range(self.h))
        return (b"\x89PNG\r\n\x1a\n"
                + chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, 3, 0, 0, 0))
                + chunk(b"PLTE", b"".join(bytes(c or BLACK) for c in self.pal))
                + (chunk(b"tRNS", bytes(0 if c is CLEAR else 255 for c in self.pal)) if CLEAR in self.pal else b"")
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def chunk(t, d):
    return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)


def variant_block(png, rgb):
    """A palette variant (BS.63:180-208, BS.66:334-358): replaces palette entry 0 with rgb and
    rewrites the PLTE CRC. PLTE follows the 25-byte IHDR, so its length sits at byte 33."""
    pos = 33
    n = struct.unpack(">I", png[pos:pos + 4])[0]
    assert png[pos + 4:pos + 8] == b"PLTE"
    pal = bytes(rgb) + png[pos + 11:pos + 8 + n]
    body = le32(pos) + bytes([0, 0]) + bytes(rgb) + struct.pack(">I", zlib.crc32(b"PLTE" + pal) & 0xFFFFFFFF)
    return le16(len(body)) + body


def img(png, hdr, variants=()):
    head = le32(len(png)) if hdr == 4 else le16(len(png))
    assert hdr == 4 or len(png) < 65536
    return head + png + b"".join(variant_block(png, c) for c in variants)


def box(x, y, w, h, f=1.5):
    """Logical rectangle -> stored pixels at f (floor the start, ceil the end)."""
    x0, y0 = int(x * f), int(y * f)
    return x0, y0, -(-int((x + w) * f * 10) // 10) - x0, -(-int((y + h) * f * 10) // 10) - y0


def make(name, w, h, rgb, parts=(), f=1.5):
    """w, h and parts in logical units (f = 1.5) or stored pixels (f = 1)."""
    c = Canvas(-(-int(w * f * 10) // 10), -(-int(h * f * 10) // 10), rgb)
    for part in parts:
        x, y, pw, ph, prgb = part[:5]
        bx = box(x, y, pw, ph, f)
        c.fill(*bx, prgb)
        if len(part) > 5 and part[5]:
            c.word(*bx, *part[5:])
    return c.png()


# Colours: dark fills keep the white text the code draws over them readable; "on", "pressed" and
# "selected" states are lighter than the plain state.
NAVY, BLUE, LIGHT, GREY, DARK = (24, 36, 84), (40, 80, 160), (96, 160, 232), (96, 96, 104), (16, 24, 48)
GOLD, GREEN, RED, PURPLE, BROWN = (224, 176, 32), (64, 160, 72), (192, 48, 48), (72, 40, 112), (140, 90, 40)


def digits(x, y, w, h, rgb=WHITE):
    """The ten digit cells drawNumber takes from a sheet: digit d at (x + d * w, y)."""
    return [(x + d * w, y, w, h, DARK, str(d), rgb) for d in range(10)]


def ui_all(en):
    """UI_all: button slices (plain row y 0, selected row y 34) and the label words of the field
    menu rows (layoutRects) and battle commands (iconRects2), BS.2:778-801, BS.39:317-331."""
    field = ["items", "skills", "growth", "equip", "status", "formation", "system", "save", "load"]
    battle = ["attack", "defend", "skill", "item", "swap", "escape", "ruin"]
    if not en:
        lay = [(60, 82, 32, 10), (104, 68, 38, 12), (0, 106, 66, 12), (74, 92, 42, 13), (116, 92, 52, 13),
               (0, 80, 59, 12), (66, 106, 52, 12), (118, 106, 37, 12), (98, 0, 40, 12)]
        cmd = [(0, 68, 54, 12), (54, 68, 50, 12), (104, 68, 40, 12), (60, 80, 32, 12), (0, 80, 59, 12),
               (92, 80, 56, 12), (0, 92, 74, 12)]
    else:
        lay = [(60, 82, 38, 10), (108, 68, 48, 12), (0, 106, 66, 12), (74, 93, 72, 13), (0, 120, 68, 12),
               (0, 80, 59, 12), (66, 106, 58, 12), (126, 106, 37, 12), (98, 0, 40, 12)]
        cmd = [(0, 68, 54, 12), (54, 68, 54, 12), (108, 68, 48, 12), (60, 82, 38, 10), (0, 80, 59, 12),
               (98, 81, 56, 12), (0, 92, 74, 12)]
    parts = [(0, 0, 96, 32, BLUE), (0, 34, 96, 32, LIGHT)]
    words = {}
    for r, wd in zip(lay, field):
        words.setdefault(r, wd)
    for r, wd in zip(cmd, battle):
        words.setdefault(r, wd)
    for r, wd in words.items():
        parts.append(r + (DARK, wd))
    return make("UI_all", 170, 162, NAVY, parts)


def item_draw(en):
    """itemDraw: the five item-tab captions (tabRects 20..39, BS.31:318-341); the tab icons come
    from skillIconsmall."""
    rects = [(0, 24, 82, 12), (82, 24, 34, 12), (0, 38, 70, 14), (70, 38, 76, 14), (114, 22, 36, 16)]
    if en:
        rects[1], rects[2], rects[4] = (82, 22, 56, 14), (0, 38, 44, 14), (0, 66, 94, 14)
    parts = [r + (DARK, "tab %d" % (i + 1)) for i, r in enumerate(rects)]
    return make("itemDraw", 150, 80 if en else 52, NAVY, parts)


def images():
    """name -> PNG bytes. Sizes: the largest source rectangle the draw calls take (logical units,
    stored at 1.5x), or stored pixels (f=1) for the images the field draws unscaled."""
    im = {}
    P = lambda name, *a, **k: im.__setitem__(name, make(name, *a, **k))
    # UI sheets (loadResource slot 7), in logical units
    # The window skin (drawBorder) holds white text and the help page's black title and lines: a
    # mid slate that both read on.
    P("UI_windou.png", 162, 130, (100, 120, 150))
    for sfx in SFX:
        im["UI_all%s.png" % sfx] = ui_all(sfx == "_en")
        im["itemDraw%s.png" % sfx] = item_draw(sfx == "_en")
        P("battleStr%s.png" % sfx, 168, 162, DARK, digits(0, 42, 10, 12))
    P("UI_menu.png", 168, 91, NAVY)
    P("UI_battle.png", 180, 144, NAVY)
    # drawNumber's digits, a colour per style (0 plain, 1 a lower value, 2 a higher one or the last
    # minute, 3), and the HP and MP labels and bars of the member panels and the battle's party box.
    P("UI_STATUS.png", 128, 84, DARK, [p for s, rgb in enumerate((WHITE, (255, 128, 128), (128, 224, 128), GOLD))
                                       for p in digits(0, s * 10, 8, 10, rgb)]
      + [(30, 50, 18, 10, DARK, "hp"), (48, 50, 18, 10, DARK, "mp"), (0, 76, 54, 4, GREEN), (0, 80, 54, 4, LIGHT)])
    P("UI_menu_window.png", 166, 240, NAVY, [(0, 60, 166, 60, BLUE), (0, 120, 166, 60, LIGHT), (0, 180, 166, 60, PURPLE)])
    P("UI_menu_bar.png", 82, 34, GREY, [(0, 16, 82, 8, GREEN), (0, 26, 82, 8, BLUE)])
    P("UI_windoupurple.png", 162, 98, PURPLE)
    P("MagicIcon_off.png", 132, 88, GREY)
    P("MagicIcon_on.png", 132, 88, LIGHT)
    P("msgWindow.png", 144, 108, DARK)
    # The command icons are drawn 38x40 at x 78 of a 106-wide button, 110 from the next one
    # (drawPartyStatus, openCommandMenu): each cell holds a 28x32 icon ending at its button's edge.
    cells = [(x, y) for y in (0, 40, 80, 120) for x in (0, 38, 76, 114)]
    P("commandIconOff.png", 152, 160, CLEAR, [(x, y + 3, 28, 32, GREY) for x, y in cells])
    P("commandIconOn.png", 152, 160, CLEAR, [(x, y + 3, 28, 32, GOLD) for x, y in cells])
    P("MenuMsgBar.png", 42, 22, BLUE)
    P("skillIconsmall.png", 80, 60, GREEN)
    P("scroll.png", 170, 52, GREY, [(0, 0, 22, 34, LIGHT)])
    P("ImagePanel.png", 160, 72, BROWN)
    P("battleIcon.png", 162, 170, DARK, [(0, 0, 80, 16, RED), (0, 16, 80, 16, GREEN)] + digits(0, 78, 10, 12))
    P("battleAction.png", 170, 164, DARK, [(0, 0, 104, 104, BLUE), (104, 0, 46, 46, GOLD), (104, 46, 46, 46, LIGHT), (0, 104, 46, 46, RED)])
    P("RuinTrun.png", 60, 80, RED)
    # The lock mark is drawn over a command's 100x32 from its top-left (centred on the formation
    # row): a frame that leaves the command's own label clear.
    P("BattleAn.png", 100, 32, CLEAR, [(0, 0, 100, 3, RED), (0, 29, 100, 3, RED), (0, 0, 3, 32, RED), (97, 0, 3, 32, RED)])
    P("ItemIcon.png", 66, 22, BROWN, [(0, 0, 22, 22, LIGHT), (22, 0, 22, 22, GOLD), (44, 0, 22, 22, GREEN)])
    P("mainMenuFace.png", 270, 300, BLUE, [(0, 60 * i, 270, 60, c) for i, c in enumerate((BLUE, GREEN, RED, PURPLE, BROWN))])
    # faces and portraits
    for t in range(5):
        P("p_fase%d.png" % t, 152, 156, (BLUE, GREEN, RED, PURPLE, BROWN)[t])
    for t in range(12):
        P("w_fase%d.png" % t, 152, 156, (40 + 16 * t, 64, 120))
    P("battleFace.png", 152, 156, GREY)
    P("savechara.png", 168, 168, BLUE)
    P("cw_bg.png", 290, 194, DARK)
    P("m_w_map0.png", 581, 480, (40, 96, 56), [(230, 230, 20, 20, GOLD)])
    for n in range(4):                                        # enemy pictures <id>.png
        P("%d.png" % n, 80, 80, (RED, PURPLE, BROWN, (200, 40, 160))[n])
    # HUD (loadImage at boot step 9) and the on-screen pad
    P("button.png", 84, 84, BLUE, [(0, 42, 84, 42, LIGHT)])
    P("softkey.png", 70, 64, (150, 70, 30), [(50, 0, 20, 24, GOLD)])
    # The hand cursors (36x26 cells at y 50) point from the 10 px between a command and the next
    # one's label (drawMarker at x + 106, bobbing 3 px), so each is a 7 px wide bar.
    P("handIcon.png", 84, 76, GREY, [(0, 20, 84, 18, GREEN), (0, 38, 84, 12, BLUE), (0, 50, 84, 26, CLEAR),
                                     (0, 56, 7, 14, GREY), (36, 56, 7, 14, GREY)])
    # The page keys (kinds 6, 7) and the menu's up and down keys (4, 5) draw the 54x32 cells at y 0
    # turned by a half or a quarter, so their word is an arrow.
    P("menukey.png", 144, 104, GREY, [(0, 0, 54, 32, BLUE, "<"), (54, 0, 54, 32, LIGHT, "<"),
                                       (72, 32, 36, 36, BLUE, "back"), (108, 32, 36, 36, LIGHT, "back"),
                                       (0, 68, 36, 36, BLUE, "auto"), (36, 68, 36, 36, LIGHT, "auto"),
                                       (72, 68, 36, 36, BLUE), (108, 68, 36, 36, LIGHT)])
    P("GamePad_A_off.png", 72, 72, GREY, [(0, 0, 72, 72, GREY, "A")])
    P("GamePad_A_on.png", 72, 72, GOLD, [(0, 0, 72, 72, GOLD, "A")])
    P("GamePad_DPad.png", 148, 130, GREY, [(0, 66, 64, 64, DARK), (64, 66, 33, 33, GREY), (98, 66, 33, 33, LIGHT),
                                          (64, 100, 42, 18, GREY), (106, 100, 42, 18, LIGHT)])
    P("GamePad_DPad_stick.png", 64, 64, LIGHT)
    # images the field draws in stored pixels (f = 1)
    ob = [(416, 32, 32, 32, BROWN), (448, 32, 32, 32, (220, 180, 120)),          # chest shut / opened
          (32, 96, 32, 64, GREY), (96, 96, 32, 64, (150, 150, 150)),              # block / block on a plate
          (384, 160, 256, 32, GOLD), (64, 40, 32, 40, RED), (0, 64, 32, 32, GREEN),   # lever, gate, marker
          (480, 32, 32, 32, (240, 220, 60))]                                        # plate
    P("ob_1.png", 640, 448, (120, 96, 144), ob, f=1)
    P("Ship.png", 255, 144, (64, 128, 192), f=1)
    P("FLYDRAGON1.png", 252, 240, (48, 150, 64), f=1)
    P("FLYDRAGON2.png", 252, 60, (48, 150, 64), f=1)
    P("logo.png", 480, 200, NAVY, [(0, 0, 480, 200, NAVY, "logo")], f=1)
    return im


def img_files():
    """The .img containers: name -> bytes."""
    out = {}
    tiles = lambda rows: make("t", 512, 384, rows[-1], [(0, 32 * i, 512, 32, c) for i, c in enumerate(rows[:-1])], f=1)
    out["field0.img"] = img(tiles([(88, 160, 72), (48, 96, 192), (120, 100, 60)]), 4)      # world: grass, water
    town = make("t", 512, 384, (80, 70, 60), [(0, 0, 512, 32, (200, 180, 136)), (0, 32, 512, 32, (96, 96, 112)),
                                              (32, 0, 32, 32, (230, 130, 40)), (64, 0, 32, 32, (40, 40, 40)),
                                              (96, 0, 32, 32, (220, 140, 180))], f=1)
    out["field1.img"] = img(town, 4)          # town: floor (tiles 0-15; 1 switch, 2 exit, 3 trigger spots), wall
    out["titlebg.img"] = img(make("t", 568, 320, DARK), 4)
    # The title picture (images2[22]) is drawn over the blinking prompt (y 184) and string 258
    # (y 308): a band over the top half leaves their lines readable.
    out["mapbg.img"] = img(make("t", 568, 160, (40, 96, 56)), 4)
    for k in range(7):                                        # P_Chara0..6 (u16 length), 33-px frames
        out["P_Chara%d.img" % k] = img(make("p", 252, 252, ((230, 200, 60), GREEN, RED, LIGHT, (230, 120, 200), GREY, BROWN)[k], f=1), 2)
    for k in range(10):                                       # NPC_Chara0..9 (u32), one 32 x 64 frame
        out["NPC_Chara%d.img" % k] = img(make("n", 32, 64, NPC_COLOURS[k], f=1), 4)
    for t in range(27):                                       # Bat_Chara0..26 (u32), battle figures
        out["Bat_Chara%d.img" % t] = img(make("b", 193, 170, ((230, 200, 60), GREEN, RED, LIGHT, (230, 120, 200))[t % 5]), 4)
    for n in EFFECTS:                                         # effect<n>.img (u16) with palette variants
        k = EFFECTS[n]
        out["effect%d.img" % n] = img(make("e", 113, 45, (255, 240, 120)), 2,
                                      [(255, 40 + 20 * v, 40) for v in range(k)])
    return out


NPC_COLOURS = [(220, 120, 40), (40, 180, 180), (180, 30, 30), (90, 200, 90), (60, 60, 200), (230, 80, 200),
               (150, 110, 60), (240, 240, 240), (40, 40, 40), (200, 200, 60)]
# effect<id+1>.img -> number of palette variants the callers use (assets.md 1.2)
EFFECTS = {n: 0 for n in list(range(1, 16)) + [17, 18, 19, 20, 22, 23, 24]}
EFFECTS.update({1: 1, 2: 1, 11: 1, 12: 1, 19: 1, 20: 1, 8: 2, 15: 2, 13: 4, 22: 3, 18: 11})


# ------------------------------------------------------------------------------------------------
# script0.dat (loadResource slot 5; interpreted by runScript, BS.15:166)
# ------------------------------------------------------------------------------------------------
class Code:
    """Bytecode with labels; jump targets are 3-byte little-endian offsets into the same bank."""

    def __init__(self):
        self.items, self.labels = [], {}

    def __call__(self, *parts):
        for p in parts:
            self.items.append(bytes(p) if isinstance(p, (list, tuple)) else p)
        return self

    def label(self, name):
        self.items.append(("@", name))
        return self

    def to(self, name):                      # a 3-byte target
        self.items.append(("T", name))
        return self

    def build(self):
        pos, out = 0, []
        for it in self.items:
            if isinstance(it, tuple) and it[0] == "@":
                self.labels[it[1]] = pos
            else:
                pos += 3 if isinstance(it, tuple) else len(it)
        for it in self.items:
            if isinstance(it, tuple):
                if it[0] == "T":
                    out.append(le32(self.labels[it[1]])[:3])
            else:
                out.append(it)
        return b"".join(out)


def text(t):                                   # E8: message text, literal runs of up to 127 bytes
    b = t.encode("utf-8")
    runs = b"".join(bytes([len(b[i:i + 127])]) + b[i:i + 127] for i in range(0, len(b), 127))
    assert len(runs) < 256
    return bytes([0xE8, len(runs)]) + runs


OPEN, WAIT, CLOSE, END = b"\xE0\xEC\x00\x7F", b"\xF2", b"\xEE", b"\xFE"  # open: no name tag (speaker 127)
say = lambda t: OPEN + text(t) + WAIT + CLOSE          # a message window: open, text, wait, close
flag_on = lambda n: b"\x00" + le16(n)
flag_off = lambda n: b"\x01" + le16(n)
to_map = lambda m: b"\xFC\x01" + le16(m)                # map change, then the map's bank-1 script
place = lambda obj, d, x, y: bytes([0x32, obj, d, x, y])  # bank 2: put an object on a tile
follow = lambda obj: bytes([0xB3, obj])                   # bank 2: centre the camera on an object
bgm = lambda n: bytes([0xA0, n])
op3 = lambda cat, sub, v: bytes([0xA6, cat, sub, v])     # items, gold, heal, party
gold_gain = lambda v: op3(3, 0, v)                      # + v * 50
gold_loss = lambda v: op3(3, 1, v)                      # - v * 1000, not below 0
heal = lambda m: op3(4, 0, m)                           # refills member m's HP and MP
join = lambda who: op3(4, 6, who)                       # member whose column 19 is who joins
leave = lambda who: op3(4, 6, 100 + who)
add_item = lambda i: op3(0, 0, i)
battle = lambda opt, group, music, enc: bytes([0xA8, opt, group, music, enc])


def choice(c, options):
    """Choice list: 0x40|n, then per option its text and the 3-byte offset it continues at."""
    c(bytes([0x40 | len(options)]))
    for t, lab in options:
        c(text(t)).to(lab)


# flags the script uses (1600 flag bits); New Game+ clears all but 210-469 and 752-871
F_VISITED_TOWN = 3            # world places 0..17 are flags 3..20 (warp item, world-map viewer)
F_SWITCH = 40                 # switch and gate share column 23 = 0 -> flag 40
F_GUARD = 50                  # guard, column 23 = 10
F_TRIGGER = 60                # trigger, column 23 = 20
F_CLASS_PICK = 204            # choices map to jobs 5, 11, 17
F_DRAGON = 197                # riding the flying dragon needs it (BS.4:935)
F_FORMATION = 876             # field-menu row 5
F_PLAYER = 1500               # the player object (row 0) has been defined

TOWN_START = (11, 14)
TOWN_EXIT = (11, 17)
WORLD_START = (WORLD_TOWN[0], WORLD_TOWN[1] + 1)
MAP_WORLD, MAP_TOWN = 0, 1
T_CHAR, T_TILE = 0, 1         # rect ids: a 16 x 32 character and a 16 x 16 thing

# Town objects: (row, rect, kind, x, y, dir, col24, col23, col22, what). Kinds 6..15 use NPC frame
# records 0..9 and NPC_Chara0..9; col22 is the talk event, col23 the shop id or a flag number - 40.
TOWN_OBJECTS = [
    (2, T_CHAR, 6, 3, 3, 1, 0, 0, 10, "talk"),
    (3, T_CHAR, 7, 6, 3, 1, 0, 0, 11, "choice: gold gain or loss"),
    (4, T_TILE, 44, 9, 3, 0, 1, 255, 5, "chest: 500 gold"),
    (5, T_TILE, 44, 11, 3, 0, 2, 43, 2, "chest: 2 x warp item 43"),
    (6, T_TILE, 44, 13, 3, 0, 3, 193, 1, "chest: flying dragon item 193"),
    (7, T_TILE, 56, 16, 3, 0, 0, 0, 12, "switch (flag 40)"),
    (8, T_TILE, 55, 18, 3, 1, 0, 0, 255, "gate linked to the switch"),
    (9, T_TILE, 60, 4, 10, 0, 0, 0, 12, "pushable block"),
    (10, T_TILE, 84, 7, 10, 0, 0, 0, 255, "plate: the block on it runs event 185"),
    (11, T_CHAR, 8, 20, 12, 2, 0, 10, 173, "guard (event 173)"),
    (12, T_CHAR, 9, 2, 11, 3, 0, 0, 13, "inn: 10 gold, full heal, a 30-frame wait"),
    (13, T_CHAR, 10, 2, 13, 3, 0, 0, 14, "shop 0: buy and sell"),
    (14, T_CHAR, 11, 2, 15, 3, 0, 0, 15, "point shop"),
    (15, T_CHAR, 12, 15, 8, 1, 0, 0, 16, "scripted battle (encounter 1, or 229)"),
    (16, T_CHAR, 13, 9, 8, 1, 0, 0, 17, "companion: member 1 joins or leaves"),
    (17, T_CHAR, 14, 21, 6, 2, 0, 0, 18, "credits, epilogue, ending"),
    (18, T_CHAR, 15, 12, 8, 1, 0, 0, 19, "class pick (flag 204)"),
]
TRIGGER = (19, T_TILE, 59, 18, 8, 0, 0, 20, 172, "trigger tile (event 172), once")
EXIT = (20, T_TILE, 106, TOWN_EXIT[0], TOWN_EXIT[1], 0, 0, 0, 20, "exit to the world map")
WORLD_OBJECTS = [
    (2, T_TILE, 106, WORLD_TOWN[0], WORLD_TOWN[1], 0, 0, 0, 21, "town entrance"),
    (3, T_TILE, 57, WORLD_TOWN[0], WORLD_TOWN[1] - 2, 0, 0, 0, 255, "town marker"),
]


def define(o):                                  # bank 1: 0x50 row type kind x y dir col24 col23 col22
    row, rect, kind, x, y, d, c24, c23, c22 = o[:9]
    return bytes([0x50, row, rect, kind]) + le16(x) + le16(y) + bytes([d, c24, c23, c22])


def bank1():
    c = Code()
    c.label("world")
    for o in WORLD_OBJECTS:
        c(define(o))
    c(END)
    c.label("town")
    c(flag_on(F_VISITED_TOWN))
    c(b"\x81" + le16(F_PLAYER) + b"\x00").to("town_objects")      # player defined once
    c(define((0, T_CHAR, 1) + TOWN_START + (0, 0, 0, 255)), flag_on(F_PLAYER))
    c.label("town_objects")
    for o in TOWN_OBJECTS:
        c(define(o))
    c(b"\x81" + le16(F_TRIGGER) + b"\x00").to("town_exit")        # the trigger fires once
    c(define(TRIGGER))
    c.label("town_exit")
    c(define(EXIT), END)
    code = c.build()
    return [(MAP_WORLD, c.labels["world"]), (MAP_TOWN, c.labels["town"])], code


def bank2():
    c = Code()
    c.label("nothing")(END)
    ev = {}

    def event(n):
        ev[n] = "e%d" % n
        c.label("e%d" % n)

    event(0)                                      # new game (BS.65:1520); ends the prologue mode
    # The player is put on the start tile: New Game+ keeps flag F_PLAYER and the cleared save's
    # position (BS.30, map 162), so the town's script doesn't place it again.
    c(op3(0x0F, 0, 0), flag_on(F_DRAGON), flag_on(F_VISITED_TOWN), gold_gain(10), to_map(MAP_TOWN), place(0, 0, *TOWN_START), follow(0), bgm(2), say("welcome"), END)
    for n in (1, 2):                              # escape item 36 / warp item 43 (BS.21:172, 266)
        event(n)
        c(to_map(MAP_TOWN), place(0, 0, *TOWN_START), follow(0), bgm(2), END)
    event(10)                                     # talk, with a speaker face; opens formation
    c(OPEN, b"\xEC\x00\x01", text("hello"), WAIT, CLOSE, flag_on(F_FORMATION), END)
    event(11)                                     # a choice: gold gain or loss
    c(OPEN, text("gold?"), WAIT)
    choice(c, [("gain", "e11g"), ("lose", "e11l")])
    c.label("e11g")(gold_gain(2), text("got 100 gold"), WAIT, CLOSE, END)
    c.label("e11l")(gold_loss(1), text("lost 1000 gold"), WAIT, CLOSE, END)
    event(12)                                     # column 22 of the switch and the block
    c(END)
    event(13)                                     # inn: 10 gold (slot 3), every member healed, a wait (F8 n: n frames)
    c(OPEN, text("rest for 10 gold?"), WAIT)
    choice(c, [("yes", "e13y"), ("no", "e13n")])
    c.label("e13y")(b"\x10\x03" + le16(10), op3(3, 2, 0))
    for m in range(5):
        c(heal(m))
    c(bytes([0xF8, 30]), bytes([0xA1, 31]), text("rested"), WAIT, CLOSE, END)
    c.label("e13n")(CLOSE, END)
    event(14)                                     # shop: list = the talker's column 23
    c(say("shop"), b"\xFD\x00\x00", END)
    event(15)                                     # point shop; variable 69 = unlicensed
    c(say("point shop"), b"\x92\x0F\x00\x45" + le16(1) + b"\x00").to("e15s")
    c(say("not licensed"))
    c.label("e15s")(b"\xFD\x0E", b"\xFD\x01\x01", END)
    event(16)                                     # scripted battle
    c(OPEN, text("fight?"), WAIT)
    choice(c, [("fight", "e16a"), ("strong", "e16b"), ("no", "e16n")])
    c.label("e16a")(CLOSE, battle(1, 0, 4, ENC_SCRIPT), say("won"), END)
    c.label("e16b")(CLOSE, battle(1, 0, 4, ENC_LICENCE), say("won"), END)
    c.label("e16n")(CLOSE, END)
    event(17)                                     # a member joins or leaves
    c(OPEN, text("travel with me?"), WAIT)
    choice(c, [("join", "e17j"), ("leave", "e17l")])
    c.label("e17j")(join(1), text("member 1 joined"), WAIT, CLOSE, END)
    c.label("e17l")(leave(1), text("member 1 left"), WAIT, CLOSE, END)
    event(18)                                     # the ending: credits (phase 15), then event 100
    c(OPEN, text("end the game?"), WAIT)
    choice(c, [("yes", "e18y"), ("no", "e18n")])
    c.label("e18y")(CLOSE, b"\xFD\x05\x00", END)
    c.label("e18n")(CLOSE, END)
    event(19)                                     # class pick under flag 204
    c(OPEN, text("pick a class"), WAIT, flag_on(F_CLASS_PICK))
    choice(c, [("class 5", "e19a"), ("class 11", "e19b"), ("class 17", "e19c")])
    for lab, item in (("e19a", 5), ("e19b", 11), ("e19c", 17)):
        c.label(lab)(flag_off(F_CLASS_PICK), add_item(item), text("got item %d" % item), WAIT, CLOSE, END)
    event(20)                                     # town exit -> world map
    c(to_map(MAP_WORLD), place(0, 1, *WORLD_START), follow(0), bgm(1), END)
    event(21)                                     # world entrance -> town
    c(to_map(MAP_TOWN), place(0, 0, *TOWN_START), follow(0), bgm(2), END)
    event(30)                                     # after the epilogue crawl (BS.65:1539)
    c(say("epilogue over"), b"\xFD\x05\x02", END)   # -> ending fade (state 9) -> state 11
    event(100)                                    # after the credits (BS.4:1282)
    c(say("the end"), b"\xFD\x05\x03", END)       # -> epilogue crawl (state 3) -> event 30
    event(102)                                    # an opened chest examined again
    c(say("empty"), END)
    event(103)                                    # a chest: the code wrote the text already
    c(OPEN, WAIT, CLOSE, END)
    event(114)
    c(say("lever"), END)
    event(172)                                    # trigger tile: runs once, then goes away
    c(say("a trigger"), b"\x31\xFF\x00", END)
    event(173)                                    # guard: seen, sent back
    c(say("halt"), place(0, 0, *TOWN_START), END)
    event(185)                                    # every plate under a block
    c(say("solved"), END)
    code = c.build()
    keys = [(k, c.labels[ev[k]] if k in ev else c.labels["nothing"]) for k in range(189)]
    return keys, code


def script0():
    rects = [(T_CHAR, (0, 0, 1, 2), (0, 1, 1, 2)),       # body x,y,w,h and hit box l,t,r,b, in 16ths
             (T_TILE, (0, 0, 1, 1), (0, 0, 1, 1))]
    out = bytearray(4) + bytes([len(rects)])
    for rid, body, hit in rects:
        out += bytes([rid]) + bytes(body) + bytes(hit)

    def layer(keys, code):
        idx = b"".join(bytes([k]) + le32(v)[:3] for k, v in keys)
        return le32(len(idx)) + idx + le32(len(code)) + code
    out += layer([(0, 0)], END)                           # bank 0: object scripts; offset 0 ends
    out += layer(*bank1())
    out += layer(*bank2())
    return bytes(out)


# ------------------------------------------------------------------------------------------------
# Sounds (loadResource slot 2): entries 0-40 and 50; 41-49 are never opened
# ------------------------------------------------------------------------------------------------
SOUNDS = (["BGM0%d.ogg" % i for i in range(7)] + ["Jin00_a.ogg", "Jin00_b.ogg", "Jin00_c.ogg", "Jin01.ogg"]
          + ["se%02d.ogg" % i for i in range(30)] + ["BGM00_opning.ogg"])


def ogg():
    """One tiny Ogg Vorbis file (50 ms of silence); -R makes sox repeatable."""
    tmp = os.path.join(OUT, ".tmp.ogg")
    subprocess.run(["sox", "-R", "-n", "-r", "8000", "-c", "1", tmp, "trim", "0", "0.05"], check=True)
    with open(tmp, "rb") as f:
        data = f.read()
    os.remove(tmp)
    assert data[:4] == b"OggS" and b"vorbis" in data[:64]
    return data


# ------------------------------------------------------------------------------------------------
# Python copies of the readers: every file is parsed back the way the game parses it
# ------------------------------------------------------------------------------------------------
def rd16(b, p): return b[p] | b[p + 1] << 8
def rd32(b, p): return struct.unpack("<i", bytes(b[p:p + 4]))[0]


def check_text(b):                                     # BS.63:471-526
    n = rd16(b, 0); d = b[2:2 + n]; pos = 4; rows = []
    for g, c in enumerate((211, 18, 52, 175, 6, 15, 50, 50, 104, 163, 17, 20)):
        a, z = [], []
        for i in range(c):
            if g > 5:
                if g == 6:
                    ln = rd16(d, pos); pos += 2; st = pos
                else:
                    st, ln = pos + 1, d[pos]
                a.append(d[st:st + ln].decode()); pos = st + ln
            else:
                for out in (a, z):
                    st, ln = pos + 1, d[pos]; out.append(d[st:st + ln].decode()); pos = st + ln
        rows += [a, z] if g <= 5 else [a]
        pos += 4
    for i in range(12):
        st, ln = pos + 1, d[pos]; pos = st + ln
    assert pos <= n and len(rows) == 18 and rows[14][0] == "name 0"
    return rows


def check_strings(b, count, hdr, start=4):             # text_add (u16 len16) / script_msg (u32 len16)
    n = rd16(b, 0) if hdr == 2 else rd32(b, 0); d = b[hdr:hdr + n]; pos = start; out = []
    for i in range(count):
        ln = rd16(d, pos); pos += 2; out.append(d[pos:pos + ln].decode()); pos += ln
    assert pos <= n
    return out


def check_help(b, counts):                             # BS.63:882-902
    n = rd16(b, 0); d = b[2:2 + n]; pos = 4
    for g in range(33):
        for i in range(counts[g]):
            st, ln = pos + 1, d[pos]; d[st:st + ln].decode(); pos = st + ln
        pos += 4
    assert pos <= n


def check_ex_text(b, en):                              # BS.63:1179-1312
    n = rd16(b, 0); d = b[2:2 + n]; pos = 4; secs = []
    layout = [5, 16, 27, 18, 4, 13, 24, 3, (17 if en else 15) * 5, 13, 13, 6, 12, 19, 9, 43, 6]
    for k, c in enumerate(layout):
        s = []
        for i in range(c):
            st, ln = pos + 1, d[pos]; s.append(d[st:st + ln].decode()); pos = st + ln
        secs.append(s)
        if k not in (9, 16):                           # no gap between the system labels and hints
            pos += 4
    assert pos == n and secs[6] == IMAGE_NAMES, (pos, n)
    return secs


def check_ex_table(b):                                 # BS.63:903-1162, the fields the script relies on
    n = rd16(b, 0); d = b[2:2 + n]; assert n == 6546
    s = lambda p: struct.unpack("<h", bytes(d[p:p + 2]))[0]
    t = {"helpCounts": [d[359 + i] for i in range(33)], "passableMin": [s(752 + 2 * i) for i in range(8)],
         "animBase": [s(768 + 2 * i) for i in range(8)], "animLimit": [s(784 + 2 * i) for i in range(8)],
         "shops": [[s(800 + 60 * r + 2 * i) for i in range(30)] for r in range(18)],
         "zones": [[s(1880 + 10 * z + 2 * i) for i in range(5)] for z in range(20)],
         "iconIds": [s(2080 + 2 * i) for i in range(28)],
         "enemies": [[s(2136 + 12 * g + 2 * i) for i in range(6)] for g in range(270)],
         "tableO": [[s(562 + 4 * i), s(564 + 4 * i)] for i in range(10)],
         "effectValues": [s(674 + 2 * i) for i in range(15)], "baseStats4": [list(d[55 + 8 * c:63 + 8 * c]) for c in range(5)]}
    for row in t["enemies"]:
        assert all(-1 <= e < 151 for e in row) and row[0] >= 0
    for z in t["zones"]:
        assert 0 <= z[4] < 27
    assert all(v > 0 for c in t["baseStats4"] for v in c[:2])
    assert t["iconIds"][t["zones"][0][4]] < t["iconIds"][t["zones"][0][4] + 1]
    return t


def check_table(b):                                    # BS.63:527-643
    assert len(b) == 19351
    exp = [rd32(b, 9706 + 4 * i) for i in range(99)]
    assert all(exp[i] < exp[i + 1] for i in range(98))
    prices = [rd32(b, 10498 + 4 * i) for i in range(211)]
    frames = [[rd32(b, 15068 + 28 * r + 4 * k) for k in range(7)] for r in range(50)]
    levels = [b[16500 + u * 7 + 6] for u in range(5)]  # initBattle: damageValues[level - 1]
    assert all(1 <= v <= 99 for v in levels)
    assert all(0 <= f[4] < 40 and f[2] > 0 and f[3] > 0 and f[6] in (0, 1, 2, 3, 4) for f in frames)
    for i in SHOP0:
        assert prices[i] > 0
    return {"frames": frames, "prices": prices}


def check_enemies(b):                                  # BS.48:77-113
    n = rd16(b, 0); d = b[2:2 + n]
    cd = [[rd32(d, (m * 42 + k) * 4) for k in range(42)] for m in range(151)]
    pos = 151 * 42 * 4 + 4
    for m in range(151):
        ln = d[pos]; pos += 1 + ln
    assert pos <= n
    return cd


def map_position(mid):                                 # BS.63:249-376
    pos = {1: 1, 7: 2, 13: 3, 21: 4, 28: 5, 33: 6, 38: 7, 45: 8, 50: 9, 5: 15, 8: 111, 9: 112, 10: 113,
           11: 114, 12: 115}
    for ids, p in (((2, 29, 47), 10), ((14, 23, 34, 41, 52), 11), ((3, 30, 46), 12), ((15, 22, 35, 40, 51), 13),
                   ((4, 53), 14), ((6, 31, 48, 54), 16), ((32, 55), 17), ((17, 36, 42), 18),
                   ((18, 25, 37, 43), 19), ((19, 26, 44), 20), ((20, 27), 21), ((49, 144), 22)):
        for i in ids:
            pos[i] = p
    return mid - 33 if mid >= 56 and mid != 0x90 else pos.get(mid, mid)


def check_map(b, mid, size):
    assert len(b) <= size
    buf = b + bytes(size - len(b)); at = 0; idx = map_position(mid) if mid else 1
    while idx > 1:
        at += 5 + buf[at] * buf[at + 1] * 2; idx -= 1
    w, h, ts, var, extra = buf[at:at + 5]
    assert w and h and ts < 8 and var == 0
    cells = [buf[at + 5 + 2 * i] << 8 | buf[at + 6 + 2 * i] for i in range(w * h)]
    assert all(c >> 12 <= 7 for c in cells)
    return w, h, ts, cells


def check_img(b, hdr, variant):                        # BS.63:161-209, 1325-1333, 1433; BS.48:128; BS.66:322-363
    n = rd16(b, 0) if hdr == 2 else rd32(b, 0)
    data = bytearray(b[hdr:hdr + n]); s = hdr + n
    assert len(data) == n and data[:8] == b"\x89PNG\r\n\x1a\n"
    if variant > 0:
        bl = rd16(b, s); s += 2
        for _ in range(variant - 1):
            s += bl; bl = rd16(b, s); s += 2
        pos = rd32(b, s); cnt = (b[s + 4] + 1) * 3; st = pos + 8 + b[s + 5] * 3; s += 6
        ln = struct.unpack(">I", bytes(data[pos:pos + 4]))[0]
        data[st:st + cnt] = b[s:s + cnt]; s += cnt
        data[pos + 8 + ln:pos + 12 + ln] = b[s:s + 4]
        plte = bytes(data[pos + 4:pos + 8 + ln])
        assert struct.unpack(">I", bytes(data[pos + 8 + ln:pos + 12 + ln]))[0] == zlib.crc32(plte) & 0xFFFFFFFF
    return png_size(bytes(data))


def png_size(p):
    assert p[:8] == b"\x89PNG\r\n\x1a\n" and p[12:16] == b"IHDR"
    w, h = struct.unpack(">II", p[16:24])
    assert w >= 2 and h >= 2 and w * 100 // 150 >= 1 and h * 100 // 150 >= 1
    return w, h


def check_effect0(b):                                  # BS.66:383-416
    n = rd32(b, 4); assert n < 255; pos = 8; offs = [0] * n
    for i in range(n):
        offs[b[pos]] = rd32(b, pos + 1); pos += 5
    size = rd32(b, pos); data = b[pos + 4:pos + 4 + size]
    assert all(data[(o & 0xFFFFFF) + 1:].find(b"\xFF") >= 0 for o in offs)


def read_script0(b):                                   # BS.63:644-690
    pos = 4; rc = b[pos]; pos += 1; assert rc >= 1
    body, hit = {}, {}
    for _ in range(rc):
        rid = b[pos]; body[rid] = [struct.unpack("b", b[pos + 1 + i:pos + 2 + i])[0] * 16 for i in range(4)]
        hit[rid] = [struct.unpack("b", b[pos + 5 + i:pos + 6 + i])[0] * 16 for i in range(4)]; pos += 9
    idx, layers = [], []
    for layer in range(3):
        cnt = rd32(b, pos) // 4; pos += 4; ix = [None] * cnt
        for _ in range(cnt):
            ix[b[pos]] = b[pos + 1] | b[pos + 2] << 8 | b[pos + 3] << 16; pos += 4
        ln = rd32(b, pos); pos += 4
        layers.append(b[pos:pos + ln]); pos += ln
        assert None not in ix
        idx.append(ix)
    assert pos == len(b)
    return body, hit, idx, layers


def walk(code, bank, start, seen):
    """Decodes runScript's operand layout from start, following branches, choices and jumps, and
    checks that every path reaches an end (FE) or a stop that resumes later. Returns the objects a
    bank-1 script defines and the events a bank-2 script uses."""
    todo, found = [start], {"objects": [], "ops": set()}
    while todo:
        pc = todo.pop()
        while True:
            if (bank, pc) in seen:
                break
            seen.add((bank, pc))
            assert 0 <= pc < len(code), (bank, pc)
            ra = code[pc]; pc += 1; fam = ra & 0xF0
            found["ops"].add(ra)
            if fam == 0x00:
                pc += 2 + (2 if ra & 2 else 0)
            elif fam == 0x10:
                pc += 1
                if ra & 0x0C:
                    if not ra & 0x08:
                        pc += 1 if ra & 2 else 2
                    elif not ra & 0x04:
                        pc += 1 + (1 if ra & 2 else 2)
                    else:
                        pc += 3
                elif not ra & 2:
                    pc += 2 if not ra & 1 else 1
            elif fam == 0x20:
                pc = code[pc] | code[pc + 1] << 8 | code[pc + 2] << 16
            elif fam == 0x30:
                assert bank == 2 and (ra & 0x0F) in (1, 2, 4, 5, 6), hex(ra)
                pc += {1: 2, 2: 4, 4: 1, 5: 1, 6: 2}[ra & 0x0F]
            elif fam in (0x40, 0x50):
                if bank == 1:
                    row, rect, kind = code[pc], code[pc + 1], code[pc + 2]
                    found["objects"].append((row, rect, kind, rd16(code, pc + 3), rd16(code, pc + 5),
                                             code[pc + 7], code[pc + 8], code[pc + 9], code[pc + 10]))
                    pc += 11
                elif bank == 2:
                    n = ra & 0x0F; assert fam == 0x40 and n >= 2
                    for _ in range(n):
                        assert code[pc] == 0xE8, "a choice text must follow"
                        pc += 2 + code[pc + 1]
                        todo.append(code[pc] | code[pc + 1] << 8 | code[pc + 2] << 16); pc += 3
                    break
                else:
                    raise AssertionError("bank 0 moves are not used")
            elif fam == 0x60:
                pc += 2 if bank == 1 else 1
            elif fam == 0x80:
                pc += 2 if not ra & 0x0C else 1
                if ra & 0x0C:
                    pc += 1 if ra & 0x08 else 2
                elif ra & 3 >= 2:
                    pc += 2
                todo.append(code[pc + 1] | code[pc + 2] << 8 | code[pc + 3] << 16); pc += 4
            elif fam == 0x90:
                assert code[pc] & 0x0F == 0x0F and ra & 0x0C == 0
                pc += 3 + 2
                todo.append(code[pc + 1] | code[pc + 2] << 8 | code[pc + 3] << 16); pc += 4
            elif fam == 0xA0:
                if ra & 0x08:
                    pc += 4; found["ops"].add(("battle", code[pc - 1])); break   # stops; resumes after the battle
                elif ra & 0x04:
                    if ra & 0x02:
                        found["ops"].add(("A6", code[pc], code[pc + 1])); pc += 3
                    else:
                        pc += 1
                else:
                    pc += 1
            elif fam == 0xB0:
                assert bank == 2 and ra == 0xB3           # camera mode 3: on the object named next
                pc += 1
            elif fam == 0xE0:
                assert bank == 2
                if ra & 0x08 == 0:
                    assert ra == 0xE0
                elif ra & 0x04 == 0:
                    n = code[pc]; pc += 1; end = pc + n
                    while pc < end:
                        k = code[pc]; assert k < 0x80, "only literal runs are written"
                        code[pc + 1:pc + 1 + k].decode(); pc += 1 + k
                    assert pc == end
                elif ra & 0x02 == 0:
                    pc += 2
            elif fam == 0xF0:
                if ra & 0x08 == 0:
                    assert ra == 0xF2
                elif ra & 0x04 == 0:
                    pc += 1
                elif ra & 0x02:
                    break                                  # FE: the end
                elif ra & 0x01 == 0:
                    assert code[pc] == 1; found["ops"].add(("map", rd16(code, pc + 1))); pc += 3
                else:
                    sub = code[pc]; found["ops"].add(("FD", sub, code[pc + 1] if sub != 0x0E else None))
                    pc += 1 if sub == 0x0E else 2
            else:
                raise AssertionError("unused family %x" % fam)
    return found


def check_script(b):
    body, hit, idx, layers = read_script0(b)
    assert layers[0][idx[0][0]] == 0xFE and layers[0][0] == 0xFE
    seen, objects, used = set(), {}, {}
    for mid in (MAP_WORLD, MAP_TOWN):
        found = walk(layers[1], 1, idx[1][mid], seen)
        objects[mid] = found["objects"]
        for o in found["objects"]:
            assert o[1] in body, "object type below rectCount"
    for k, off in enumerate(idx[2]):
        used[k] = walk(layers[2], 2, off, set())["ops"]
    for k in (0, 1, 2, 30, 100, 102, 103, 172, 173, 184, 185):
        assert k < len(idx[2])
    for mid, objs in objects.items():
        for o in objs:
            if o[2] < 43 or o[2] in (44, 56, 60):
                assert 0 <= o[8] < 255 and o[8] < len(idx[2]) or o[2] == 1
    return body, hit, idx, objects, used


def main():
    if os.path.isdir(OUT):
        for f in os.listdir(OUT):
            os.remove(os.path.join(OUT, f))
    os.makedirs(OUT, exist_ok=True)
    d = {}
    for sfx in SFX:
        d["text%s.dat" % sfx] = write("text%s.dat" % sfx, text_dat())
        d["text_add%s.dat" % sfx] = write("text_add%s.dat" % sfx, text_add())
        d["help_text%s.dat" % sfx] = write("help_text%s.dat" % sfx, help_text())
        d["script_msg%s.dat" % sfx] = write("script_msg%s.dat" % sfx, script_msg())
        d["ex_text%s.dat" % sfx] = write("ex_text%s.dat" % sfx, ex_text(sfx == "_en"))
        d["ene_par_name%s.dat" % sfx] = write("ene_par_name%s.dat" % sfx, ene_par_name())
    d["ex_table.dat"] = write("ex_table.dat", ex_table())
    d["table.dat"] = write("table.dat", table_dat())
    d["btmap.dat"] = write("btmap.dat", btmap())
    d["effect0.dat"] = write("effect0.dat", effect0())
    d["world00.map"] = write("world00.map", world_map())
    d["town_dungeon.map"] = write("town_dungeon.map", town_map())
    d["script0.dat"] = write("script0.dat", script0())
    pngs = images()
    for name, data in pngs.items():
        write(name, data)
    imgs = img_files()
    for name, data in imgs.items():
        write(name, data)
    sound = ogg()
    for name in SOUNDS:
        write(name, sound)

    # ---- read everything back ----
    for sfx in SFX:
        check_text(d["text%s.dat" % sfx])
        strs = check_strings(d["text_add%s.dat" % sfx], 270, 2)
        assert strs[19] == "yes" and strs[20] == "no"
        check_strings(d["script_msg%s.dat" % sfx], 3214, 4)
        check_ex_text(d["ex_text%s.dat" % sfx], sfx == "_en")
        check_enemies(d["ene_par_name%s.dat" % sfx])
    ex = check_ex_table(d["ex_table.dat"])
    for sfx in SFX:
        check_help(d["help_text%s.dat" % sfx], ex["helpCounts"])
    tab = check_table(d["table.dat"])
    check_effect0(d["effect0.dat"])
    wmap = check_map(d["world00.map"], 0, 115205)
    tmap = check_map(d["town_dungeon.map"], MAP_TOWN, 442810)
    assert wmap[2] == 0 and tmap[2] != 0
    body, hit, idx, objects, used = check_script(d["script0.dat"])
    for mid, (w, h, ts, cells) in ((MAP_WORLD, wmap), (MAP_TOWN, tmap)):
        for o in objects[mid]:
            assert 0 <= o[3] < w and 0 <= o[4] < h, o
            if ts and o[2] != 106:                     # things stand on floor tiles
                assert cells[o[4] * w + o[3]] & 0xFF < ex["passableMin"][ts], o
        kinds = {o[2] for o in objects[mid]}
        for o in objects[mid]:
            if 6 <= o[2] <= 40:
                assert "NPC_Chara%d.img" % tab["frames"][o[2] - 6][4] in imgs
    assert len(idx[1]) > max(MAP_WORLD, MAP_TOWN)
    for name in IMAGE_NAMES:
        assert name + ".img" in imgs
    for name, data in imgs.items():
        hdr = 2 if name.startswith(("P_Chara", "effect")) else 4
        for v in range(EFFECTS.get(int(name[6:-4]), 0) + 1 if name.startswith("effect") else 1):
            check_img(data, hdr, v)
    for name, data in pngs.items():
        png_size(data)
    print("wrote %d files to %s; all read back" % (len(os.listdir(OUT)), OUT))


def layout():
    """The README's list: where each scripted job is on the maps (tile x, y)."""
    print("| map | tile (x, y) | object (kind) | event | job |\n|---|---|---|---|---|")
    print("| town (map 1) | %d, %d | player (1) | - | new game starts here (event 0) |" % TOWN_START)
    for o in TOWN_OBJECTS + [TRIGGER, EXIT]:
        print("| town (map 1) | %d, %d | %s (%d) | %s | %s |" % (o[3], o[4], "row %d" % o[0], o[2],
              o[8] if o[8] < 255 and o[2] not in (44, 56, 60) else "-", o[9]))
    for o in WORLD_OBJECTS:
        print("| world (map 0) | %d, %d | %s (%d) | %s | %s |" % (o[3], o[4], "row %d" % o[0], o[2],
              o[8] if o[8] < 255 else "-", o[9]))


if __name__ == "__main__":
    layout() if sys.argv[1:] == ["--layout"] else main()
