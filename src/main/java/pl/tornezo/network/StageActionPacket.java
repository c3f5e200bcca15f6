/*
 * Carries one control-panel command from a client to a stage controller block: the block position,
 * an action, an integer argument and two strings. Encode writes the fields in a fixed order, and
 * decode reads them back in the same order. On the server, handle runs on the main thread. It
 * drops the command unless the sender is a server player within twelve blocks of the block's
 * centre, and passes it on only if a controller block entity stands at that position.
 */
package pl.tornezo.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.block.StageControllerBlockEntity;

public final class StageActionPacket implements CustomPacketPayload {

    /**
     * Actions travel as their ordinal, so both sides need the same constant order; inserting or
     * reordering constants changes what the existing numbers mean.
     */
    public enum Action {
        PLAY, STOP, NEXT, PREV, SELECT_PLAY,
        ADD_TRACK, REMOVE_TRACK, MOVE_UP, MOVE_DOWN,
        SET_VOLUME, SET_RANGE, TOGGLE_LOOP, CYCLE_REDSTONE,
        SET_SCHEDULE, ADD_CREW, REMOVE_CREW, TOGGLE_MIC
    }

    public static final Type<StageActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tornezo", "stage_action"));
    public static final StreamCodec<FriendlyByteBuf, StageActionPacket> CODEC = StreamCodec.of(
            (buf, msg) -> StageActionPacket.encode(msg, buf),
            buf -> StageActionPacket.decode(buf)
    );

    /**
     * Kept squared so it can be compared with distanceToSqr directly; 144 allows a reach of 12
     * blocks.
     */
    private static final double MAX_DIST_SQ = 12.0 * 12.0;

    private final BlockPos pos;
    private final Action action;
    private final int arg;
    private final String name;
    private final String url;

    public StageActionPacket(BlockPos pos, Action action, int arg, String name, String url) {
        this.pos = pos;
        this.action = action;
        this.arg = arg;
        // Null strings become empty so encode always has a string to write.
        this.name = name == null ? "" : name;
        this.url = url == null ? "" : url;
    }

    public StageActionPacket(BlockPos pos, Action action) {
        // Commands without an argument carry -1 and empty strings.
        this(pos, action, -1, "", "");
    }

    public StageActionPacket(BlockPos pos, Action action, int arg) {
        this(pos, action, arg, "", "");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(StageActionPacket msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.pos);
        buf.writeVarInt(msg.action.ordinal());
        buf.writeVarInt(msg.arg);
        buf.writeUtf(msg.name);
        buf.writeUtf(msg.url);
    }

    public static StageActionPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int idx = buf.readVarInt();
        Action[] values = Action.values();
        // Nieznany indeks akcji traktujemy jak STOP
        Action action = (idx >= 0 && idx < values.length) ? values[idx] : Action.STOP;
        int arg = buf.readVarInt();
        // The sender must keep name within 136 and url within 2056 characters. Longer strings
        // encode fine but fail to decode on the server.
        String name = buf.readUtf(136);
        String url = buf.readUtf(2056);
        return new StageActionPacket(pos, action, arg, name, url);
    }

    public static void handle(StageActionPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player sender = ctx.player();
            if (!(sender instanceof ServerPlayer player)) return;
            // Measured to the block centre: a player 10 blocks away gives 100, which passes, while
            // one 13 blocks away gives 169, which exceeds 144, so the command is ignored.
            double dsq = player.distanceToSqr(msg.pos.getX() + 0.5, msg.pos.getY() + 0.5, msg.pos.getZ() + 0.5);
            if (dsq > MAX_DIST_SQ) return;

            // The position comes from the client, so the block entity type is checked before use,
            // and any other block leaves the command unhandled.
            BlockEntity be = player.level().getBlockEntity(msg.pos);
            if (be instanceof StageControllerBlockEntity stage) {
                stage.handleAction(player, msg.action, msg.arg, msg.name, msg.url);
            }
        });
    }
}
