#!/usr/bin/env python3
"""Stand-in for a network receipt and label printer, a device that can't be had here.

    python3 stubs/printer_stub.py [port] [out file]

It prints the port it listens on (port 0 takes a free one) and appends to the out file every
byte it would print: plain data, and the page data of the RG-DT1 and RG-DT2 exchanges without
their framing. While a file named like the out file plus ".refuse" exists it refuses: RG-DT1
packets get a reply with byte 2 at 0, RG-DT2 jobs find it busy, and the status query gets 00.
While one named like it plus ".pieces" exists, every answer comes in two halves 300 ms apart.

What it answers, at the start of what comes in (anything else is print data):
  10 04 01                  status query: 16 (online)
  1D 49 a b c d             id query: 14 bytes, 05 05 03 04 a b c d and zeros
  1F 00 14 n                RG-DT1 state query: 66 zero bytes (no page done)
  1F 00 13 lo hi            RG-DT1 erase: 66 zero bytes
  1F 00 11 len(2) no(2) ... RG-DT1 packet of len data bytes: 66 bytes, 01 in byte 2 and 300 in
                            bytes 3-4 (low byte first) when taken
  1F 02 cmd idx len(4) body sum
                            RG-DT2 packet (len, low byte first; sum, the body's bytes added up):
                            cmd 1 with an 11-byte body asks the state, answered with a packet
                            whose body is 00 (idle) or 02 (busy); cmd 1 with a 1-byte body
                            resets, answered 00; cmd 32's body is the data's length (4 bytes)
                            and sum, and the data follows unpacked: answered 03 when taken, 01
                            when the sum is wrong.
It never answers the connect challenge (1F 0C 1D 2F 3E and 8 bytes).
"""
import os
import socket
import sys
import threading
import time

lock = threading.Lock()


def keep(data):
    with lock, open(out_path, "ab") as f:
        f.write(data)


def refusing():
    return os.path.exists(out_path + ".refuse")


def answer(conn, data):
    if os.path.exists(out_path + ".pieces"):
        conn.sendall(data[:len(data) // 2])
        time.sleep(0.3)
        data = data[len(data) // 2:]
    conn.sendall(data)


def dt2_packet(cmd, body):
    return bytes([0x1F, 0x02, cmd, 0]) + len(body).to_bytes(4, "little") + body + bytes([sum(body) & 0xFF])


def dt1_reply(taken):
    reply = bytearray(66)
    if taken:
        reply[2:5] = bytes([1, 300 & 0xFF, 300 >> 8])
    return bytes(reply)


def process(conn, buf):
    """Answers what stands at the start of buf; returns what must wait for more bytes."""
    while buf:
        if buf[0] in (0x1F, 0x10, 0x1D) and len(buf) < 3:
            return buf
        if buf[:3] == b"\x1f\x00\x14":
            if len(buf) < 4:
                return buf
            answer(conn, dt1_reply(False))
            buf = buf[4:]
        elif buf[:3] == b"\x1f\x00\x13":
            if len(buf) < 5:
                return buf
            answer(conn, dt1_reply(False))
            buf = buf[5:]
        elif buf[:3] == b"\x1f\x00\x11":
            if len(buf) < 7 or len(buf) < 7 + (buf[3] | buf[4] << 8):
                return buf
            end = 7 + (buf[3] | buf[4] << 8)
            taken = not refusing()
            if taken:
                keep(buf[7:end])
            answer(conn, dt1_reply(taken))
            buf = buf[end:]
        elif buf[:2] == b"\x1f\x02":
            if len(buf) < 9:
                return buf
            body_len = int.from_bytes(buf[4:8], "little")
            end = 9 + body_len
            if len(buf) < end:
                return buf
            cmd, body = buf[2], buf[8:8 + body_len]
            if cmd == 32:
                size = int.from_bytes(body[:4], "little")
                if len(buf) < end + size:
                    return buf
                data = buf[end:end + size]
                if sum(data) & 0xFF == body[4]:
                    keep(data)
                    answer(conn, dt2_packet(32, b"\x03"))
                else:
                    answer(conn, dt2_packet(32, b"\x01"))
                end += size
            elif body_len == 11:
                answer(conn, dt2_packet(1, b"\x02" if refusing() else b"\x00"))
            else:
                answer(conn, dt2_packet(1, b"\x00"))
            buf = buf[end:]
        elif buf[:3] == b"\x10\x04\x01":
            answer(conn, b"\x00" if refusing() else b"\x16")
            buf = buf[3:]
        elif buf[:2] == b"\x1d\x49":
            if len(buf) < 6:
                return buf
            answer(conn, bytes([5, 5, 3, 4]) + buf[2:6] + bytes(6))
            buf = buf[6:]
        else:
            keep(buf)
            return b""
    return buf


def serve(conn):
    buf = b""
    with conn:
        while True:
            chunk = conn.recv(65536)
            if not chunk:
                break
            buf = process(conn, buf + chunk)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 9100
    out_path = sys.argv[2] if len(sys.argv) > 2 else "printer_out.bin"
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", port))
    server.listen()
    print(server.getsockname()[1], flush=True)
    while True:
        connection, _ = server.accept()
        threading.Thread(target=serve, args=(connection,), daemon=True).start()
