/*
 * Keeps client-side audio streams matched to powered radios and to players carrying a playing
 * boombox. Radio positions arrive through tile-sync events. On every tenth unpaused tick, or on
 * the next tick after a change marks the state dirty, reconcile builds the wanted groups and
 * brings the live streams into line. Groups are keyed by sync-leader position, radio position or
 * player UUID. Each unpaused render frame then recomputes every emitter's gain and pan from the
 * local player. Unloading the client world stops everything; unloading a chunk forgets its radios.
 */
package pl.tornezo.client.audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.block.SpeakerBlock;
import pl.tornezo.core.registry.TorneZoComponents;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.event.RadioClientTileEvent;
import pl.tornezo.item.BoomboxItem;
import pl.tornezo.util.LocalMp3PathCodec;

@EventBusSubscriber(modid = "tornezo", value = Dist.CLIENT)
public final class ClientRadioAudioManager {

    /**
     * The single instance that all of the static event handlers act on.
     */
    public static final ClientRadioAudioManager INSTANCE = new ClientRadioAudioManager();

    /**
     * Wanted state for one sound source: a position supplier, a volume, a reach in blocks and the
     * channel it plays.
     */
    private static final class EmitterSpec {
        final Supplier<Vec3> position;
        final float volume;
        final int range;
        final Emitter.Channel channel;

        EmitterSpec(Supplier<Vec3> position, float volume, int range, Emitter.Channel channel) {
            this.position = position;
            this.volume = volume;
            this.range = range;
            this.channel = channel;
        }
    }

    /**
     * Wanted state for one stream. The url, looped and startMs fields are mutable so a sync
     * leader's settings can replace those taken from a follower that was processed first.
     */
    private static final class GroupSpec {
        String url;
        boolean looped;
        long startMs;
        final Map<Object, EmitterSpec> emitters = new HashMap<>();

        GroupSpec(String url, boolean looped, long startMs) {
            this.url = url;
            this.looped = looped;
            this.startMs = startMs;
        }
    }

    /**
     * Live streams, keyed the same way as reconcile's desired map.
     */
    private final Map<Object, RadioStreamPlayback> groups = new ConcurrentHashMap<>();

    /**
     * Radio positions learned from sync events. An entry is dropped when its chunk unloads or when
     * its block entity is no longer a radio.
     */
    private final Set<BlockPos> radios = ConcurrentHashMap.newKeySet();

    /**
     * Set by sync and chunk-unload events so that reconcile runs on the next tick instead of
     * waiting for the ten-tick poll.
     */
    private volatile boolean dirty;
    private int tickCounter;

    private ClientRadioAudioManager() {
    }

    @SubscribeEvent
    public static void onRadioTileSynced(RadioClientTileEvent event) {
        INSTANCE.onRadioStateChanged(event.getPos());
    }

    /** Pick up changes and re-check who is holding a Boombox. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) {
            return;
        }
        INSTANCE.tickCounter++;
        // For example, tick 20 reconciles, while ticks 21 to 29 do nothing unless dirty was set.
        if (INSTANCE.dirty || INSTANCE.tickCounter % 10 == 0) {
            INSTANCE.dirty = false;
            INSTANCE.reconcile();
        }
    }

    /** Update gain and direction for every emitter, so it always matches the head. */
    @SubscribeEvent
    public static void onRenderTick(RenderFrameEvent.Post event) {
        if (Minecraft.getInstance().isPaused()) {
            return;
        }
        INSTANCE.updateMixes();
    }

    @SubscribeEvent
    public static void onClientWorldUnload(LevelEvent.Unload event) {
        if (event.getLevel() == null || !event.getLevel().isClientSide()) {
            return;
        }
        INSTANCE.stopAll();
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() == null || !event.getLevel().isClientSide()) {
            return;
        }
        int cx = event.getChunk().getPos().x;
        int cz = event.getChunk().getPos().z;
        // Shifting right by 4 converts block coordinates to chunk coordinates, rounding down:
        // block x 17 is chunk 1, and block x -1 is chunk -1.
        INSTANCE.radios.removeIf(p -> (p.getX() >> 4) == cx && (p.getZ() >> 4) == cz);
        INSTANCE.dirty = true;
    }

    public void onRadioStateChanged(BlockPos pos) {
        // Stores an immutable copy, so a mutable position passed in cannot later change the stored
        // key.
        radios.add(pos.immutable());
        dirty = true;
    }

    /** Work out the wanted state and start/stop/update the streams to match. */
    private void reconcile() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        Map<Object, GroupSpec> desired = new HashMap<>();

        for (BlockPos pos : new ArrayList<>(radios)) {
            BlockEntity be = mc.level.getBlockEntity(pos);
            if (!(be instanceof RadioBlockEntity radio)) {
                radios.remove(pos);
                continue;
            }
            if (!radio.isPowered()) {
                continue;
            }
            String url = LocalMp3PathCodec.normalizeLocalPathInput(
                    radio.getStreamUrl() == null ? "" : radio.getStreamUrl().trim());
            if (url.isEmpty()) {
                continue;
            }

            // Followers join their leader's group, so a leader and its followers share one stream.
            BlockPos groupKey = radio.getSyncLeader() != null ? radio.getSyncLeader() : pos;
            GroupSpec g = desired.get(groupKey);
            if (g == null) {
                g = new GroupSpec(url, radio.isLooped(), radio.getPlayStartMs());
                desired.put(groupKey, g);
            } else if (pos.equals(groupKey)) {
                g.url = url;
                g.looped = radio.isLooped();
                g.startMs = radio.getPlayStartMs();
            }

            // A radio without speakers is itself a single stereo emitter at its block centre. A
            // radio with speakers emits only through its speakers, each using the radio's volume
            // and range.
            if (radio.getSpeakers().isEmpty()) {
                g.emitters.put(pos, new EmitterSpec(center(pos), radio.getVolume(), radio.getRange(),
                        Emitter.Channel.STEREO));
            } else {
                for (BlockPos sp : radio.getSpeakers()) {
                    BlockState st = mc.level.getBlockState(sp);
                    // Skips any listed speaker position that no longer holds a speaker block.
                    if (!(st.getBlock() instanceof SpeakerBlock)) {
                        continue;
                    }
                    Emitter.Channel ch = switch (st.getValue(SpeakerBlock.CHANNEL)) {
                        case LEFT -> Emitter.Channel.LEFT;
                        case RIGHT -> Emitter.Channel.RIGHT;
                        case BOTH -> Emitter.Channel.MONO;
                    };
                    g.emitters.put(sp, new EmitterSpec(center(sp), radio.getVolume(), radio.getRange(), ch));
                }
            }
        }

        // Each player with a playing boombox gets a separate group keyed by UUID. The group starts
        // at 0, reaches 24 blocks and scales volume from 0-100 to a gain, so 50 becomes 0.5. The
        // position is looked up each frame at three quarters of the player's height. It is null
        // once the player is gone, which updateMixes turns into silence.
        for (Player p : mc.level.players()) {
            TorneZoComponents.BoomboxData d = findPlayingBoombox(mc, p);
            if (d == null) {
                continue;
            }
            String url = LocalMp3PathCodec.normalizeLocalPathInput(d.url().trim());
            if (url.isEmpty()) {
                continue;
            }
            UUID id = p.getUUID();
            GroupSpec g = new GroupSpec(url, d.looped(), 0L);
            g.emitters.put(id, new EmitterSpec(() -> {
                Player target = Minecraft.getInstance().level == null ? null
                        : Minecraft.getInstance().level.getPlayerByUUID(id);
                return target == null
                        ? null
                        : target.position().add(0.0, target.getBbHeight() * 0.75, 0.0);
            }, d.volume() / 100f, 24, Emitter.Channel.STEREO));
            desired.put(id, g);
        }

        // Stops and removes each stream that is no longer wanted or whose URL, loop flag or start
        // time has changed. A changed stream then has no entry, so the next loop creates it
        // afresh.
        Iterator<Map.Entry<Object, RadioStreamPlayback>> it = groups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, RadioStreamPlayback> e = it.next();
            GroupSpec spec = desired.get(e.getKey());
            RadioStreamPlayback pb = e.getValue();
            if (spec == null || !pb.getUrl().equals(spec.url) || pb.isLooped() != spec.looped
                    || pb.getStartMs() != spec.startMs) {
                pb.stopPlayback();
                it.remove();
            }
        }

        for (Map.Entry<Object, GroupSpec> e : desired.entrySet()) {
            RadioStreamPlayback pb = groups.get(e.getKey());
            GroupSpec spec = e.getValue();
            if (pb == null) {
                pb = new RadioStreamPlayback(spec.url, spec.looped, spec.startMs);
                groups.put(e.getKey(), pb);
                // Emitters are attached before start, so the new stream begins with its full set.
                syncEmitters(pb, spec);
                pb.start();
            } else {
                syncEmitters(pb, spec);
            }
        }
    }

    /**
     * Removes emitters that are no longer wanted and adds new ones. Existing emitter objects are
     * kept and updated, so their last gain and pan stay in place until the next frame recomputes
     * them.
     */
    private static void syncEmitters(RadioStreamPlayback pb, GroupSpec spec) {
        for (Object key : new ArrayList<>(pb.emitters().keySet())) {
            if (!spec.emitters.containsKey(key)) {
                pb.removeEmitter(key);
            }
        }
        for (Map.Entry<Object, EmitterSpec> e : spec.emitters.entrySet()) {
            EmitterSpec s = e.getValue();
            Emitter em = pb.emitters().get(e.getKey());
            if (em == null) {
                pb.emitters().put(e.getKey(), new Emitter(e.getKey(), s.position, s.volume, s.range, s.channel));
            } else {
                // Update the existing emitter in place.
                em.position = s.position;
                em.volume = s.volume;
                em.range = s.range;
                em.channel = s.channel;
            }
        }
    }

    /**
     * Computes the block centre once; the supplier always returns that fixed vector.
     */
    private static Supplier<Vec3> center(BlockPos p) {
        Vec3 v = new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
        return () -> v;
    }

    /**
     * Checks the main hand first, then the off hand. The full inventory is searched only for the
     * local player.
     */
    private static TorneZoComponents.BoomboxData findPlayingBoombox(Minecraft mc, Player p) {
        ItemStack main = p.getMainHandItem();
        ItemStack off = p.getOffhandItem();
        TorneZoComponents.BoomboxData d = playing(main);
        if (d != null) {
            return d;
        }
        d = playing(off);
        if (d != null) {
            return d;
        }
        if (p == mc.player) {
            for (ItemStack s : p.getInventory().items) {
                d = playing(s);
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    private static TorneZoComponents.BoomboxData playing(ItemStack s) {
        if (s.isEmpty() || s.getItem() != TorneZoItems.BOOMBOX.get()) {
            return null;
        }
        TorneZoComponents.BoomboxData d = BoomboxItem.data(s);
        // A boombox counts only when it is both playing and able to play.
        return d.playing() && d.canPlay() ? d : null;
    }

    /** Each emitter's distance fade and horizontal direction (left/right from the head). */
    private void updateMixes() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }
        for (RadioStreamPlayback pb : groups.values()) {
            for (Emitter e : pb.emitters().values()) {
                Supplier<Vec3> sup = e.position;
                Vec3 at = sup == null ? null : sup.get();
                if (at == null) {
                    e.gain = 0f;
                    continue;
                }
                // Gain falls off with the square of the remaining fraction of range. With range 16
                // and distance 8, att is 0.5 and gain is volume × 0.25. A range below 1 is treated
                // as 1, which avoids dividing by zero.
                double dist = Math.sqrt(player.distanceToSqr(at.x, at.y, at.z));
                int range = Math.max(1, e.range);
                if (dist > range) {
                    e.gain = 0f;
                } else {
                    float att = (float) (1.0 - (dist / range));
                    e.gain = e.volume * att * att;
                }
                e.pan = computeHorizontalPan(player, at.x, at.z);
            }
        }
    }

    /**
     * Horizontal left/right for the player's ears: dot product of the horizontal
     * right vector with the horizontal bearing vector to the source.
     */
    private static float computeHorizontalPan(LocalPlayer player, double rx, double rz) {
        Vec3 eye = new Vec3(player.getX(), player.getEyeY(), player.getZ());
        Vec3 look = getLookDirection(player);

        Vec3 forward = new Vec3(look.x, 0f, look.z);
        // Looking straight up or down leaves no horizontal component, so +z is used as the forward
        // direction.
        if (forward.lengthSqr() < 1e-8) {
            forward = new Vec3(0, 0, 1);
        } else {
            forward = forward.normalize();
        }

        // Rotates forward a quarter turn in the horizontal plane; forward (0,0,1) gives right
        // (-1,0,0). The dot product is 1 for a source lying along right, -1 for one opposite and 0
        // for one straight ahead or behind.
        Vec3 right = new Vec3(-forward.z, 0, forward.x);
        Vec3 to = new Vec3(rx - eye.x, 0, rz - eye.z);
        // A source within 0.01 blocks horizontally (squared length below 1e-4) is centred, which
        // avoids normalising a near-zero vector.
        if (to.lengthSqr() < 1e-4) {
            return 0f;
        }
        to = to.normalize();

        float pan = (float) right.dot(to);
        return Math.max(-1f, Math.min(1f, pan));
    }

    private static Vec3 getLookDirection(LocalPlayer player) {
        // Converts degrees to radians with yaw negated. Yaw 0 and pitch 0 give (0,0,1), and yaw 90
        // gives (-1,0,0).
        float pitchRad = player.getXRot() * ((float) Math.PI / 180F);
        float yawRad = -player.getYRot() * ((float) Math.PI / 180F);
        float cosYaw = Mth.cos(yawRad);
        float sinYaw = Mth.sin(yawRad);
        float cosPitch = Mth.cos(pitchRad);
        float sinPitch = Mth.sin(pitchRad);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch).normalize();
    }

    /**
     * Stops every stream and forgets every radio, so streams only return after new sync events
     * repopulate the set.
     */
    private void stopAll() {
        for (RadioStreamPlayback pb : groups.values()) {
            pb.stopPlayback();
        }
        groups.clear();
        radios.clear();
    }
}
