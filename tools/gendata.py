#!/usr/bin/env python3
"""Writes every resource the game reads into src/main/resources: plain placeholder art (one colour
per image), neutral placeholder names and texts, and the data the readers in src/main/java expect.
Run from anywhere:  python3 tools/gendata.py   (standard library only, deterministic output)."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def d(f, *v):
    """Big-endian DataOutputStream fields: b h i B H ? as struct, u = writeUTF."""
    if 'u' not in f:
        return struct.pack('>' + f, *v)
    out = b''
    for c, x in zip(f, v):
        if c == 'u':
            e = x.encode('utf-8')
            out += struct.pack('>H', len(e)) + e
        else:
            out += struct.pack('>' + c, x)
    return out


def put(path, data):
    path = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data.encode('utf-8') if isinstance(data, str) else data)


def png(w, h, *cells):
    """RGB PNG of equal-width cells, one plain colour each."""
    def chunk(t, b):
        return struct.pack('>I', len(b)) + t + b + struct.pack('>I', zlib.crc32(t + b))
    raw = (b'\0' + b''.join(bytes(c) * (w // len(cells)) for c in cells)) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def pak(entries):
    """ResourcePack: s2 count, count x {UTF name, s4 size}, the blobs; every blob byte XOR 0x01."""
    head = d('h', len(entries)) + b''.join(d('ui', n, len(b)) for n, b in entries)
    return head + b''.join(bytes(x ^ 1 for x in b) for n, b in entries)


DIGITS = 11  # equal cells of the digit strips: 0-9 and '/'
GREY, BLUE, RED, GREEN, YELLOW, WHITE = (128, 128, 128), (60, 90, 200), (200, 60, 60), (60, 160, 60), (230, 200, 40), (250, 250, 250)


# ---------------------------------------------------------------- packs and loose images
def images():
    icon = png(12, 12, GREY)
    put('/c.pak', pak([('border.png', png(6, 6, GREY)), ('num.png', png(DIGITS * 6, 8, WHITE)),
                       ('num_big.png', png(DIGITS * 8, 12, WHITE)), ('arrow.png', png(6, 9, YELLOW)),
                       ('me.png', png(DIGITS * 7, 10, RED)), ('in.png', icon), ('r.png', icon), ('o.png', icon)]))
    names = ['atk', 'combo', 'crit', 'levelup', 'level', 'def', 'spd', 'hpp', 'mpp', 'up', 'down', 'equ', 'money',
             'exp2', 'hp', 'mp', 'str', 'stamina', 'int', 'agi', 'exp', 'return']
    names += ['equ%d' % i for i in range(5)] + ['elm_%d' % i for i in range(5)]
    names += ['b%d' % c for c in (1, 2, 3) + tuple(range(9, 30))]
    arrows = {'up': png(12, 12, (40, 220, 40)), 'down': png(12, 12, (220, 40, 40)), 'equ': png(12, 12, (40, 220, 220))}  # equip preview: stat up / down / same
    put('/i.pak', pak([(n + '.png', arrows.get(n, icon)) for n in names]))
    put('/battle.pak', pak([('i%d.png' % i, png(20, 20, YELLOW)) for i in range(6)] + [('bm0.png', png(120, 24, GREY)),
                           ('bm1.png', png(120, 24, WHITE)), ('bm2.png', png(12, 12, YELLOW))]))
    for n, w, h, c in [('logo0', 100, 50, BLUE), ('logo2', 100, 50, GREEN), ('title', 160, 80, BLUE),
                       ('ta', 16, 60, GREY), ('pointer', 12, 12, YELLOW)]:
        put('/%s.png' % n, png(w, h, c))
    for n in ('system', 'bag', 'skill', 'status', 'equip'):
        put('/m_%s.png' % n, png(16, 16, GREY))
    for i in range(5):  # portrait; Character.getHeadImage crops 50x48 at (14,6)
        put('/head_r%d.png' % i, png(64, 56, (40 * i, 100, 200 - 40 * i)))
    put('/tiles.png', png(48, 16, GREEN, GREY, BLUE))  # level cells 0 ground, 1 wall, 2 teleport
    for i in range(3):
        put('/name%d.png' % i, png(50, 12, BLUE))
    for i in range(3):  # battle background, clipped to the screen width x (height - 47 - 82)
        put('/bg%d.png' % i, png(240, 191, (60 + 40 * i, 120, 60)))


# ---------------------------------------------------------------- sprites
def sprite(name, w, h, rgb, dx, dy, keyed=(1, 2, 3)):
    """/sprite/<name>.fra: u1 count, {s1 id, u1 x, y, w, h}, then a PNG.
    /sprite/<name>.ani: frame table, one sequence (id 0) drawing that frame, then the actions
    0..9, each two frames of sequence 0; the second frame is a key frame (a hit) in `keyed`."""
    put('/sprite/%s.fra' % name, d('BbBBBB', 1, 0, 0, 0, w, h) + png(w, h, rgb))
    a = d('BBu', 1, 0, name) + d('BB', 1, 0) + d('BbBbbB', 1, 0, 0, dx, dy, 0) + d('B', 10)
    for i in range(10):
        a += d('Bh', i, 2) + (d('bB', 1, 1) if i in keyed else d('b', 0)) + d('Bbbb', 0, 3, 0, 0) * 2
    put('/sprite/%s.ani' % name, a)


def sprites():
    for i in range(3):
        sprite('h%d' % i, 16, 24, BLUE, -8, -24)        # world hero (c.dat sprite name), tile bottom-centre
        sprite('r%ds' % i, 24, 32, BLUE, -12, -32)      # battle hero, "r" + id + "s"
    for n in MONSTER_SPRITES:
        sprite('r%d' % n, 24, 32, RED, -12, -32)
    for n in ('hit', 'die', 'counter', 'return', 'r111') + tuple('r%d' % a for a in SKILL_ANIMS):
        sprite(n, 16, 16, YELLOW, -8, -16, (0,))
    sprite('npc', 16, 24, YELLOW, -8, -24)
    sprite('mob', 16, 24, RED, -8, -24)
    sprite('pad', 16, 16, BLUE, -8, -16, ())


# ---------------------------------------------------------------- record database /i.dat
def head(tag, key, name, price):
    return d('bhuuh', tag, key, name, 'about ' + name, price)


def consumable(key, price, one_or_all, hp=0, hp_pct=0, mp=0, mp_pct=0, status=0, points=0):
    """tag 1 ItemEffect2: bool enabled, b type2 (1 one hero, 2 all), h hp, b hp%, h mp, b mp%,
    b cured status bits (32 all), h exp points."""
    return head(1, key, 'item %d' % key, price) + d('?bhbhbbh', True, one_or_all, hp, hp_pct, mp, mp_pct, status, points)


def key_item(key, price):
    return head(8, key, 'item %d' % key, price)


def weapon(key, element, tier):
    """tag 10 SpawnTemplate: b level needed, h attack, b element, b combo min/max, b crit min/max,
    5 h attack after each upgrade."""
    atk = (20, 45, 80)[tier]
    return head(10, key, 'item %d' % key, (100, 400, 1000)[tier]) + d('bhbbbbb', (1, 5, 10)[tier], atk, element,
                                                                         5, 10, 5, 10) + d('5h', *[atk + 10 * i for i in range(1, 6)])


def armour(key, slot, tier):
    """tag 3..6 Effect (slot 1..4): b level needed, h hp, h mp, h speed, h defence, 5 h defence after upgrades."""
    dfn = (10, 25, 50)[tier]
    return head(3 + slot, key, 'item %d' % key, (80, 300, 800)[tier]) + d('bhhhh', (1, 5, 10)[tier], (20, 50, 100)[tier],
                                                                           (10, 25, 50)[tier], (1, 3, 5)[tier], dfn) + d('5h', *[dfn + 5 * i for i in range(1, 6)])


def gem(key, code):
    """tag 13 ItemRecord: b effect code, b placement (0 any, 1 weapons only, 2 never weapons),
    h min level, h max level."""
    rule = 1 if code in (1, 2, 3, 9) else 2 if code in (10, 11, 26, 27) else 0
    return head(13, key, 'item %d' % key, 50) + d('bbhh', code, rule, 1, 5)


def skill(key, kind, targets=1, element=1, status=0, heal=0, heal_pct=0, anim=101):
    """tag 12 UnitTemplate: b damage type (1/2), b variant (0 damage, 1 status, 2 buff, 4 heal),
    h fixed heal, b heal % of max hp, h heal % kept per level, b class, b status bit (32 all),
    b element / buff kind, h exp price, h its % per level, b targets (also damage divisor),
    h effect sprite r<n>, h mp cost, h its % per level, b hp-loss factor without key frames."""
    return head(12, key, 'skill %d' % key, 0) + d('bbhbhbbbhhbhhhb', 1, kind, heal, heal_pct, 100, 1, status,
                                                   element, 20, 150, targets, anim, 10, 100, 1)


def records():
    r = {}
    for k, a in [(3, (1, 50)), (4, (1, 150)), (5, (1, 0, 30)), (7, (1, 0, 0, 30)), (11, (1, 0, 0, 0, 30)),
                 (12, (2, 80)), (13, (2, 0, 0, 40)), (15, (1, 0, 0, 0, 0, 32)), (17, (1, 0, 0, 0, 0, 1)),
                 (18, (1, 100)), (19, (2, 0, 50)), (20, (1, 0, 0, 0, 0, 0, 100)), (21, (1, 300)),
                 (22, (1, 0, 0, 100)), (23, (2, 0, 0, 0, 0, 32))]:
        r[k] = consumable(k, 10 + 5 * k, *a)
    for k in (700, 713, 720):
        r[k] = key_item(k, 0 if k != 700 else 10)
    codes = (1, 2, 3, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29)
    for i, k in enumerate(GEMS):
        r[k] = gem(k, codes[i])
    for e in range(3):
        for t in range(3):
            r[100 + 3 * e + t] = weapon(100 + 3 * e + t, (1, 2, 4)[e], t)
    for s in range(4):
        for t in range(3):
            r[200 + 10 * s + t] = armour(200 + 10 * s + t, s, t)
    for k, a in SKILLS.items():
        r[k] = skill(k, **a)
    keys = sorted(r)
    data, offs = b'', []
    for k in keys:
        offs.append(len(data))
        data += r[k]
    put('/i.dat', d('i', len(keys)) + b''.join(d('hi', k, o) for k, o in zip(keys, offs)) + d('i', len(data)) + data)


GEMS = (308, 313, 323, 333, 338, 343, 353, 358, 363, 368, 373, 378, 383, 388, 393, 398, 403, 408)
SKILLS = {500: dict(kind=0, element=1, anim=101), 501: dict(kind=0, targets=3, element=1, anim=101),
          502: dict(kind=4, heal=100, anim=102), 503: dict(kind=4, targets=3, heal_pct=30, status=32, anim=102),
          504: dict(kind=1, status=1, anim=103), 505: dict(kind=1, status=2, anim=103),
          506: dict(kind=2, element=2, anim=104), 507: dict(kind=2, element=5, anim=104),
          508: dict(kind=0, element=2, anim=101), 509: dict(kind=0, element=4, anim=101),
          510: dict(kind=0, element=8, anim=101)}
SKILL_ANIMS = (101, 102, 103, 104)
# skills.dat rows: column 0 is the first skill, column L the one learned on reaching level L
SKILL_ROWS = [{0: 500, 1: 502, 2: 504, 3: 506, 4: 501, 5: 503, 6: 505, 10: 507},
              {0: 508, 1: 503, 2: 505, 3: 507, 4: 502, 5: 504, 6: 501, 10: 506},
              {0: 509, 1: 502, 2: 504, 3: 506, 4: 503, 5: 505, 6: 508, 10: 507}]


def heroes():
    put('/skills.dat', d('b', len(SKILL_ROWS)) + b''.join(d('60h', *[row.get(i, 0) for i in range(60)]) for row in SKILL_ROWS))
    c = d('b', 3)
    for i in range(3):
        # id, name, world sprite, level, in party, element, element bonus, weapon, 4 armour,
        # str vit agi int, their growth, hp base, mp base, exp to level 1
        c += d('buub?bb', i, 'hero %d' % i, 'h%d' % i, 5, i < 2, (1, 2, 4)[i], 1)
        c += d('5h', 100 + 3 * i, 200, 210, 220, 230) + d('4h', 10, 10, 10, 10) + d('4b', 2, 2, 2, 2) + d('3h', 50, 20, 100)
    put('/c.dat', c)


MONSTERS = {1: (10, 1, 3, 600, 200), 2: (11, 2, 4, 900, 230), 3: (12, 2, 8, 2000, 300)}  # sprite, drop group, level, hp, attack
MONSTER_SPRITES = sorted(m[0] for m in MONSTERS.values())


def monsters():
    """/monster.dat: s2 count, {s2 key, s4 offset}, s4 length, data (UnitData.readFrom). /d.dat:
    s2 groups, {s2 group, b n, n x s2 record key}."""
    data, index = b'', b''
    for k, (spr, group, lvl, hp, atk) in sorted(MONSTERS.items()):
        index += d('hi', k, len(data))
        # id, name, width, height, sprite "r<n>", drop group, drop %, level, status immunity, element,
        # kind (0 hurt by all), combo %, counter %, drain %, hp, attack, magic attack, defence, speed,
        # exp, gold, skill points, damage divisor
        data += d('huhhhhbbbbbbbbihhhhiiib', k, 'monster %d' % k, 24, 32, spr, group, 50, lvl, 0, 8, 0, 10, 10, 20 * (k == 3),
                  hp, atk, atk, 60, 30, 50 * lvl, 10 * lvl, lvl, 1)
        data += d('bhbb', 1, 510, 0, 2)  # skills: key, level, uses
    put('/monster.dat', d('h', len(MONSTERS)) + index + d('i', len(data)) + data)
    drops = {1: (3, 5, 308, 100, 200), 2: (4, 7, 313, 103, 210)}
    put('/d.dat', d('h', len(drops)) + b''.join(d('hb', g, len(k)) + d('%dh' % len(k), *k) for g, k in sorted(drops.items())))


def midi():
    """Silent one-bar type-0 MIDI files /midi/<n>.mid."""
    for n in MUSIC:
        put('/midi/%d.mid' % n, b'MThd' + d('ihhh', 6, 0, 1, 96) + b'MTrk' + d('i', 5) + bytes([0x83, 0, 0xFF, 0x2F, 0]))


MUSIC = (0, 1, 2, 3)


def texts():
    """/strings.dat and /tips.dat: u2 count, count x UTF; string n is only the placeholder "[n]".
    /help.dat, /help2.dat: plain UTF-8 text."""
    put('/strings.dat', d('H', STRINGS) + b''.join(d('u', '[%d]' % i) for i in range(STRINGS)))
    put('/tips.dat', d('H', 3) + b''.join(d('u', 'tip %d' % i) for i in range(3)))
    put('/help.dat', '\n'.join('help 1.%d' % i for i in range(20)))  # more than a screen: the help dialog scrolls
    put('/help2.dat', 'help 2')


STRINGS = 259  # Strings.get(0..258)


# ---------------------------------------------------------------- levels /map<n>.dat and event scripts
def script(once, *steps):
    return d('bbB', 0, once, len(steps)) + b''.join(steps)


def talk(actor, text):
    """dialogue line spoken by an actor of the level (its name and portrait)"""
    return d('bhbuhub', 1, actor, 0, '', -1, text, 0)


def step(kind, *ints, text='', name=''):
    return d('bB', kind, len(ints)) + d('%di' % len(ints), *ints) + d('uu', text, name)


def actor(id, x, y, kind, anim='npc', name='', head=-1, visible=1, walk=0, face=2, fixed=0, battle=None):
    """Enemy.readState: h id, UTF name, UTF sprite, b portrait, h tile x, h tile y, b target, b visible,
    b awake, b present, b kind (0 none, 1 talk, 2 step-on, 3 touch), h range x, h range y,
    b direction, ? fixed pose, b 1 script / 2 battle; battle: i flags, 4 h monster ids."""
    a = d('huubhhbbbbbhhb?b', id, name, anim, head, x, y, 0, visible, 1, visible, kind, walk, walk, face, fixed,
          0 if kind != 3 else 2 if battle else 1)
    return a + (d('i4h', *battle) if battle else b'')


def level(n, w, h, actors, scripts, pads=()):
    """u name, h width, h height, u tileset, b cell w, b cell h, b transform, cells, walls,
    b actor count, actors, b script count, {h actor id, script}."""
    walls = bytes(1 if x in (0, w - 1) or y in (0, h - 1) else 0 for y in range(h) for x in range(w))
    cells = bytes(2 if (i % w, i // w) in pads else walls[i] for i in range(w * h))
    put('/map%d.dat' % n, d('uhhubbb', 'level %d' % n, w, h, '/tiles.png', 16, 16, 0) + cells + walls
        + d('b', len(actors)) + b''.join(actors) + d('b', len(scripts)) + b''.join(d('h', k) + v for k, v in scripts))


def battle(bg, music, team, escape=0, elite=0, wake=0):
    return (bg | music << 16 | escape << 24 | elite << 25 | wake << 26,) + tuple(team) + (-1,) * (4 - len(team))


def levels():
    level(1, 40, 40, [
        actor(1, 24, 22, 1, name='npc 1', head=3), actor(2, 26, 22, 1, name='npc 2', head=4),
        actor(3, 28, 22, 1, name='npc 3', head=4), actor(4, 24, 26, 1, name='npc 4', head=3, face=3),
        actor(5, 26, 26, 1, name='npc 5', head=3, face=3), actor(6, 28, 26, 1, name='npc 6', face=3),
        actor(7, 30, 26, 1, name='npc 7', face=3), actor(8, 22, 24, 1, name='hero 2', anim='h2', head=2, face=0),
        actor(9, 22, 22, 1, name='npc 9', face=0), actor(10, 20, 18, 1, name='npc 10', walk=2),
        actor(11, 32, 24, 2, anim='pad', fixed=1), actor(20, 31, 24, 0, anim='', visible=0),
        actor(12, 26, 31, 3, anim='mob', name='monster 1', battle=battle(1, 1, (1, 1), escape=1, wake=1)),
        actor(13, 21, 31, 3, anim='mob', name='monster 2', battle=battle(2, 2, (2, 1))),
        actor(14, 31, 31, 3, anim='mob', name='monster 3', battle=battle(0, 3, (3,), escape=1, elite=1))], [
        (1, script(0, step(3, 5, 1, 1), talk(1, 'talk 2'), step(3, 5, 0, 3), talk(1, 'talk 1'), talk(1, 'talk 11'), step(4, 5, 1))),
        (2, script(0, talk(2, 'talk 3'), step(13, 3, 4, 5, 12, 15, 101, 104, 107, 201, 211, 221, 231, 308, 313))),
        (3, script(0, talk(3, 'talk 4'), step(14))),
        (4, script(0, talk(4, 'talk 5'), step(15))),
        (5, script(0, talk(5, 'talk 6'), step(16))),
        (6, script(0, step(17, text='text 1'))),
        (7, script(0, step(18, 0, text='card 1', name='/bg1.png'))),
        (8, script(1, talk(8, 'talk 7'), step(9, 2), step(4, 6, 1))),
        (9, script(1, talk(9, 'talk 8'), step(7, 3, 0, 5), step(7, 12, 0, 3), step(7, 15, 0, 2), step(7, 720, 0, 1),
                   step(7, 101, 0, 1), step(7, 201, 0, 1), step(7, 308, 0, 1), step(7, 343, 0, 1), step(7, 700, 0, 3), step(7, 20, 0, 2), step(8, 1000), step(4, 7, 1))),
        (10, script(0, talk(10, 'talk 10'))), (11, script(0, step(11, 2, 5, 5)))], pads=((32, 24),))
    level(2, 12, 12, [actor(1, 5, 8, 2, anim='pad', fixed=1), actor(2, 8, 5, 1, name='npc 1', head=3),
                      actor(3, 4, 3, 3, name='npc 3')], [
        (1, script(0, step(12, 1, 20))), (2, script(0, talk(2, 'talk 9'), step(19))), (3, script(1, talk(3, 'talk 12')))],
          pads=((5, 8),))


def main():
    images()
    sprites()
    records()
    heroes()
    monsters()
    midi()
    texts()
    levels()


if __name__ == '__main__':
    main()
