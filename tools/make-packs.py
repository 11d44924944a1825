#!/usr/bin/env python3
"""Writes the bundled language packs src/main/assets/packs/<lang>.imp for the ime_jni stand-in
(stubs/ime_jni, README "Stand-ins"), in the stand-in's plain text container and dictionary formats.

Its only inputs are the word lists written for this project in stubs/ime_jni/data ('#' lines are
comments):
  latin.tsv, latin-pairs.tsv: English words (word TAB frequency) and word pairs (word TAB next TAB count)
  zh.tsv, zh-pairs.tsv:       characters and words (word TAB frequency TAB pinyin) and word pairs
  bo.txt, ug.txt, kk_arab.txt, mn_cyrl.txt: a few common words, one a line, most common first
  mvf.txt:                    the same for traditional Mongolian, in a Latin transliteration
Usage: python3 tools/make-packs.py
"""
import os

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, '..', 'stubs', 'ime_jni', 'data')
OUT = os.path.join(HERE, '..', 'src', 'main', 'assets', 'packs')
BUILT_AT = 1735689600


def rows(name):
    """The tab-separated fields of each line of DATA/name that is not blank or a comment."""
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return [line.rstrip('\n').split('\t') for line in f if line.strip() and not line.startswith('#')]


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


def checked_pairs(name, known, key=str):
    """Pairs of DATA/name whose two words are in [known]; the first word is stored as key(word)."""
    pairs = []
    for a, b, n in rows(name):
        assert a in known and b in known and int(n) > 0, f'{name}: bad pair {a} {b} {n}'
        pairs.append((key(a), b, int(n)))
    return pairs


def latin():
    words = [(w, int(n)) for w, n in rows('latin.tsv')]
    known = {w for w, _ in words}
    assert len(known) == len(words), 'latin.tsv: a word is listed twice'
    # the stand-in looks pairs up by the lower-cased word
    pairs = checked_pairs('latin-pairs.tsv', known, str.lower)
    suffixes = [(s, sum(w.endswith(s) and len(w) > len(s) + 2 for w, _ in words))
                for s in ('s', 'es', 'ed', 'ing', 'ly', 'er', 'est', 'ness', 'ment', 'able', 'ful', 'less', 'tion')]
    write_pack('latin', [('latin.imlx', imlx('latin', words, pairs, suffixes))])


def zh():
    entries = [(w, int(n), p) for w, n, p in rows('zh.tsv')]
    for w, _, p in entries:
        assert len(p.split()) == len(w) and p.replace(' ', '').isalpha() and p.islower(), f'zh.tsv: bad pinyin {w} {p}'
    pairs = checked_pairs('zh-pairs.tsv', {w for w, _, _ in entries})
    syllables = sorted({s for _, _, p in entries for s in p.split()})
    preview = ('# pinyin syllables of zh.imlx\n' + '\n'.join(syllables) + '\n').encode()
    write_pack('zh', [('zh.imlx', imlx('zh', entries, pairs)), ('zh_input_preview.bin', preview)])


# Traditional Mongolian words in a Latin transliteration, for the MVF pack.
MONGOLIAN = {'a': 0x1820, 'e': 0x1821, 'i': 0x1822, 'o': 0x1823, 'u': 0x1824, 'ö': 0x1825, 'ü': 0x1826,
             'n': 0x1828, 'ŋ': 0x1829, 'b': 0x182A, 'p': 0x182B, 'q': 0x182C, 'γ': 0x182D, 'm': 0x182E,
             'l': 0x182F, 's': 0x1830, 'š': 0x1831, 't': 0x1832, 'd': 0x1833, 'č': 0x1834, 'j': 0x1835,
             'y': 0x1836, 'r': 0x1837, 'w': 0x1838}


def mvf(word):
    """MVF as stubs/ime_jni/kotlin/stubs/imejni/Mvf.kt defines it: U+E234 + 4 * letter + form."""
    letters = [MONGOLIAN[c] - 0x1820 for c in word]
    forms = [(1 if i == 0 else 2) if i + 1 < len(letters) else (0 if i == 0 else 3) for i in range(len(letters))]
    return ''.join(chr(0xE234 + 4 * l + f) for l, f in zip(letters, forms))


def small():
    for lang in ('mn_cyrl', 'ug', 'kk_arab', 'bo', 'mvf'):
        words = [r[0] for r in rows(f'{lang}.txt')]
        if lang == 'mvf':
            words = [mvf(w) for w in words]
        write_pack(lang, [(f'{lang}.imlx', imlx(lang, [(w, 100 * (len(words) - i)) for i, w in enumerate(words)]))])


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    latin()
    zh()
    small()
