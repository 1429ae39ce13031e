#!/usr/bin/env python3
"""Writes the backend stand-in's small playable videos under stubs/web/videos (no fetched media).

Each course video <id>.mp4 is a progressive MP4 with an H.264 video track (Baseline profile, every
frame an IDR picture of uncompressed I_PCM macroblocks, so no encoder is needed) and one English
subtitle track (3GPP timed text, tx3g). hls/<id>/ holds the same kind of video as an HLS stream for
the single-video player: a master playlist with a low and a high rendition (fragmented MP4) and an
English WebVTT subtitle rendition.

    python3 tools/make_videos.py
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "stubs", "web", "videos")
FPS = 5
SECONDS = 4
CUES = [(0, 2000, "Welcome to the course."), (2000, 4000, "Let us begin.")]


class Bits:
    def __init__(self):
        self.bits = []

    def u(self, n, v):
        self.bits += [(v >> (n - 1 - i)) & 1 for i in range(n)]

    def ue(self, v):
        v += 1
        n = v.bit_length()
        self.u(n - 1, 0)
        self.u(n, v)

    def se(self, v):
        self.ue(2 * v - 1 if v > 0 else -2 * v)

    def align(self):
        while len(self.bits) % 8:
            self.bits.append(0)

    def trailing(self):
        self.bits.append(1)
        self.align()

    def bytes(self):
        return bytes(int("".join(map(str, self.bits[i:i + 8])), 2) for i in range(0, len(self.bits), 8))


def ebsp(rbsp):
    """Inserts emulation prevention bytes."""
    out, zeros = bytearray(), 0
    for b in rbsp:
        if zeros >= 2 and b <= 3:
            out.append(3)
            zeros = 0
        out.append(b)
        zeros = zeros + 1 if b == 0 else 0
    return bytes(out)


def sps(w, h):
    b = Bits()
    b.u(8, 66); b.u(8, 0xC0); b.u(8, 20)  # Baseline, constraint set 0+1, level 2.0
    b.ue(0); b.ue(0); b.ue(2); b.ue(1); b.u(1, 0)  # id, log2_max_frame_num-4, poc type 2, 1 ref frame
    b.ue(w // 16 - 1); b.ue(h // 16 - 1)
    b.u(1, 1); b.u(1, 1); b.u(1, 0); b.u(1, 0)  # frame_mbs_only, direct_8x8, no cropping, no VUI
    b.trailing()
    return b"\x67" + ebsp(b.bytes())


def pps():
    b = Bits()
    b.ue(0); b.ue(0); b.u(1, 0); b.u(1, 0); b.ue(0); b.ue(0); b.ue(0)
    b.u(1, 0); b.u(2, 0); b.se(0); b.se(0); b.se(0)
    b.u(1, 1); b.u(1, 0); b.u(1, 0)  # deblocking control present, no constrained intra, no redundant
    b.trailing()
    return b"\x68" + ebsp(b.bytes())


def idr(w, h, index):
    """One IDR picture: every macroblock I_PCM, a colour that moves with [index]."""
    b = Bits()
    b.ue(0); b.ue(7); b.ue(0); b.u(4, 0); b.ue(index % 2)  # first mb, I slice, pps, frame_num, idr_pic_id
    b.u(1, 0); b.u(1, 0)  # dec_ref_pic_marking
    b.se(0); b.ue(1)  # qp delta, deblocking off
    mbs = (w // 16) * (h // 16)
    for mb in range(mbs):
        b.ue(25)  # I_PCM
        b.align()
        luma = 40 + (index * 9 + mb * 23) % 180
        for _ in range(256):
            b.u(8, luma)
        for _ in range(64):
            b.u(8, 90 + (index * 7) % 80)
        for _ in range(64):
            b.u(8, 170 - (mb * 11) % 80)
    b.trailing()
    return b"\x65" + ebsp(b.bytes())


def box(kind, *payload):
    data = b"".join(payload)
    return struct.pack(">I", 8 + len(data)) + kind + data


def full(kind, version, flags, *payload):
    return box(kind, struct.pack(">I", (version << 24) | flags), *payload)


MATRIX = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)


def mvhd(duration, next_id):
    return full(b"mvhd", 0, 0, struct.pack(">IIII", 0, 0, 1000, duration), struct.pack(">IH", 0x10000, 0x100),
                b"\0" * 10, MATRIX, b"\0" * 24, struct.pack(">I", next_id))


def tkhd(track_id, duration, w, h, volume=0):
    return full(b"tkhd", 0, 3, struct.pack(">IIIII", 0, 0, track_id, 0, duration), b"\0" * 8,
                struct.pack(">HHHH", 0, 0, volume, 0), MATRIX, struct.pack(">II", w << 16, h << 16))


def mdhd(duration, language):
    packed = sum((ord(c) - 0x60) << (10 - 5 * i) for i, c in enumerate(language))
    return full(b"mdhd", 0, 0, struct.pack(">IIII", 0, 0, 1000, duration), struct.pack(">HH", packed, 0))


def hdlr(kind, name):
    return full(b"hdlr", 0, 0, struct.pack(">I", 0), kind, b"\0" * 12, name + b"\0")


def dinf():
    return box(b"dinf", full(b"dref", 0, 0, struct.pack(">I", 1), full(b"url ", 0, 1)))


def avc1(w, h, s, p):
    avcc = box(b"avcC", bytes([1, 66, 0xC0, 20, 0xFF, 0xE1]), struct.pack(">H", len(s)), s, b"\x01",
               struct.pack(">H", len(p)), p)
    return box(b"avc1", b"\0" * 6, struct.pack(">H", 1), b"\0" * 16, struct.pack(">HH", w, h),
               struct.pack(">II", 0x480000, 0x480000), b"\0" * 4, struct.pack(">H", 1), b"\0" * 32,
               struct.pack(">Hh", 0x18, -1), avcc)


def tx3g():
    style = struct.pack(">HHHBB", 0, 0, 1, 0, 18) + bytes([255, 255, 255, 255])
    ftab = box(b"ftab", struct.pack(">HHB", 1, 1, 5), b"Serif")
    return box(b"tx3g", b"\0" * 6, struct.pack(">H", 1), struct.pack(">I", 0), bytes([1, 0xFF]),
               bytes([0, 0, 0, 0]), struct.pack(">hhhh", 0, 0, 0, 0), style, ftab)


def stbl(entry, durations, sizes, offset):
    stts = full(b"stts", 0, 0, struct.pack(">I", len(durations)), *[struct.pack(">II", 1, d) for d in durations])
    stsc = full(b"stsc", 0, 0, struct.pack(">IIII", 1, 1, len(sizes), 1)) if sizes else full(b"stsc", 0, 0, struct.pack(">I", 0))
    stsz = full(b"stsz", 0, 0, struct.pack(">II", 0, len(sizes)), *[struct.pack(">I", s) for s in sizes])
    stco = full(b"stco", 0, 0, struct.pack(">I", 1), struct.pack(">I", offset)) if sizes else full(b"stco", 0, 0, struct.pack(">I", 0))
    return box(b"stbl", full(b"stsd", 0, 0, struct.pack(">I", 1), entry), stts, stsc, stsz, stco)


def frames(w, h):
    return [struct.pack(">I", len(n)) + n for n in (idr(w, h, i) for i in range(FPS * SECONDS))]


def progressive(w, h):
    duration = SECONDS * 1000
    video = frames(w, h)
    text = [struct.pack(">H", len(t.encode())) + t.encode() for _, _, t in CUES]
    ftyp = box(b"ftyp", b"isom", struct.pack(">I", 0x200), b"isomiso2avc1mp41")

    def moov(video_offset, text_offset):
        vtrak = box(b"trak", tkhd(1, duration, w, h), box(b"mdia", mdhd(duration, "und"), hdlr(b"vide", b"Video"), box(
            b"minf", full(b"vmhd", 0, 1, b"\0" * 8), dinf(),
            stbl(avc1(w, h, sps(w, h), pps()), [1000 // FPS] * len(video), [len(f) for f in video], video_offset))))
        ttrak = box(b"trak", tkhd(2, duration, w, h), box(b"mdia", mdhd(duration, "eng"), hdlr(b"sbtl", b"English"), box(
            b"minf", full(b"nmhd", 0, 0), dinf(),
            stbl(tx3g(), [end - start for start, end, _ in CUES], [len(t) for t in text], text_offset))))
        return box(b"moov", mvhd(duration, 3), vtrak, ttrak)

    size = len(moov(0, 0))
    video_offset = len(ftyp) + size + 8
    text_offset = video_offset + sum(map(len, video))
    return ftyp + moov(video_offset, text_offset) + box(b"mdat", *video, *text)


def fragmented(w, h):
    """The init segment and the one media segment of a rendition."""
    duration = SECONDS * 1000
    trak = box(b"trak", tkhd(1, 0, w, h), box(b"mdia", mdhd(0, "und"), hdlr(b"vide", b"Video"), box(
        b"minf", full(b"vmhd", 0, 1, b"\0" * 8), dinf(), stbl(avc1(w, h, sps(w, h), pps()), [], [], 0))))
    mvex = box(b"mvex", full(b"trex", 0, 0, struct.pack(">IIIII", 1, 1, 0, 0, 0)))
    init = box(b"ftyp", b"iso6", struct.pack(">I", 0), b"iso6mp41") + box(b"moov", mvhd(0, 2), trak, mvex)
    video = frames(w, h)

    def moof(offset):
        trun = full(b"trun", 0, 0x301, struct.pack(">Ii", len(video), offset),
                    *[struct.pack(">II", 1000 // FPS, len(f)) for f in video])
        traf = box(b"traf", full(b"tfhd", 0, 0x20000, struct.pack(">I", 1)), full(b"tfdt", 1, 0, struct.pack(">Q", 0)), trun)
        return box(b"moof", full(b"mfhd", 0, 0, struct.pack(">I", 1)), traf)

    segment = moof(len(moof(0)) + 8)
    return init, segment + box(b"mdat", *video), duration


def hls(folder):
    os.makedirs(folder, exist_ok=True)
    renditions = [("low", 32, 16, 120000), ("high", 64, 32, 480000)]
    master = ["#EXTM3U", "#EXT-X-VERSION:7", "#EXT-X-INDEPENDENT-SEGMENTS",
              '#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="English",LANGUAGE="en",DEFAULT=NO,AUTOSELECT=YES,URI="subtitles.m3u8"']
    for name, w, h, bandwidth in renditions:
        init, segment, duration = fragmented(w, h)
        write(os.path.join(folder, f"{name}_init.mp4"), init)
        write(os.path.join(folder, f"{name}_0.m4s"), segment)
        write(os.path.join(folder, f"{name}.m3u8"), playlist(f'#EXT-X-MAP:URI="{name}_init.mp4"', f"{name}_0.m4s"))
        master += [f'#EXT-X-STREAM-INF:BANDWIDTH={bandwidth},RESOLUTION={w}x{h},CODECS="avc1.42c014",SUBTITLES="subs"',
                   f"{name}.m3u8"]
    write(os.path.join(folder, "a.m3u8"), ("\n".join(master) + "\n").encode())
    write(os.path.join(folder, "subtitles.m3u8"), playlist(None, "subtitles.vtt"))
    vtt = ["WEBVTT", ""]
    for start, end, text in CUES:
        vtt += [f"00:00:0{start // 1000}.000 --> 00:00:0{end // 1000}.000", text, ""]
    write(os.path.join(folder, "subtitles.vtt"), "\n".join(vtt).encode())


def playlist(map_line, segment):
    lines = ["#EXTM3U", "#EXT-X-VERSION:7", f"#EXT-X-TARGETDURATION:{SECONDS}", "#EXT-X-PLAYLIST-TYPE:VOD"]
    lines += [map_line] if map_line else []
    lines += [f"#EXTINF:{SECONDS}.0,", segment, "#EXT-X-ENDLIST"]
    return ("\n".join(lines) + "\n").encode()


def write(path, data):
    with open(path, "wb") as f:
        f.write(data)


if __name__ == "__main__":
    for video_id in ["1_intro", "1_features", "1_trees"]:
        write(os.path.join(OUT, f"{video_id}.mp4"), progressive(64, 32))
    hls(os.path.join(OUT, "hls", "1_intro"))
