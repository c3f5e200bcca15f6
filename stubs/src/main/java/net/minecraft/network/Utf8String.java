// Stand-in for Minecraft's net.minecraft.network.Utf8String.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

/** A string as its VarInt UTF-8 byte length and bytes; both sides fail on more than max characters. */
public final class Utf8String {
    public static String read(ByteBuf buf, int max) {
        int bytes = VarInt.read(buf);
        // Failures here throw IllegalStateException; the game throws netty's DecoderException on
        // read and EncoderException on write.
        if (bytes > max * 3) throw new IllegalStateException("String of " + bytes + " bytes is longer than " + max * 3);
        if (bytes < 0 || bytes > buf.readableBytes()) throw new IllegalStateException("String length " + bytes + " out of range");
        String s = buf.toString(buf.readerIndex(), bytes, StandardCharsets.UTF_8);
        buf.skipBytes(bytes);
        if (s.length() > max) throw new IllegalStateException("String of " + s.length() + " characters is longer than " + max);
        return s;
    }

    public static void write(ByteBuf buf, CharSequence s, int max) {
        if (s.length() > max) throw new IllegalStateException("String of " + s.length() + " characters is longer than " + max);
        byte[] b = s.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, b.length);
        buf.writeBytes(b);
    }
}
