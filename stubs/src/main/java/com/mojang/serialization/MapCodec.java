// Stand-in for Minecraft's com.mojang.serialization.MapCodec.
package com.mojang.serialization;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** Reads and writes a value as some entries of a compound tag (a record's fields). */
public abstract class MapCodec<A> {
    public abstract void encode(A value, CompoundTag out);

    public abstract A decode(CompoundTag in);

    public static <A> MapCodec<A> of(BiConsumer<A, CompoundTag> enc, Function<CompoundTag, A> dec) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, CompoundTag out) {
                enc.accept(value, out);
            }

            @Override
            public A decode(CompoundTag in) {
                return dec.apply(in);
            }
        };
    }

    /** Writes nothing and reads a fresh value. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return of((a, out) -> {
        }, in -> value.get());
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** This map codec as a codec of whole compound tags. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                CompoundTag out = new CompoundTag();
                self.encode(value, out);
                return out;
            }

            @Override
            public A decode(Tag tag) {
                if (!(tag instanceof CompoundTag c)) throw new IllegalArgumentException("Not a compound: " + tag);
                return self.decode(c);
            }
        };
    }
}
