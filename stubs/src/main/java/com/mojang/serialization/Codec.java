// Stand-in for Minecraft's com.mojang.serialization.Codec.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Turns a value into an NBT tag and back. Unlike the real one it knows NBT only: the host calls
 * {@link #encode} and {@link #decode} directly (decode throws on a tag of the wrong shape).
 */
public interface Codec<A> {
    Codec<String> STRING = of(StringTag::valueOf, StringTag::getAsString, StringTag.class);
    Codec<Integer> INT = of(IntTag::valueOf, t -> t.getAsInt(), NumericTag.class);
    Codec<Boolean> BOOL = of(b -> ByteTag.valueOf((byte) (b ? 1 : 0)), t -> t.getAsByte() != 0, NumericTag.class);

    Tag encode(A value);

    A decode(Tag tag);

    private static <A, T extends Tag> Codec<A> of(Function<A, Tag> enc, Function<T, A> dec, Class<T> type) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return enc.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                if (!type.isInstance(tag)) throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + tag);
                return dec.apply(type.cast(tag));
            }
        };
    }

    /** A required field of a record. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return MapCodec.of((a, out) -> out.put(name, self.encode(a)), in -> {
            if (!in.contains(name)) throw new IllegalArgumentException("No key " + name + " in " + in);
            return self.decode(in.get(name));
        });
    }

    /** A field that is left out when it equals the default and reads as the default when missing. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return MapCodec.of((a, out) -> {
            if (!defaultValue.equals(a)) out.put(name, self.encode(a));
        }, in -> in.contains(name) ? self.decode(in.get(name)) : defaultValue);
    }
}
