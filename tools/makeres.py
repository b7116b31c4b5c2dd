#!/usr/bin/env python3
"""Writes the binary resources of Spicy Red Cliff (placeholder art, packs, .spx, MIDI, map_0.mp)
and rewrites the pack offsets in datas/global.inf and datas/roles.inf so they always match.

usage: python3 tools/makeres.py [resources dir]   (default: src/main/resources next to tools/)

Pack = records [4-byte big-endian length][PNG]; an offset is the byte position of a length.
Art is flat colour at exactly the size the code cuts it into (the tileset has one colour per tile).
Text files are kept by hand (UTF-8, CRLF); only the offset numbers in them are rewritten here.
"""
import os, re, struct, sys, zlib

RES = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def png(w, h, *colours):
    """RGB PNG; the width is split into equal blocks, one per colour."""
    bw = w // len(colours)
    row = b''.join(bytes.fromhex('%06x' % c) * bw for c in colours)
    raw = (b'\0' + row) * h
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def write(path, data):
    path = os.path.join(RES, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# (pack, name, w, h, colour(s)); sizes follow the splits in GameResources and its callers
UI, MS, ME, BG, OT, FA, RO = ('resimg/uires', 'resimg/map/allmapsources', 'resimg/map/allmapelements',
                              'resimg/map/allbg', 'resimg/allothers', 'resimg/allfaces', 'resimg/allroles')
PACKED = [(UI, 'sysmenuback', 176, 208, 0x283848)]
PACKED += [(UI, 'kuang_nei_%d' % i, 4, 4, 0xc8c8c8) for i in range(8)]
PACKED += [(UI, 'kuang_wai_%d' % i, 4, 4, 0x808080) for i in range(8)]
PACKED += [
    (UI, 'money', 66, 8, 0xf0f0f0),          # 1x11 digits
    (UI, 'gold', 8, 8, 0xffc800),
    (UI, 'yes', 24, 12, 0x40a040), (UI, 'back', 24, 12, 0xa0a0a0), (UI, 'cancel', 24, 12, 0xa04040),
    (UI, 'shadow', 16, 4, 0x202020),         # shadow under map characters
    (UI, 'xzjt', 8, 8, 0xffffff),
    (UI, 'anbutton', 32, 16, 0xe0e000),      # 1x2 "press 5" prompt
    (UI, 'menuicon', 16, 16, 0xb0b0b0),
    (UI, 'emotions', 64, 96, 0xffffff),      # 6 rows x 4 frames
    (UI, 'LSnum', 60, 7, 0xffffff),          # 1x12: 0-9, '/', spare
    (UI, 'jt', 15, 5, 0xffff00),             # 1x3
    (UI, 'zhuangbei', 96, 16, 0xa08060),     # 1x6
    (UI, 'bt_0', 168, 20, 0x505050), (UI, 'bt_1', 168, 20, 0x909090),   # bt_1: 6 tabs
    (UI, 'zi', 16, 144, 0x80c0ff),           # 9x1
    (UI, 'jn0', 96, 24, 0xff8040), (UI, 'jn1', 96, 24, 0x40c0ff),       # 1x4 each
    (UI, 'bg_b', 176, 50, 0x303040),
    (UI, 'middleUI_choose', 96, 24, 0x8080c0), (UI, 'middleUI_choose_kuang', 32, 32, 0xc0c0c0),
    (UI, 'middleUI_choose_middle', 40, 40, 0x404060), (UI, 'middleUI_choose_font', 96, 16, 0xe0e0a0),
    (UI, 'bottomUI_head', 104, 21, 0xd0a080),  # 1x2 portraits 52x21
    (UI, 'UI_shou', 12, 12, 0xffffff),
    (UI, 'hp1', 60, 6, 0xff4040), (UI, 'hp2', 60, 6, 0x40ff40),         # 1x10
    (UI, 'hp', 60, 6, 0xe03030), (UI, 'mp', 60, 6, 0x3060e0), (UI, 'nuqi', 60, 6, 0xe0a020),
    (UI, 'hpmpkuang', 64, 10, 0x202020),
    (UI, 'shopName', 168, 20, 0x806040), (UI, 'shopName2', 168, 20, 0xc09060),   # 1x6
    (MS, 'tiles0', 64, 16, (0x3c8c3c, 0xc8b478, 0x1e501e, 0x3c64c8)),  # grass, path, tree, water
    (MS, 'jiangbian', 352, 208, 0xd8c890),
    (ME, 'CJ-110', 16, 16, 0x8b5a2b), (ME, 'well', 16, 24, 0x707070), (ME, 'lantern', 48, 16, 0xff6020),
    (BG, 'bg0', 176, 160, 0x507050),
    (OT, 'loadingE', 440, 6, 0xffcc66), (OT, 'cg0', 176, 208, 0x602020),   # cg0: global.inf cgimgs, cmd 88
    (FA, 'face0', 50, 50, 0xc04040), (FA, 'face1', 50, 50, 0x4060c0),   # allfaces row i = face i
    (RO, 'hero', 48, 96, 0xd02020), (RO, 'ally', 48, 96, 0x20a020),     # 4 dirs x 3 frames of 16x24
    (RO, 'villager', 48, 96, 0x2040d0), (RO, 'merchant', 16, 24, 0x9030a0),
    (RO, 'smith', 64, 24, 0xe08020), (RO, 'doctor', 48, 24, 0xe0e0e0),  # kind 2: 1x4 directions; kind 4: 1x3 frames
    (RO, 'guard', 48, 96, 0x606060),
]
PLAIN = [  # (path, w, h, colour)
    ('g/gameLogo.png', 120, 60, 0xb02020), ('g/soundAsk.png', 120, 20, 0x808080),
    ('g/yes.png', 24, 12, 0x40a040), ('g/no.png', 24, 12, 0xa04040),
    ('g/logo2.png', 120, 80, 0x2050a0), ('g/logo3.png', 120, 80, 0x20a050), ('g/logo4.png', 120, 80, 0xa08020),
    ('g/last.png', 16, 16, 0x000000),
    ('resimg/skills/allskills', 32, 32, 0xfff080),
]
# battle fighters: enemys.inf row = id -> (enemyspx file, picture id col 2, colour, side +1 party / -1 foe)
FIGHTERS = [('hero.spx', 0, 0xd02020, 1), ('ally.spx', 1, 0x20a020, 1), ('soldier.spx', 2, 0x806030, -1),
            ('wolf.spx', 3, 0x909090, -1), ('captain.spx', 4, 0x602080, -1)]
MIDIS = {'m0.mid': [60, 64, 67, 72, 67, 64], 'm1.mid': [57, 60, 64, 69, 64, 60]}
# map 0: '.' grass, '=' path, 'T' tree, '~' water, 'B' box tile, 'W' well tile (B/W blocked, art on top)
MAP0 = ['TTTTTTTTTTTTTTTTTTTT',
        'T..................T',
        'T.~~~..............T',
        'T.~~~.....B....W...T',
        'T..................T',
        'T.........=........T',
        'T.........=........T',
        'T.........==========',
        'T.........==========',
        'T.........=........T',
        'T.........=........T',
        'T.........=........T',
        'T.........=........T',
        'T.........=........T',
        'T.........B........T',
        'TTTTTTTTTTTTTTTTTTTT']
TILE = {'.': (0, -1, 0), '=': (1, -1, 0), 'T': (0, 2, 1), '~': (3, -1, 1), 'B': (0, -1, 1), 'W': (0, -1, 1)}


def spx(frames, actions):
    out = struct.pack('>H', len(frames)) + b''.join(struct.pack('>6h', *f) for f in frames)
    out += struct.pack('>H', len(actions))
    return out + b''.join(struct.pack('>%dH' % (len(a) + 1), len(a), *a) for a in actions)


def midi(notes):
    ev = b'\x00\xff\x51\x03\x07\xa1\x20\x00\xc0\x00'          # tempo 120 bpm, piano
    for n in notes:
        ev += bytes([0x00, 0x90, n, 0x60, 0x60, 0x80, n, 0x40])  # a quarter note each
    ev += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def rle(cells):
    out, i = b'', 0
    while i < len(cells):
        n = 1
        while i + n < len(cells) and n < 127 and cells[i + n] == cells[i]:
            n += 1
        out += struct.pack('>H', n << 9 | (cells[i] + 1))
        i += n
    return out


def main():
    packs, offsets = {}, {}
    for pack, name, w, h, col in PACKED:
        assert name not in offsets, 'duplicate name ' + name
        data = png(w, h, *(col if isinstance(col, tuple) else (col,)))
        buf = packs.setdefault(pack, bytearray())
        offsets[name] = len(buf)
        buf += struct.pack('>I', len(data)) + data
    for pack, buf in packs.items():
        write(pack, bytes(buf))
    for path, w, h, col in PLAIN:
        write(path, png(w, h, col))
    for name, pic, col, side in FIGHTERS:
        write('resimg/roles/p%d' % pic, png(32, 32, col))
        frames = [(0, 0, 24, 32, -12, -32), (0, 0, 24, 32, -12 + 4 * side, -30),      # stand, hurt
                  (0, 0, 32, 10, -16, -10), (0, 0, 24, 32, -12 - 6 * side, -32)]     # dead, lunge
        # actions 0 idle, 1 hurt, 2, 3 dead, 4-9 skill slots (release frame 1, enemys.inf col 21)
        write('spx/' + name, spx(frames, [[0], [1, 1, 1], [0, 0, 0], [2]] + [[0, 3, 3, 0]] * 6))
    # skill effects: one action per animation id (>= 3 frames, key frames in skills.inf skillkeyframes)
    write('spx/skill', spx([(0, 0, 8, 8, -4, -20), (0, 0, 16, 16, -8, -24), (0, 0, 32, 32, -16, -32)],
                           [[0, 1, 2], [2, 1, 0], [0, 1, 2, 2], [0, 2, 0, 2]]))
    for name, notes in MIDIS.items():
        write('resmidi/' + name, midi(notes))
    layers = [[TILE[c][k] if k < 2 else (0 if TILE[c][2] else -1) for row in MAP0 for c in row] for k in range(3)]
    write('datas/maps/map_0.mp', struct.pack('>bb', len(MAP0), len(MAP0[0])) + rle(sum(layers, [])))

    # rewrite offsets: global.inf 'n=name|offset' rows and allfaces 'i=offset' rows, roles.inf column 3
    faces = [n for p, n, *_ in PACKED if p == FA]
    path = os.path.join(RES, 'datas', 'global.inf')
    lines, section, used = open(path, encoding='utf-8', newline='').read().split('\r\n'), None, set()
    for i, line in enumerate(lines):
        if line.endswith(':') and '=' not in line:
            section = line[:-1]
        m = re.match(r'^(\w+=)([^|]+)\|-?\d+$', line)
        if m:
            if m.group(2) not in offsets:
                sys.exit('global.inf: no image named ' + m.group(2))
            lines[i] = '%s%s|%d' % (m.group(1), m.group(2), offsets[m.group(2)])
            used.add(m.group(2))
        elif section == 'allfaces' and re.match(r'^\d+=\d+$', line):
            k = int(line.split('=')[0])
            lines[i] = '%d=%d' % (k, offsets[faces[k]])
            used.add(faces[k])
    open(path, 'w', encoding='utf-8', newline='').write('\r\n'.join(lines))
    path = os.path.join(RES, 'datas', 'roles.inf')
    lines = open(path, encoding='utf-8', newline='').read().split('\r\n')
    for i, line in enumerate(lines):
        cells = line.split('|')
        if len(cells) == 12:
            cells[2] = str(offsets[cells[1]])
            lines[i] = '|'.join(cells)
            used.add(cells[1])
    open(path, 'w', encoding='utf-8', newline='').write('\r\n'.join(lines))
    unused = [n for _, n, *_ in PACKED if n not in used]
    if unused:
        print('warning: images no text file names:', ', '.join(unused))


main()
