/*
 * Declares the mod's config values with one ModConfigSpec builder inside a static initializer. The
 * values are grouped into the sections stage, upload and voice. Each public field is a handle that
 * other code reads, and SPEC is the finished spec that holds all of them. Because every field is
 * static final, the static block must assign each one exactly once, or the class will not compile.
 */
package pl.tornezo.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Tunables for the concert stage console, uploads and live voice.
 *
 * Clients only hear radios in loaded chunks and within {@link #STAGE_MAX_RANGE hearing range}. Live voice
 * additionally requires the Simple Voice Chat mod.
 */
public final class RadioConfig {
    /**
     * Built as the last step of the static block, after every value is defined, so the finished
     * spec contains all three sections.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Stored under the key stage.maxRange because it is defined while the stage section is pushed;
     * the spec accepts only values from 1 to 256 and defaults to 128.
     */
    public static final ModConfigSpec.IntValue STAGE_MAX_RANGE;
    public static final ModConfigSpec.IntValue STAGE_MAX_TRACKS;
    public static final ModConfigSpec.IntValue STAGE_MAX_CREW;
    public static final ModConfigSpec.IntValue STAGE_LINK_DISTANCE;
    public static final ModConfigSpec.IntValue PREPARE_TIMEOUT_SECONDS;
    public static final ModConfigSpec.BooleanValue STAGE_REQUIRE_OP;

    /**
     * The default and the upper bound are both 50 MiB, so a config file can lower the limit but
     * cannot raise it.
     */
    public static final ModConfigSpec.IntValue MAX_UPLOAD_MB;

    /**
     * Defaults to true and is stored under the key voice.enabled.
     */
    public static final ModConfigSpec.BooleanValue LIVE_VOICE_ENABLED;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push opens a section that stays open until the matching pop, so every define in between
        // gets the stage prefix; without the pop, later sections would nest inside it.
        b.comment("Concert stage console").push("stage");
        STAGE_MAX_RANGE = b.comment("Largest hearing range (blocks) a console can push to its radios. " +
                "Clients only hear radios in loaded chunks.")
            .defineInRange("maxRange", 128, 1, 256);
        STAGE_MAX_TRACKS = b.comment("Maximum tracks in one setlist.")
            .defineInRange("maxTracks", 32, 1, 128);
        STAGE_MAX_CREW = b.comment("Maximum extra players (crew) that may operate a console besides its owner.")
            .defineInRange("maxCrew", 8, 0, 64);
        STAGE_LINK_DISTANCE = b.comment("Maximum distance between a console and a radio linked to it.")
            .defineInRange("linkDistance", 96, 8, 512);
        PREPARE_TIMEOUT_SECONDS = b.comment("How long the console waits for nearby players to finish downloading " +
                "tracks before it starts anyway.")
            .defineInRange("prepareTimeoutSeconds", 20, 1, 300);
        STAGE_REQUIRE_OP = b.comment("If true only operators (permission level 2+) may start shows; owner and " +
                "crew can still edit the setlist.")
            .define("requireOpToStart", false);
        b.pop();

        b.comment("Uploads").push("upload");
        MAX_UPLOAD_MB = b.comment("Largest audio file a player may upload to the server (MiB). The hard cap is 50.")
            .defineInRange("maxUploadMb", 50, 1, 50);
        b.pop();

        b.comment("Live voice (needs the Simple Voice Chat mod on server and clients)").push("voice");
        LIVE_VOICE_ENABLED = b.comment("Allow the Microphone to broadcast a performer's voice through a console's speakers.")
            .define("enabled", true);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Never instantiated; everything is reached through the static fields.
     */
    private RadioConfig() {}
}
