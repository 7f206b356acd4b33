#!/usr/bin/env python3
"""Writes the game's data files and placeholder art under src/main/resources.

The binary layout is the one Tools' readers define: a byte table is a row count and each row as
its length and bytes; a short table the same with big-endian shorts; a byte array its length and
bytes; a string table a count and each string as its 2-byte UTF-8 length and bytes.
Run: python3 tools/gendata.py
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def b(v):
    return struct.pack('b', v) if v < 128 else struct.pack('B', v)


def byte_table(rows):
    out = bytes([len(rows)])
    for row in rows:
        out += bytes([len(row)]) + b''.join(b(v) for v in row)
    return out


def short_table(rows):
    out = bytes([len(rows)])
    for row in rows:
        out += bytes([len(row)]) + b''.join(struct.pack('>h', v) for v in row)
    return out


def byte_array(row):
    return bytes([len(row)]) + b''.join(b(v) for v in row)


def strings(texts):
    out = bytes([len(texts)])
    for t in texts:
        e = t.encode('utf-8')
        out += struct.pack('>H', len(e)) + e
    return out


def write(path, data):
    full = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def png(path, w, h, rgba):
    """A plain image of one colour (rgba alpha 0 gives a transparent one)."""
    raw = b''.join(b'\x00' + bytes(rgba) * w for _ in range(h))

    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
    data += chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    write(path + '.png', data)


def animation(path, frames, actions):
    """An animation: its frame regions (short table) then its actions of (frame, duration) pairs."""
    write(path, short_table(frames) + byte_table([sum(a, []) for a in actions]))


# ---------------------------------------------------------------- elements, species
ELEMENTS = ['Kim', 'Mộc', 'Thủy', 'Hỏa', 'Thổ']
ELEMENT_RGB = [(200, 200, 210), (70, 160, 70), (60, 110, 210), (220, 80, 40), (160, 120, 60)]
SPECIES = [
    ['Thiết Giáp Thử', 'Cương Giáp Thử', 'Kim Cương Thú', 'Ngân Điểu', 'Kim Ưng'],
    ['Lá Non', 'Hoa Tiên', 'Cổ Thụ Tinh', 'Nấm Lùn', 'Nấm Vương'],
    ['Cá Bong Bóng', 'Cá Sóng', 'Thủy Long', 'Rùa Nhỏ', 'Rùa Đá Ngầm'],
    ['Hỏa Hồ', 'Liệt Hỏa Hồ', 'Cửu Vĩ Hồ', 'Đom Đóm Lửa', 'Phượng Hỏa'],
    ['Sâu Đất', 'Giáp Trùng', 'Thạch Nhân', 'Chuột Chũi', 'Chũi Vương'],
]
BOSS = 25
# per line position: grade, evolutions left, base hp mp speed str def, growth hp mp speed str def
SHAPES = [
    (1, 2, (40, 20, 10, 12, 8), (20, 8, 5, 6, 5)),
    (2, 1, (55, 26, 12, 16, 11), (24, 9, 6, 7, 6)),
    (3, 0, (70, 32, 14, 20, 14), (28, 10, 6, 8, 7)),
    (1, 1, (38, 24, 13, 11, 7), (19, 9, 6, 6, 5)),
    (2, 0, (52, 30, 15, 15, 10), (23, 10, 7, 7, 6)),
]
templates, pet_names, pet_desc, shop_rules = [], [], [], []
for e in range(5):
    for k in range(5):
        sp = 5 * e + k
        grade, evo, base, grow = SHAPES[k]
        hp, mp, spd, st, df = base
        ghp, gmp, gspd, gst, gdf = grow
        # shifted a little by element so the lines differ
        templates.append([hp + e * 2, mp, spd + (e % 3) - 1, st + (e % 2), df + (e % 3) - 1, grade, e,
                          ghp, gmp, gspd, gst, gdf, evo])
        pet_names.append(SPECIES[e][k])
        pet_desc.append('%s hệ %s, bậc %d. %s' % (SPECIES[e][k], ELEMENTS[e], grade,
                        ['Thường gặp ở đồng cỏ và rừng.', 'Tiến hóa từ dạng non.', 'Dạng mạnh nhất của dòng.',
                         'Hiếm gặp, có thể tiến hóa đặc biệt.', 'Tiến hóa từ dạng hiếm.'][k]))
        ore = 16 + e
        if k == 0:
            shop_rules.append([0, sp + 1, ore, 3])
        elif k == 1:
            shop_rules.append([0, sp + 1, ore, 5, 21, 1])
        elif k == 3:
            # special evolution (with item 34) straight to the line's strongest form
            shop_rules.append([5 * e + 2, sp + 1, ore, 3])
        else:
            shop_rules.append([0, 0, ore, 2])
# the demon king: no element; columns 13-20 are its skills (attrs[8..15])
templates.append([120, 60, 14, 22, 16, 4, -1, 40, 10, 6, 8, 6, 0, 25, 4, 9, 14, 19, 24, 27, -1])
pet_names.append('Ma Vương Hắc Ám')
pet_desc.append('Chúa tể bóng tối trong hang sâu. Không thuộc hệ nào.')
# where each species is found: area ids, or -2 evolution, -3 rare, -5 hatching
spots = [[1], [-2], [-2], [2], [-5], [2], [1, 2], [-2], [-3], [-5], [1], [-2], [-2], [-3], [-5],
         [1], [-2], [-2], [-3], [-5], [2], [-2], [-2], [-3], [-5], [3]]
shop_rules.append([0, 0, 30, 1])
S = len(templates)
# an egg hatches species hatchTable[0][type] at level hatchTable[1][type]
egg_species = [0, 5, 10, 15, 20, 4, 9, 14, 19, 24, 1, 6]
egg_levels = [5, 5, 5, 5, 5, 3, 3, 3, 3, 3, 8, 8]

# ---------------------------------------------------------------- skills
ELEM_SKILLS = [
    ['Cào Sắt', 'Lưỡi Thép', 'Mưa Kim Châm', 'Kim Quang Trảm', 'Vạn Kiếm Quy Tông'],
    ['Roi Dây Leo', 'Lá Bay', 'Bào Tử Ngủ', 'Rễ Trói', 'Rừng Giận Dữ'],
    ['Bắn Nước', 'Bong Bóng', 'Sóng Thần', 'Xoáy Nước', 'Hồng Thủy'],
    ['Tàn Lửa', 'Cầu Lửa', 'Lửa Bỏng', 'Hỏa Mê', 'Địa Ngục Hỏa'],
    ['Ném Đá', 'Cát Bay', 'Hóa Đá', 'Động Đất', 'Núi Lở'],
]
# status of the tier-2 and tier-3 skills of each element: 0 petrify, 2 tear, 3 charm, 4 imprison,
# 5 corrosion, 6 seal
ELEM_STATUS = [(2, 6), (0, 4), (6, 4), (5, 3), (0, 4)]
STATUS_NAMES = {0: 'hóa đá', 2: 'xé rách', 3: 'quyến rũ', 4: 'giam cầm', 5: 'ăn mòn', 6: 'phong ấn'}
skill_names, skill_desc, rules = [], [], []
for e in range(5):
    for t in range(5):
        skill_names.append(ELEM_SKILLS[e][t])
        mult = [8, 11, 14, 17, 22][t]
        mp = [3, 6, 10, 14, 20][t]
        chance, status = 0, 0
        text = 'Đòn hệ %s, sức mạnh %d.' % (ELEMENTS[e], mult)
        if t in (2, 3):
            status = ELEM_STATUS[e][t - 2]
            chance = [20, 25][t - 2]
            text += ' %d%% gây hiệu ứng %s.' % (chance, STATUS_NAMES[status])
        rules.append([mult, mp, chance, status])
        skill_desc.append(text)
SPECIAL = [
    ('Tấn công', 'Đòn đánh thường, không tốn Mp.', [10, 0, 0, 0]),
    ('Gầm Gừ', 'Đòn đánh, 40% làm đối thủ mất 20% hưng phấn.', [10, 5, 40, 20]),
    ('Hồi Phục', 'Hồi 30 Hp cho bản thân.', [3, 8, 0, 0]),
    ('Đại Hồi Phục', 'Hồi 60 Hp cho bản thân.', [6, 15, 0, 0]),
    ('Liều Mạng', 'Dồn toàn bộ Mp vào một đòn.', [2, 0, 0, 0]),
    ('Độc Trảo', 'Đòn đánh, 35% gây ăn mòn.', [9, 8, 35, 5]),
    ('Ăn Mòn Sâu', 'Bị động: ăn mòn kéo dài thêm.', [2, 0, 0, 0]),
    ('Vết Thương Sâu', 'Bị động: xé rách kéo dài 5 lượt.', [1, 0, 0, 0]),
    ('Vỏ Cây Cứng', 'Bị động: thú hệ Mộc chỉ nhận 70% sát thương.', [70, 0, 0, 0]),
    ('Hút Phép', 'Bị động: thú hệ Thủy hút 10% Mp đối thủ.', [10, 0, 0, 0]),
    ('Tiết Kiệm Phép', 'Bị động: thú hệ Thổ dùng kỹ năng ít Mp hơn.', [1, 0, 0, 0]),
    ('Học Nhanh', 'Bị động: gấp đôi kinh nghiệm.', [1, 0, 0, 0]),
    ('Thiên Tài', 'Bị động: gấp ba kinh nghiệm.', [1, 0, 0, 0]),
    ('Bất Tử', 'Bị động: 25% hồi sinh với 30% Hp.', [30, 25, 0, 0]),
    ('Mắt Tinh', 'Bị động: gặp thú có đặc tính dễ hơn.', [1, 0, 0, 0]),
    ('Trung Thành', 'Bị động: lòng trung thành không giảm.', [1, 0, 0, 0]),
    ('Thu Hút', 'Bị động: thú bắt hụt không bỏ chạy.', [1, 0, 0, 0]),
    ('Chạy Nhanh', 'Bị động: luôn chạy trốn được.', [1, 0, 0, 0]),
    ('Địa Hình Kim', 'Bị động: chiến đấu trên địa hình Kim.', [1, 0, 0, 0]),
    ('Địa Hình Mộc', 'Bị động: chiến đấu trên địa hình Mộc.', [1, 0, 0, 0]),
    ('Địa Hình Thủy', 'Bị động: chiến đấu trên địa hình Thủy.', [1, 0, 0, 0]),
    ('Địa Hình Hỏa', 'Bị động: chiến đấu trên địa hình Hỏa.', [1, 0, 0, 0]),
    ('Địa Hình Thổ', 'Bị động: chiến đấu trên địa hình Thổ.', [1, 0, 0, 0]),
    ('Khiên Thần', 'Bị động: 20% giảm nửa sát thương nhận.', [20, 0, 0, 0]),
]
for name, text, rule in SPECIAL:
    skill_names.append(name)
    skill_desc.append(text)
    rules.append(rule)
assert len(rules) == 49
# trainer level needed for the scroll of skill 26+i, which is also the skill's slot tier
scroll_levels = [2, 1, 3, 4, 2, 3, 3, 2, 3, 2, 1, 4, 5, 2, 2, 3, 1, 2, 2, 2, 2, 2, 4]

# ---------------------------------------------------------------- items
ITEMS = [
    ('Thuốc hồi máu nhỏ', 'Hồi 35% Hp và thêm 30.', 30),
    ('Thuốc hồi máu vừa', 'Hồi 65% Hp và thêm 30.', 80),
    ('Thuốc hồi máu lớn', 'Hồi toàn bộ Hp.', 150),
    ('Nước phép nhỏ', 'Hồi 50% Mp.', 50),
    ('Nước phép lớn', 'Hồi toàn bộ Mp.', 100),
    ('Linh dược', 'Hồi 50% Hp và Mp.', 120),
    ('Tiên dược', 'Hồi toàn bộ Hp và Mp.', 250),
    ('Đá sinh mệnh', 'Hồi sinh thú cưng với 30% Hp và Mp.', 200),
    ('Thuốc giải', 'Chữa mọi hiệu ứng xấu.', 60),
    ('Bóng thường', 'Dùng trong trận để bắt thú cưng.', 40),
    ('Bóng tốt', 'Bóng bắt thú cưng, tỉ lệ cao hơn.', 120),
    ('Bóng siêu cấp', 'Bóng bắt thú cưng mạnh nhất.', 300),
    ('Kẹo trái cây', 'Tăng 30 hưng phấn.', 40),
    ('Kẹo vàng', 'Hưng phấn đầy ngay lập tức.', 150),
    ('Hương xua quái', 'Tránh quái vật trong 100 bước.', 100),
    ('Hương xua quái mạnh', 'Tránh quái vật trong 250 bước.', 200),
]
for e in range(5):
    ITEMS.append(('Quặng %s' % ELEMENTS[e], 'Nguyên liệu tiến hóa và ấp trứng hệ %s.' % ELEMENTS[e], 50))
ITEMS += [
    ('Tinh thạch', 'Nguyên liệu quý để tiến hóa.', 150),
    ('Lông vũ', 'Nguyên liệu.', 80),
    ('Vảy rồng', 'Nguyên liệu hiếm.', 200),
    ('Nanh thú', 'Nguyên liệu.', 60),
    ('Hạt giống', 'Nguyên liệu.', 40),
    ('Vỏ sò', 'Nguyên liệu.', 40),
    ('Than hồng', 'Nguyên liệu.', 40),
    ('Đất sét', 'Nguyên liệu.', 40),
    ('Bạc vụn', 'Nguyên liệu.', 60),
    ('Đá mặt trăng', 'Nguyên liệu huyền bí.', 300),
    ('Đá mặt trời', 'Nguyên liệu huyền bí.', 300),
    ('Rương kho báu', 'Có thể nhận được sau trận chiến, cần chìa khóa để mở.', 100),
    ('Chìa khóa', 'Mở rương kho báu.', 100),
    ('Đá tiến hóa đặc biệt', 'Cho phép tiến hóa đặc biệt.', 500),
]
for i in range(23):
    ITEMS.append(('Cuộn: %s' % skill_names[26 + i],
                  'Học kỹ năng %s. %s' % (skill_names[26 + i], skill_desc[26 + i]), 200 + 50 * scroll_levels[i]))
for t in range(12):
    ITEMS.append(('Trứng %s' % pet_names[egg_species[t]],
                  'Đặt vào trang trại để ấp ra %s.' % pet_names[egg_species[t]], 0))
assert len(ITEMS) == 70

# ---------------------------------------------------------------- traits, areas
TRAITS = [
    ('Không có', 'Không có đặc tính.'),
    ('Khỏe mạnh', 'Hp tối đa +10%.'), ('Cường tráng', 'Hp tối đa +20%.'),
    ('Tự lành', 'Hồi phục từ hiệu ứng mạnh hơn 50%.'), ('Dễ chảy máu', 'Mất 5% Hp mỗi lượt.'),
    ('Cứng cáp', 'Khó bị hóa đá.'), ('Mềm yếu', 'Dễ bị hóa đá.'),
    ('Tự do', 'Khó bị giam cầm.'), ('Nhút nhát', 'Dễ bị giam cầm.'),
    ('Vụng về', 'Đôi khi chỉ gây nửa sát thương.'), ('Liên kích', 'Đôi khi đánh mạnh gấp rưỡi.'),
    ('Da dày', 'Khó bị xé rách và ăn mòn.'), ('Da mỏng', 'Dễ bị xé rách và ăn mòn.'),
]
bonus_percent = [0, 10, 20, 50, 5, -30, 30, -30, 30, 20, 15, -30, 30]
AREAS = ['Làng Khởi Đầu', 'Đồng Cỏ Xanh', 'Rừng Sâu', 'Hang Ma Vương']
music = [1, 2, 3, 4]
# per map: area, 1 when the map lies past the trial
area_table = [[0, 0], [1, 0], [2, 1]]

data = b''.join([
    byte_table([[5 * e + s for e in range(5)] for s in range(5)]),
    byte_table(templates),
    byte_table(rules),
    strings(skill_desc),
    strings(skill_names),
    strings(ELEMENTS),
    strings(pet_names),
    strings([t for _, t, _ in ITEMS]),
    strings([n for n, _, _ in ITEMS]),
    strings(AREAS),
    strings([n for n, _ in TRAITS]),
    strings([t for _, t in TRAITS]),
    byte_table(spots),
    byte_table([[sp, 0] for sp in range(S)]),
    byte_table(shop_rules),
    strings(pet_desc),
    byte_array(bonus_percent),
    byte_array(scroll_levels),
    byte_array(music),
    byte_array([4, 9]),
    byte_table(area_table),
    byte_table([egg_species, egg_levels]),
])
write('data/data.d', data)

# ---------------------------------------------------------------- shop, chests, book
stock = [[0, 1, 2, 3, 4, 7, 8, 9, 10, 12, 14], [16, 17, 18, 19, 20, 21, 22, 33], [11, 13, 34, 35, 36, 37, 40, 44]]
write('data/shop.d', byte_table(stock) + short_table([[p for _, _, p in ITEMS[:58]], [3, 2, 5, 4, 4, 6, 6, 8]]))
write('data/box.d', byte_table([
    [0, 30, 3, 50, 12, 70, 9, 85, 16, 100],
    [1, 25, 5, 45, 10, 65, 21, 80, 58, 90, 14, 100],
    [2, 20, 6, 40, 13, 55, 23, 70, 60, 85, 36, 100],
    [34, 30, 11, 55, 30, 70, 62, 85, 31, 100],
]))
write('data/book.d', byte_table([[5 * e + k for k in range(5)] for e in range(5)]))
# regions are signed bytes, so the sheet keeps within 128 pixels: eight 16x16 icons to a row
write('data/item_m.d', byte_table([[i % 8 * 16, i // 8 * 16, 16, 16] for i in range(45)]))
write('data/info1.d', strings([
    'Phím mũi tên để di chuyển, phím giữa hoặc phím mềm trái để chọn, phím mềm phải để trở về.#n'
    'Trên bản đồ, phím chọn mở menu hệ thống.#n'
    'Đi trên bãi cỏ sẽ gặp thú hoang. Làm yếu thú rồi dùng bóng để bắt.#n'
    'Thú cưng nhận kinh nghiệm sau mỗi trận thắng và lên cấp.#n'
    'Đủ cấp và nguyên liệu, thú cưng có thể tiến hóa.#n'
    'Trứng đặt ở trang trại nhận kinh nghiệm sau mỗi trận, đầy thì có thể ấp.#n'
    'Người giữ thú cưng cất giữ thú cưng khi mang theo đã đầy.#n'
    'Nhớ lưu trò chơi trong menu hệ thống.#n'
    'Nhấn 0 để tiếp tục khi trò chơi tạm dừng.'
]))
write('data/info2.d', strings([
    'Trò chơi nuôi và chiến đấu thú cưng.#n'
    'Sưu tầm thú cưng của năm hệ Kim, Mộc, Thủy, Hỏa, Thổ, cho chúng tiến hóa và đánh bại Ma Vương trong Rừng Sâu.#n'
    'Hình ảnh trong bản này là hình giữ chỗ.'
]))

# ---------------------------------------------------------------- maps
# tiles: '#' wall, '.' floor, ',' grass with wild pets; objects: event, x, y, a, visible, b, c, sprite
MAPS = {
    0: (['############',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '############'], (5, 12), [0],
        [(0, 5, 9, 0, 1, 0, 0, 1),
         (2, 2, 2, 0, 1, 0, 0, 2), (2, 4, 2, 1, 1, 0, 0, 2), (2, 6, 2, 2, 1, 0, 0, 2),
         (2, 8, 2, 0, 1, 2, 0, 2), (2, 10, 2, 0, 1, 1, 0, 3),
         (6, 2, 5, 0, 1, 0, 0, 4), (3, 9, 5, 0, 1, 0, 0, 5),
         (7, 2, 7, 0, 1, 0, 0, 6), (8, 4, 7, 0, 1, 0, 0, 6),
         (4, 9, 9, 0, 1, 0, 0, 7),
         (5, 6, 11, 0, 0, 0, 0, 17), (5, 7, 11, 1, 0, 0, 0, 17), (5, 8, 11, 2, 0, 0, 0, 17),
         (5, 9, 11, 3, 0, 0, 0, 17), (5, 10, 11, 4, 0, 0, 0, 17),
         (1, 6, 14, 1, 1, 6, 1, 8)]),
    1: (['############',
         '#..........#',
         '#.,,,,..,,.#',
         '#.,,,,..,,.#',
         '#.,,,,..,,.#',
         '#..........#',
         '#..,,,,,,..#',
         '#..,,,,,,..#',
         '#..........#',
         '#.,,,..,,,.#',
         '#.,,,..,,,.#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '############'], (6, 1), [1, 2, 3, 0, 10, 15, 6],
        [(1, 6, 0, 0, 1, 6, 13, 8), (1, 6, 15, 2, 1, 6, 1, 8)]),
    2: (['############',
         '#..........#',
         '#.,,,,,,,,.#',
         '#.,,,,,,,,.#',
         '#..........#',
         '#.,,,..,,,.#',
         '#.,,,..,,,.#',
         '#..........#',
         '#.,,,,,,,,.#',
         '#.,,,,,,,,.#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '#..........#',
         '############'], (6, 1), [4, 8, 4, 5, 20, 3, 6],
        [(1, 6, 0, 1, 1, 6, 14, 8), (9, 6, 13, 0, 1, 0, 0, 9)]),
}
TILE = {'.': 0, '#': 1, ',': 2}
for mid, (rows, start, enemies, objects) in MAPS.items():
    layers = [[TILE[c] for c in r] for r in rows] + [list(o) for o in objects]
    header = [len(rows[0]), len(rows), start[0], start[1]]
    write('data/map/m%d.d' % mid, byte_array(enemies) + byte_array(header) + byte_table(layers))
# the boss battle: its terrain only
write('data/map/boss0.d', byte_array([2]) + byte_array([]) + byte_table([]))

# ---------------------------------------------------------------- placeholder art and sprites
CLEAR = (0, 0, 0, 0)
png('3', 240, 100, (40, 50, 90, 255))
png('data/ball', 14, 14, (220, 60, 60, 255))
png('data/ll', 120, 30, (220, 180, 60, 255))
png('data/icon', 160, 128, CLEAR)
png('data/item', 128, 96, CLEAR)
png('data/menu', 24, 24, (200, 170, 90, 255))
for e in range(5):
    r, g, bl = ELEMENT_RGB[e]
    png('data/battle/%d' % e, 240, 108, (r // 3, g // 3, bl // 3, 255))
for i in range(7):
    png('data/brow/e%d' % i, 12, 12, (240, 200 - 25 * i, 60 + 25 * i, 255))
for i in range(2):
    png('data/brow/i%d' % i, 124, 20, (60, 80, 130, 255))
for i in range(3):
    png('tuijian/%d' % i, 160, 100, (70 + 40 * i, 90, 140, 255))
# pets: one 48x48 frame; actions 0 idle, 1 attack, 2 faint
for sp in range(S):
    r, g, bl = ELEMENT_RGB[sp // 5] if sp < 25 else (90, 40, 110)
    png('data/npc2/%d' % sp, 48, 48, (r, g, bl, 255))
    animation('data/npc2/%d' % sp, [[0, 0, 48, 48]], [[[0, 8], [0, 8]], [[0, 4], [0, 4], [0, 4]], [[0, 10]]])
# the egg: actions 23-27 idle by element, 28-32 hatching
png('data/npc0/56', 32, 40, (240, 240, 230, 255))
animation('data/npc0/56', [[0, 0, 32, 40]], [[[0, 6], [0, 6]] if i < 28 else [[0, 4], [0, 4], [0, 4]] for i in range(33)])
# map sprites: 0 avatar, 1 old man, 2-3 shop keepers, 4 healer, 5 pet keeper, 6 SMS mall, 7 egg farm,
# 8 gate, 9 demon king, 17-21 eggs by element
MAP_RGB = {0: (60, 120, 240), 1: (230, 230, 230), 2: (240, 160, 40), 3: (200, 120, 40), 4: (240, 120, 160),
           5: (120, 200, 120), 6: (250, 220, 60), 7: (180, 140, 220), 8: (110, 80, 50), 9: (90, 40, 110)}
for e in range(5):
    MAP_RGB[17 + e] = ELEMENT_RGB[e]
for k, rgb in MAP_RGB.items():
    png('data/npc1/%d' % k, 20, 24, rgb + (255,))
    animation('data/npc1/%d' % k, [[0, 0, 20, 24]], [[[0, 10]]])
# skill effects: frames 0 and 1 are markers (0 shakes the defender); s5 has 7 actions
for n in range(6):
    png('data/battle/s%d' % n, 32, 32, (255, 240, 120, 255))
    animation('data/battle/s%d' % n, [[0, 0, 1, 1], [0, 0, 1, 1], [0, 0, 32, 32]],
              [[[2, 3], [0, 1], [2, 3]] for _ in range(7 if n == 5 else 5)])

# ---------------------------------------------------------------- placeholder music
# one bar of silence (a tempo, then the end of the track) for each track the code plays: 0 the
# main menu, the area tracks of the music table, 6 battles and the demon king
SILENT_MIDI = (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 12) +
               b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\x00')
for t in sorted(set([0, 6] + music)):
    write('music/%d.mid' % t, SILENT_MIDI)
print('written to', os.path.normpath(ROOT))
