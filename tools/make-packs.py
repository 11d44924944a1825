#!/usr/bin/env python3
"""Writes the bundled language packs src/main/assets/packs/<lang>.imp for the ime_jni stand-in
(stubs/ime_jni, README "Stand-ins"), in the stand-in's plain text container and dictionary formats.

Data, from Debian packages (apt-get install scowl fortunes rime-data-pinyin-simp):
  latin: the words of SCOWL size 10 and 20 (scowl, permissive licence), with frequencies and word
         pairs counted in the fortune cookie files (fortunes, BSD); only the counts are kept.
  zh:    the most frequent characters and words of rime-pinyin-simp's pinyin_simp.dict.yaml
         (rime-data-pinyin-simp, Apache-2.0), with their pinyin and weights.
  bo, ug, kk_arab, mn_cyrl, mvf: a few common words written for this stand-in (below).
Usage: python3 tools/make-packs.py [root of the installed packages, default /]
"""
import collections, os, re, sys

ROOT = sys.argv[1] if len(sys.argv) > 1 else '/'
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'packs')
BUILT_AT = 1735689600


def path(p):
    return os.path.join(ROOT, p.lstrip('/'))


def imlx(lang, words, pairs=(), suffixes=()):
    lines = [f'imlx 1 {lang}', '@words'] + ['\t'.join(map(str, w)) for w in words]
    if pairs:
        lines += ['@pairs'] + ['\t'.join(map(str, p)) for p in pairs]
    if suffixes:
        lines += ['@suffixes'] + ['\t'.join(map(str, s)) for s in suffixes]
    return ('\n'.join(lines) + '\n').encode()


def write_pack(lang, files):
    out = [f'imp 1\nlang {lang}\nversion 1\nbuilt_at {BUILT_AT}\n'.encode()]
    for name, data in files:
        out += [f'file {name} {len(data)}\n'.encode(), data, b'\n']
    out.append(b'end\n')
    with open(os.path.join(OUT, f'{lang}.imp'), 'wb') as f:
        f.write(b''.join(out))


def latin():
    vocab = set()
    for size in (10, 20):
        for kind in ('words', 'contractions', 'upper'):
            name = path(f'/usr/share/dict/scowl/english-{kind}.{size}')
            if os.path.exists(name):
                with open(name, encoding='latin-1') as f:
                    vocab.update(w.strip() for w in f if re.fullmatch(r"[A-Za-z][a-z']*", w.strip()))
    counts, pairs = collections.Counter(), collections.Counter()
    folder = path('/usr/share/games/fortunes')
    for name in sorted(os.listdir(folder)):
        if '.' in name:
            continue
        with open(os.path.join(folder, name), encoding='latin-1') as f:
            text = f.read()
        for sentence in re.split(r"[.!?;:\n%\"()]+", text):
            words = re.findall(r"[A-Za-z][A-Za-z']*", sentence)
            words = [w if w in vocab else w.lower() for w in words]
            words = [w if w in vocab else None for w in words]
            counts.update(w for w in words if w)
            pairs.update((a.lower(), b) for a, b in zip(words, words[1:]) if a and b)
    top = sorted((w for w in counts if counts[w] >= 2), key=lambda w: (-counts[w], w))[:5000]
    kept = set(top)
    pair_rows = sorted((p for p in pairs if pairs[p] >= 3 and p[1] in kept), key=lambda p: (-pairs[p], p))[:3000]
    suffixes = [(s, sum(w.endswith(s) and len(w) > len(s) + 2 for w in top))
                for s in ('s', 'es', 'ed', 'ing', 'ly', 'er', 'est', 'ness', 'ment', 'able', 'ful', 'less', 'tion')]
    write_pack('latin', [('latin.imlx', imlx('latin', [(w, counts[w]) for w in top],
                                             [(a, b, pairs[(a, b)]) for a, b in pair_rows], suffixes))])


def zh():
    chars, words = [], []
    with open(path('/usr/share/rime-data/pinyin_simp.dict.yaml'), encoding='utf-8') as f:
        body = f.read().split('\n...\n', 1)[1]
    for line in body.splitlines():
        parts = line.split('\t')
        if len(parts) != 3 or not re.fullmatch(r'[a-z]+( [a-z]+)*', parts[1]) or not parts[2].isdigit():
            continue
        word, pinyin, weight = parts[0], parts[1], int(parts[2])
        if weight > 0 and len(pinyin.split()) == len(word):
            (chars if len(word) == 1 else words).append((word, weight, pinyin))
    chars = sorted(chars, key=lambda e: (-e[1], e[0], e[2]))[:3500]
    words = sorted(words, key=lambda e: (-e[1], e[0], e[2]))[:6000]
    entries = chars + words
    syllables = sorted({s for _, _, p in entries for s in p.split()})
    preview = ('# pinyin syllables of zh.imlx\n' + '\n'.join(syllables) + '\n').encode()
    write_pack('zh', [('zh.imlx', imlx('zh', entries)), ('zh_input_preview.bin', preview)])


# Traditional Mongolian words in a Latin transliteration, for the MVF pack.
MONGOLIAN = {'a': 0x1820, 'e': 0x1821, 'i': 0x1822, 'o': 0x1823, 'u': 0x1824, 'ö': 0x1825, 'ü': 0x1826,
             'n': 0x1828, 'ŋ': 0x1829, 'b': 0x182A, 'p': 0x182B, 'q': 0x182C, 'γ': 0x182D, 'm': 0x182E,
             'l': 0x182F, 's': 0x1830, 'š': 0x1831, 't': 0x1832, 'd': 0x1833, 'č': 0x1834, 'j': 0x1835,
             'y': 0x1836, 'r': 0x1837, 'w': 0x1838}
MVF_WORDS = 'bi či ta ene tere bayina sayin moŋγol qele niγe qoyar γurba usu nom qümün edür jil yaγu bayarlala'.split()


def mvf(word):
    """MVF as stubs/ime_jni/kotlin/stubs/imejni/Mvf.kt defines it: U+E234 + 4 * letter + form."""
    letters = [MONGOLIAN[c] - 0x1820 for c in word]
    forms = [(1 if i == 0 else 2) if i + 1 < len(letters) else (0 if i == 0 else 3) for i in range(len(letters))]
    return ''.join(chr(0xE234 + 4 * l + f) for l, f in zip(letters, forms))


SMALL = {
    'mn_cyrl': 'би чи та бид энэ тэр байна сайн уу баярлалаа монгол хэл нэг хоёр гурав ус гэр ном хүн өдөр сар жил юу тийм үгүй',
    'ug': 'مەن سەن سىز بىز بۇ ئۇ ياخشى رەھمەت ھەئە ياق بىر ئىككى ئۈچ سۇ ئۆي كىتاب ئادەم كۈن يىل نېمە ئۇيغۇر تىل',
    'kk_arab': 'مەن سەن سىز ٴبىز بۇل ول جاقسى راحمەت سالەم ٴبىر ەكى ٴۇش سۋ ٴۇي كىتاپ ادام كۇن جىل نە قازاق ٴتىل',
    'bo': 'ང ཁྱེད་རང ང་ཚོ འདི དེ བཀྲ་ཤིས་བདེ་ལེགས ཐུགས་རྗེ་ཆེ ཡིན ཡོད མེད གཅིག གཉིས གསུམ ཆུ ཁང་པ དཔེ་ཆ མི ཉིན་མོ ལོ བོད སྐད ག་རེ',
    'mvf': ' '.join(mvf(w) for w in MVF_WORDS),
}


def small():
    for lang, text in SMALL.items():
        words = text.split()
        write_pack(lang, [(f'{lang}.imlx', imlx(lang, [(w, 100 * (len(words) - i)) for i, w in enumerate(words)]))])


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    latin()
    zh()
    small()
