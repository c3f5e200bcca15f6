// Stand-in for Minecraft's com.mojang.serialization.codecs.RecordCodecBuilder.
package com.mojang.serialization.codecs;

import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/**
 * One field of a record O: its map codec and its getter. {@code create(i -> i.group(f1, ..).apply(i, ctor))}
 * builds the record's codec (groups of 2 and 5 fields).
 */
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private static <O, F> void write(RecordCodecBuilder<O, F> f, O value, net.minecraft.nbt.CompoundTag out) {
        f.field.encode(f.getter.apply(value), out);
    }

    public static final class Instance<O> {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3, F4, F5> P5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        /**
         * The instance argument is ignored, and the decoder below throws at the first field that
         * fails, where the library's builder works through that instance and reports failures as a
         * DataResult.
         */
        public MapCodec<O> apply(Instance<O> i, BiFunction<F1, F2, O> ctor) {
            return MapCodec.of((v, out) -> {
                write(f1, v, out);
                write(f2, v, out);
            }, in -> ctor.apply(f1.field.decode(in), f2.field.decode(in)));
        }
    }

    public record P5<O, F1, F2, F3, F4, F5>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) {
        public MapCodec<O> apply(Instance<O> i, Function5<F1, F2, F3, F4, F5, O> ctor) {
            return MapCodec.of((v, out) -> {
                write(f1, v, out);
                write(f2, v, out);
                write(f3, v, out);
                write(f4, v, out);
                write(f5, v, out);
            }, in -> ctor.apply(f1.field.decode(in), f2.field.decode(in), f3.field.decode(in),
                    f4.field.decode(in), f5.field.decode(in)));
        }
    }
}
