/*
 * Moves a programmed radio cassette from the player's hand into a radio block at a given position,
 * at the client's request. The handler runs on the main thread and returns silently at the first
 * failed check, in this order: player, server level, reach, held item, block entity, radio state,
 * URL. Only when every check passes does it load the cassette's name and URL into the radio. It
 * then takes one item from the stack unless the player has instant building.
 */
package pl.tornezo.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.item.RadioCassetteItem;

public final class CassetteInsertRadioPacket implements CustomPacketPayload {

    public static final Type<CassetteInsertRadioPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tornezo", "cassette_insert_radio"));
    public static final StreamCodec<FriendlyByteBuf, CassetteInsertRadioPacket> CODEC =
            StreamCodec.of((buf, m) -> encode(m, buf), buf -> decode(buf));

    /**
     * This is a squared distance, so 64 means 8 blocks; comparing squares avoids a square root.
     */
    private static final double MAX_DIST_SQ = 64.0;

    private final BlockPos radioPos;
    private final boolean mainHand;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public CassetteInsertRadioPacket(BlockPos radioPos, boolean mainHand) {
        this.radioPos = radioPos;
        this.mainHand = mainHand;
    }

    /**
     * Fields are read in the order encode writes them: position first, then the hand flag.
     */
    private CassetteInsertRadioPacket(FriendlyByteBuf buf) {
        this.radioPos = buf.readBlockPos();
        this.mainHand = buf.readBoolean();
    }

    public static void encode(CassetteInsertRadioPacket msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.radioPos);
        buf.writeBoolean(msg.mainHand);
    }

    public static CassetteInsertRadioPacket decode(FriendlyByteBuf buf) {
        return new CassetteInsertRadioPacket(buf);
    }

    public static void handle(CassetteInsertRadioPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) {
                return;
            }
            if (!(player.level() instanceof ServerLevel)) {
                return;
            }
            // The +0.5 offsets measure to the block's centre, so a radio at (0,0,0) is measured
            // from (0.5,0.5,0.5).
            if (player.distanceToSqr(msg.radioPos.getX() + 0.5, msg.radioPos.getY() + 0.5, msg.radioPos.getZ() + 0.5) > MAX_DIST_SQ) {
                return;
            }
            InteractionHand h = msg.mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(h);
            // A cassette that is not programmed is refused before the block is looked up.
            if (stack.getItem() != TorneZoItems.RADIO_CASSETTE.get() || !RadioCassetteItem.isProgrammed(stack)) {
                return;
            }
            BlockEntity te = player.level().getBlockEntity(msg.radioPos);
            if (!(te instanceof RadioBlockEntity radio)) {
                return;
            }
            // A radio holds one cassette; a second insert, like one into a follower (which refuses
            // tapes), is ignored and the item stays in the hand.
            if (radio.isCassetteInserted() || radio.isFollower()) {
                return;
            }
            String name = RadioCassetteItem.getCassetteName(stack);
            String url = RadioCassetteItem.getCassetteUrl(stack);
            // A programmed cassette with a null or whitespace-only URL is still refused. A null
            // name, by contrast, is passed on as empty.
            if (url == null || url.trim().isEmpty()) {
                return;
            }
            radio.insertCassetteProgram(name == null ? "" : name, url);
            // With instant building on, the cassette stays in the hand after it is inserted.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        });
    }
}
