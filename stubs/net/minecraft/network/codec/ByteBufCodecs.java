// Stand-in for Minecraft 1.21.1: the basic codecs over a Netty buffer (VarInt/VarLong, bool, UTF-8, lists).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        public Boolean decode(ByteBuf buf) { return buf.readBoolean(); }

        public void encode(ByteBuf buf, Boolean v) { buf.writeBoolean(v); }
    };

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        public Long decode(ByteBuf buf) { return readVar(buf, 10); }

        public void encode(ByteBuf buf, Long v) { writeVar(buf, v); }
    };

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        public Integer decode(ByteBuf buf) { return (int) readVar(buf, 5); }

        public void encode(ByteBuf buf, Integer v) { writeVar(buf, v & 0xFFFFFFFFL); }
    };

    /** 7 bits a byte, low bits first, the high bit set while more bytes follow. */
    private static void writeVar(ByteBuf buf, long v) {
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
    }

    private static long readVar(ByteBuf buf, int maxBytes) {
        long v = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) throw new IllegalStateException("VarInt/VarLong too big");
            byte b = buf.readByte();
            v |= (long) (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return v;
        }
    }

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            public String decode(ByteBuf buf) {
                int len = VAR_INT.decode(buf);
                // An over-long string fails with IllegalStateException here, while the game throws
                // Netty's DecoderException on reading and EncoderException on writing, so handlers
                // for those do not catch it.
                if (len > maxLength * 3 || len < 0) throw new IllegalStateException("String too long: " + len + " bytes");
                String s = buf.readCharSequence(len, StandardCharsets.UTF_8).toString();
                if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
                return s;
            }

            public void encode(ByteBuf buf, String s) {
                if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                VAR_INT.encode(buf, bytes.length);
                buf.writeBytes(bytes);
            }
        };
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> new StreamCodec<>() {
            public List<V> decode(B buf) {
                int n = VAR_INT.decode(buf);
                // Like strings, an over-long list fails with IllegalStateException here rather
                // than the game's DecoderException or EncoderException.
                if (n > maxSize) throw new IllegalStateException(n + " elements exceeded max size of: " + maxSize);
                List<V> l = new ArrayList<>(n);
                for (int i = 0; i < n; i++) l.add(element.decode(buf));
                return l;
            }

            public void encode(B buf, List<V> l) {
                if (l.size() > maxSize) throw new IllegalStateException(l.size() + " elements exceeded max size of: " + maxSize);
                VAR_INT.encode(buf, l.size());
                for (V v : l) element.encode(buf, v);
            }
        };
    }
}
