// Stand-in host: loads the mod as NeoForge would, runs the integrated server and client, and gives the player's input.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import host.voice.VoiceServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * One game per JVM: the mod found on the class path, an integrated server with one flat overworld and
 * one op player, and its client. Tests and {@link #main} drive it through the methods below; the
 * caller's thread is the game thread.
 */
public final class GameHost {
    private static GameHost instance;

    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final MinecraftServer server;
    public final ServerLevel serverLevel;
    public final ServerPlayer serverPlayer;
    public final Minecraft minecraft;

    /** The running game, started in the folder {@code run/} on first use. */
    public static synchronized GameHost get() {
        if (instance == null) instance = new GameHost(Path.of("run"));
        return instance;
    }

    private GameHost(Path runDir) {
        try {
            // Only these few vanilla entries are registered, where the game has every vanilla
            // block and item in place before mods load.
            BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace("air"), Blocks.AIR);
            BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace("stone"), Blocks.STONE);
            BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace("water"), Blocks.WATER);
            BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("air"), Items.AIR);
            List<Class<?>> classes = modClasses();
            // Construct the mod, then subscribe its classes on the bus each names (the game is a client).
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null) c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer(mod.value()));
            }
            for (Class<?> c : classes) {
                EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
                if (s != null && Arrays.asList(s.value()).contains(Dist.CLIENT)) {
                    (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
                }
            }
            // NeoForge posts a RegisterEvent for every registry, but only these six are posted
            // here, so a mod's entries for any other registry never appear.
            for (var key : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
                    Registries.DATA_COMPONENT_TYPE, Registries.CREATIVE_MODE_TAB)) {
                modBus.post(new RegisterEvent(key));
            }
            modBus.post(new RegisterCapabilitiesEvent());
            modBus.post(new RegisterPayloadHandlersEvent());
            // Config values read their defaults until set, which is what a fresh world's server config holds.
            modBus.post(new FMLClientSetupEvent()).runQueuedWork();
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterClientExtensionsEvent());

            FMLPaths.setGameDir(runDir);
            Files.createDirectories(runDir.resolve("config"));
            Files.createDirectories(runDir.resolve("world"));
            server = new MinecraftServer(runDir.resolve("world"));
            serverLevel = server.overworld();
            Connection.server = server;
            // Of the server's start events only these two are posted, while NeoForge also posts
            // ServerStartingEvent and ServerStartedEvent.
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent());
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
            List<VoicechatPlugin> plugins = new ArrayList<>();
            for (Class<?> c : classes) {
                if (c.isAnnotationPresent(ForgeVoicechatPlugin.class)) plugins.add((VoicechatPlugin) c.getConstructor().newInstance());
            }
            VoiceServer.start(plugins, server);

            minecraft = new Minecraft(runDir.toFile());
            minecraft.level = new ClientLevel(Level.OVERWORLD);
            UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes());
            serverPlayer = new ServerPlayer(server, serverLevel, new GameProfile(id, "Dev"));
            serverPlayer.permissionLevel = 4;
            serverPlayer.setPos(0.5, Level.GROUND_TOP + 1, 0.5);
            serverLevel.addFreshEntity(serverPlayer);
            server.getPlayerList().getPlayers().add(serverPlayer);
            minecraft.player = new LocalPlayer(minecraft.level, id, "Dev");
            minecraft.level.addFreshEntity(minecraft.player);
            for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
            }
            sync();
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        } catch (Exception e) {
            throw new IllegalStateException("The game did not start", e);
        }
    }

    /** The classes of the class-path entry (folder or jar) holding META-INF/neoforge.mods.toml. */
    private static List<Class<?>> modClasses() throws Exception {
        URL toml = GameHost.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().forEach(e -> names.add(e.getName()));
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            if (n.endsWith(".class") && !n.endsWith("-info.class")) {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, GameHost.class.getClassLoader()));
            }
        }
        return classes;
    }

    /** One game tick: the server's, then the client's after the server's changes reached it. */
    public void tick() {
        server.tickServer();
        sync();
        minecraft.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /**
     * Sends what the game's packets would after a server step: changed blocks with their block
     * entities' update tags (applied on the client queue) and the player's state.
     */
    private void sync() {
        ClientLevel client = minecraft.level;
        for (BlockPos pos : serverLevel.takeBlockUpdates()) {
            BlockState state = serverLevel.getBlockState(pos);
            BlockEntity be = serverLevel.getBlockEntity(pos);
            CompoundTag tag = be != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket p ? p.getTag() : null;
            minecraft.execute(() -> {
                client.setBlock(pos, state, Block.UPDATE_ALL);
                BlockEntity copy = client.getBlockEntity(pos);
                if (tag != null && copy != null) copy.loadWithComponents(tag, client.registryAccess());
            });
        }
        // Only these player fields are copied from the server to the client, where the game keeps
        // far more of the player in step.
        LocalPlayer p = minecraft.player;
        p.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        p.setXRot(serverPlayer.getXRot());
        p.setYRot(serverPlayer.getYRot());
        p.setShiftKeyDown(serverPlayer.isShiftKeyDown());
        p.permissionLevel = serverPlayer.permissionLevel;
        p.getAbilities().instabuild = serverPlayer.getAbilities().instabuild;
        p.getInventory().selected = serverPlayer.getInventory().selected;
        for (int i = 0; i <= p.getInventory().items.size(); i++) {
            ItemStack s = serverPlayer.getInventory().getItem(i);
            if (!ItemStack.matches(s, p.getInventory().getItem(i))) p.getInventory().setItem(i, s.copy());
        }
    }

    /** Right click with the hand on the top face of the block at pos, on the client and then the server. */
    public InteractionResult useItemOn(BlockPos pos, InteractionHand hand) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false);
        click(minecraft.player, hand, hit);
        InteractionResult r = click(serverPlayer, hand, hit);
        sync();
        return r;
    }

    /** Right click with a block item on the block below pos, which places it at pos. */
    public InteractionResult place(BlockPos pos, InteractionHand hand) {
        return useItemOn(pos.below(), hand);
    }

    /** Right click with the hand in the air. */
    public InteractionResult useItem(InteractionHand hand) {
        click(minecraft.player, hand, null);
        InteractionResult r = click(serverPlayer, hand, null);
        sync();
        return r;
    }

    /**
     * The game's right click for one hand on one side: the block (unless a sneaking player holds an
     * item that does not let sneak clicks through), then the item on the block, then the item itself.
     */
    private static InteractionResult click(Player player, InteractionHand hand, BlockHitResult hit) {
        Level level = player.level();
        ItemStack stack = player.getItemInHand(hand);
        if (hit != null) {
            BlockPos pos = hit.getBlockPos();
            BlockState state = level.getBlockState(pos);
            boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
            boolean skipBlock = player.isShiftKeyDown() && holding && !(player.getMainHandItem().doesSneakBypassUse(level, pos, player)
                    && player.getOffhandItem().doesSneakBypassUse(level, pos, player));
            if (!skipBlock) {
                ItemInteractionResult r = state.useItemOn(stack, level, player, hand, hit);
                if (r.consumesAction()) return r.result();
                if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                    InteractionResult r2 = state.useWithoutItem(level, player, hit);
                    if (r2.consumesAction()) return r2;
                }
            }
            // Unlike the game, neither spectator mode nor the item's cooldown is checked before
            // the item is used on the block.
            if (!stack.isEmpty()) {
                int count = stack.getCount();
                InteractionResult r3 = stack.getItem().useOn(new UseOnContext(player, hand, hit));
                if (player.getAbilities().instabuild) stack.setCount(count);
                if (r3.consumesAction() || r3 == InteractionResult.FAIL) return r3;
            }
        }
        // The game also checks spectator mode and the item's cooldown here, and for a creative
        // player it restores the count the use spent, but none of that happens in this host.
        if (stack.isEmpty()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> h = stack.getItem().use(level, player, hand);
        if (h.getObject() != stack) player.setItemInHand(hand, h.getObject());
        return h.getResult();
    }

    /** Breaks the block at pos as a player would (without drops of the block itself). */
    public void breakBlock(BlockPos pos) {
        // The game breaks a block through the player's game mode, which posts NeoForge's
        // BreakEvent and calls the block's playerWillDestroy, but setting air here skips both.
        serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        sync();
    }

    public void setSneaking(boolean sneaking) {
        serverPlayer.setShiftKeyDown(sneaking);
        sync();
    }

    /** Selects hotbar slot 0..8. */
    public void selectSlot(int slot) {
        serverPlayer.getInventory().selected = slot;
        sync();
    }

    /** Runs "/command" as the player; messages it sends go to the player (and are printed). */
    public int command(String line) throws CommandSyntaxException {
        int r = server.getCommands().getDispatcher().execute(line.substring(1),
                new CommandSourceStack(server, serverPlayer, serverPlayer.permissionLevel));
        sync();
        return r;
    }

    /** Starts the game in the given run folder (default {@code run/}) and runs it at 20 ticks a second. */
    public static void main(String[] args) throws Exception {
        synchronized (GameHost.class) {
            instance = new GameHost(Path.of(args.length > 0 ? args[0] : "run"));
        }
        GameHost host = instance;
        System.out.println("TorneZo ready: type /tornezo reload or /tornezo hole; end of input stops.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
                // End of input either way.
            }
        }, "console");
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            boolean ended = !reader.isAlive();
            for (String line; (line = lines.poll()) != null; ) {
                if (!line.startsWith("/")) continue;
                try {
                    host.command(line);
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            }
            if (ended) {
                // On exit only the two levels' unload events are posted, not the server stopping
                // and stopped events the game posts.
                NeoForge.EVENT_BUS.post(new LevelEvent.Unload(host.minecraft.level));
                NeoForge.EVENT_BUS.post(new LevelEvent.Unload(host.serverLevel));
                System.exit(0);
            }
            host.tick();
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }
}
