/*
 * Registers three item data components under the tornezo namespace. Each component is backed by a
 * record that has a Codec for saving item stacks and a StreamCodec for sending them to clients.
 * The DeferredHolder fields resolve once COMPONENTS has been registered, and each supplier pairs
 * its record's two codecs into one component type.
 */
package pl.tornezo.core.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Data components carried by the TorneZo items:
 *
 *  - {@link #CASSETTE}    — name and source of a radio cassette.
 *  - {@link #LINK_SOURCE} — first selected block of the Radio Link.
 *  - {@link #BOOMBOX}     — settings of a boombox.
 */
public final class TorneZoComponents {
    /**
     * Entries get ids in the "tornezo" namespace, e.g. tornezo:cassette. Renaming an id
     * drops that component from saved stacks.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
        DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "tornezo");

    /** A cassette: its name and the soundtrack it plays. */
    public record CassetteData(String name, String url) {
        /**
         * Both fields are optional with empty-string defaults, so saved cassette data that lacks a
         * name or url still decodes.
         */
        public static final Codec<CassetteData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("name", "").forGetter(CassetteData::name),
            Codec.STRING.optionalFieldOf("url", "").forGetter(CassetteData::url)
        ).apply(i, CassetteData::new));

        /**
         * The network form writes name and then url as UTF-8 strings; the getter order must match
         * the constructor's argument order, because decoding passes the fields in the same
         * sequence.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CassetteData> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, CassetteData::name,
                ByteBufCodecs.STRING_UTF8, CassetteData::url, CassetteData::new);
    }

    /** A pending Radio Link selection (first click of the Radio Link tool). */
    public record LinkSource(BlockPos pos, String dim) {
        /**
         * Unlike the other records, both fields here are required, so saved data that lacks pos or
         * dim fails to decode.
         */
        public static final Codec<LinkSource> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(LinkSource::pos),
            Codec.STRING.fieldOf("dim").forGetter(LinkSource::dim)
        ).apply(i, LinkSource::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, LinkSource> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, LinkSource::pos,
                ByteBufCodecs.STRING_UTF8, LinkSource::dim, LinkSource::new);
    }

    /** A boombox's settings: track name and source, volume, looping and whether it is playing. */
    public record BoomboxData(String name, String url, int volume, boolean looped, boolean playing) {
        /**
         * Matches the codec defaults below, so a saved entry with every field missing decodes
         * equal to DEFAULT: volume 80, looping on, not playing.
         */
        public static final BoomboxData DEFAULT = new BoomboxData("", "", 80, true, false);

        public static final Codec<BoomboxData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("name", "").forGetter(BoomboxData::name),
            Codec.STRING.optionalFieldOf("url", "").forGetter(BoomboxData::url),
            Codec.INT.optionalFieldOf("volume", 80).forGetter(BoomboxData::volume),
            Codec.BOOL.optionalFieldOf("looped", true).forGetter(BoomboxData::looped),
            Codec.BOOL.optionalFieldOf("playing", false).forGetter(BoomboxData::playing)
        ).apply(i, BoomboxData::new));

        /**
         * Volume is sent as a VarInt, so small values such as 80 take one byte; the five fields
         * are written and read in the listed order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BoomboxData> STREAM_CODEC =
            StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, BoomboxData::name,
                ByteBufCodecs.STRING_UTF8, BoomboxData::url,
                ByteBufCodecs.VAR_INT, BoomboxData::volume,
                ByteBufCodecs.BOOL, BoomboxData::looped,
                ByteBufCodecs.BOOL, BoomboxData::playing,
                BoomboxData::new);

        /**
         * Records are immutable, so changing the play state returns a new record with the other
         * four fields unchanged.
         */
        public BoomboxData withPlaying(boolean p) {
            return new BoomboxData(name, url, volume, looped, p);
        }

        /**
         * Only url decides the result, and name is ignored; a url made only of spaces, such as "
         * ", trims to empty and gives false.
         */
        public boolean canPlay() {
            return !url.trim().isEmpty();
        }
    }

    /**
     * persistent makes the component save with the item stack, and networkSynchronized makes it
     * sync to clients using the record's stream codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CassetteData>> CASSETTE =
        COMPONENTS.register("cassette", () -> DataComponentType.<CassetteData>builder()
            .persistent(CassetteData.CODEC).networkSynchronized(CassetteData.STREAM_CODEC).build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LinkSource>> LINK_SOURCE =
        COMPONENTS.register("link_source", () -> DataComponentType.<LinkSource>builder()
            .persistent(LinkSource.CODEC).networkSynchronized(LinkSource.STREAM_CODEC).build());

    /**
     * Reuses the same pattern, so BoomboxData is both saved and synced with its full five fields.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BoomboxData>> BOOMBOX =
        COMPONENTS.register("boombox", () -> DataComponentType.<BoomboxData>builder()
            .persistent(BoomboxData.CODEC).networkSynchronized(BoomboxData.STREAM_CODEC).build());

    private TorneZoComponents() {
    }
}
