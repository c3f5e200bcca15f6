/*
 * Shows and drives a stage controller block from the client: each frame and tick it looks up the
 * block entity at the stored position and draws its setlist, show status, progress, schedule and
 * crew from that live state. Every control sends a StageActionPacket to the server with the
 * position, an action and optional index, name or URL, so the block's state changes only when the
 * server acts on it. The screen itself keeps just the selected row, the scroll offset and the last
 * slider values it sent. tick refreshes the toggle labels and pushes slider moves, seeding the
 * sliders from the block once per init. Local audio files take an upload path instead of an
 * ADD_TRACK packet.
 */
package pl.tornezo.client.gui;

import java.io.File;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import pl.tornezo.block.StageControllerBlockEntity;
import pl.tornezo.client.ClientAudioFilePicker;
import pl.tornezo.client.audio.ClientAudioUpload;
import pl.tornezo.network.StageActionPacket;
import pl.tornezo.util.ClockSync;
import pl.tornezo.util.LocalMp3PathCodec;

public class StageConsoleScreen extends Screen {

    /**
     * Setlist rows are 14 px tall and 9 are visible, so the list spans 126 px starting 22 px below
     * the panel top; init, mouseClicked, mouseScrolled, render and renderBackground each repeat
     * this geometry, so a layout change must be made in all of them.
     */
    private static final int ROW_H = 14;
    private static final int VISIBLE_ROWS = 9;
    private static final int W = 440;
    private static final int H = 284;
    private final BlockPos pos;
    private int left;
    private int top;
    /**
     * Index of the first visible track; kept within 0..max(0, tracks - 9) by mouseScrolled and
     * again in render.
     */
    private int scroll;
    /**
     * Track index picked in the list, or -1 for none; it is sent as the argument for play, remove
     * and move, and only move checks it against the current track count.
     */
    private int selected = -1;
    private Button playStop;
    private Button loopButton;
    private Button redstoneButton;
    private Button micButton;
    private RadioSlider volumeSlider;
    private RadioSlider rangeSlider;
    private EditBox nameField;
    private EditBox urlField;
    private EditBox scheduleField;
    private EditBox crewField;
    /**
     * Last volume and range values sent to the server; tick sends a packet only when a slider
     * differs from these.
     */
    private int sentVolume = -1;
    private int sentRange = -1;
    private boolean slidersInit;
    private static final int STATION_NAME_MAX = 128;

    public StageConsoleScreen(BlockPos pos) {
        super(Component.translatable("screen.tornezo.stage_console"));
        this.pos = pos;
    }

    /**
     * Yields null when no level is loaded or the block at pos is no longer a stage controller, so
     * every caller tests for null before use.
     */
    private StageControllerBlockEntity stage() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.getBlockEntity(pos) instanceof StageControllerBlockEntity s ? s : null;
    }

    @Override
    protected void init() {
        // The panel is centred, and top never goes below 4: on a 240 px tall window, 120 - 142 =
        // -22 becomes 4.
        left = this.width / 2 - W / 2;
        top = Math.max(4, this.height / 2 - H / 2);

        // The right column starts 226 px in and is 440 - 238 = 202 px wide, leaving a 12 px right
        // margin.
        int rx = left + 226;
        int rw = W - 238;
        int y = top + 22;

        // Buttons sit just under the list: top + 22 + 126 + 6 = top + 154.
        int ly = top + 22 + VISIBLE_ROWS * ROW_H + 6;
        this.addRenderableWidget(Button.builder(Component.literal("\u25B2"), b -> move(-1)).bounds(left + 10, ly, 24, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("\u25BC"), b -> move(1)).bounds(left + 36, ly, 24, 18).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.stage.play_this"), b -> {
            if (selected >= 0) send(StageActionPacket.Action.SELECT_PLAY, selected);
        }).bounds(left + 64, ly, 70, 18).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.stage.remove"), b -> {
            // Selection is cleared after removal because the server's indices shift and the old
            // index may point at another track or past the end.
            if (selected >= 0) {
                send(StageActionPacket.Action.REMOVE_TRACK, selected);
                selected = -1;
            }
        }).bounds(left + 136, ly, 70, 18).build());

        int ay = ly + 32;
        // 440 - 244 = 196 px, the same width as the setlist, so the add fields line up under it.
        nameField = new EditBox(this.font, left + 10, ay, W - 244, 16, Component.literal("name"));
        nameField.setMaxLength(STATION_NAME_MAX);
        nameField.setHint(Component.translatable("gui.tornezo.stage.track_name"));
        urlField = new EditBox(this.font, left + 10, ay + 20, W - 244, 16, Component.literal("url"));
        urlField.setMaxLength(StageControllerBlockEntity.MAX_URL);
        urlField.setHint(Component.translatable("gui.tornezo.stage.track_url"));
        this.addRenderableWidget(nameField);
        this.addRenderableWidget(urlField);
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.stage.add"), b -> addTrack())
                .bounds(left + 10, ay + 40, 96, 18).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.browse_file"),
                        b -> ClientAudioFilePicker.pickLocalAudio(this::uploadPicked))
                .bounds(left + 110, ay + 40, 96, 18).build());

        // Three transport buttons share the column with two 4 px gaps: (202 - 8) / 3 = 64 each.
        int bw = (rw - 8) / 3;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.stage.prev"),
                b -> send(StageActionPacket.Action.PREV)).bounds(rx, y, bw, 20).build());
        // The action is chosen at click time from the current state; PREPARING counts as running,
        // so a click then sends STOP. The selected index, possibly -1, goes along with PLAY.
        playStop = this.addRenderableWidget(Button.builder(Component.empty(), b -> {
            StageControllerBlockEntity s = stage();
            boolean running = s != null && s.getShowState() != StageControllerBlockEntity.State.STOPPED;
            send(running ? StageActionPacket.Action.STOP : StageActionPacket.Action.PLAY, selected);
        }).bounds(rx + bw + 4, y, bw, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.stage.next"),
                b -> send(StageActionPacket.Action.NEXT)).bounds(rx + (bw + 4) * 2, y, bw, 20).build());

        int my = y + 56;
        // Volume spans 0..100 and range 1..256; the defaults 80 and 64 are overwritten on the
        // first tick that finds the block.
        volumeSlider = new RadioSlider(rx, my, rw, 18, 0, 100, 80,
                v -> Component.translatable("gui.tornezo.volume_value", v));
        rangeSlider = new RadioSlider(rx, my + 22, rw, 18, 1, 256,
                64, v -> Component.translatable("gui.tornezo.range_value", v));
        this.addRenderableWidget(volumeSlider);
        this.addRenderableWidget(rangeSlider);
        // New sliders (the window was resized) are seeded again rather than sent at their defaults.
        slidersInit = false;

        loopButton = this.addRenderableWidget(Button.builder(Component.empty(),
                b -> send(StageActionPacket.Action.TOGGLE_LOOP)).bounds(rx, my + 46, (rw - 4) / 2, 18).build());
        redstoneButton = this.addRenderableWidget(Button.builder(Component.empty(),
                b -> send(StageActionPacket.Action.CYCLE_REDSTONE)).bounds(rx + (rw - 4) / 2 + 4, my + 46, (rw - 4) / 2, 18).build());
        micButton = this.addRenderableWidget(Button.builder(Component.empty(),
                b -> send(StageActionPacket.Action.TOGGLE_MIC)).bounds(rx, my + 68, rw, 18).build());

        int sy = my + 110;
        scheduleField = new EditBox(this.font, rx, sy, 60, 16, Component.literal("minutes"));
        scheduleField.setMaxLength(5);
        // Only empty text or one to five digits pass, so the Integer.parseInt below cannot fail
        // and the largest value is 99999.
        scheduleField.setFilter(s -> s.isEmpty() || s.matches("\\d{1,5}"));
        scheduleField.setHint(Component.translatable("gui.tornezo.stage.minutes"));
        this.addRenderableWidget(scheduleField);
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.stage.schedule_set"), b -> {
            String v = scheduleField.getValue();
            if (!v.isEmpty()) send(StageActionPacket.Action.SET_SCHEDULE, Integer.parseInt(v));
        }).bounds(rx + 64, sy - 1, 48, 18).build());
        // A schedule value of 0 is what clears the schedule.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.stage.schedule_clear"),
                b -> send(StageActionPacket.Action.SET_SCHEDULE, 0)).bounds(rx + 114, sy - 1, rw - 114, 18).build());

        int cy = sy + 40;
        crewField = new EditBox(this.font, rx, cy, rw - 52, 16, Component.literal("crew"));
        crewField.setMaxLength(32);
        crewField.setHint(Component.translatable("gui.tornezo.stage.crew_name"));
        this.addRenderableWidget(crewField);
        // Crew names are trimmed and sent with index -1 and an empty URL; blank input sends
        // nothing.
        this.addRenderableWidget(Button.builder(Component.literal("+"), b -> {
            if (!crewField.getValue().isBlank()) {
                send(StageActionPacket.Action.ADD_CREW, -1, crewField.getValue().trim(), "");
                crewField.setValue("");
            }
        }).bounds(rx + rw - 50, cy - 1, 24, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("-"), b -> {
            if (!crewField.getValue().isBlank()) {
                send(StageActionPacket.Action.REMOVE_CREW, -1, crewField.getValue().trim(), "");
                crewField.setValue("");
            }
        }).bounds(rx + rw - 24, cy - 1, 24, 18).build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.cancel"), b -> onClose())
                .bounds(left + W - 76, top + H - 24, 66, 18).build());
    }

    private void send(StageActionPacket.Action a) {
        PacketDistributor.sendToServer(new StageActionPacket(pos, a));
    }

    private void send(StageActionPacket.Action a, int arg) {
        PacketDistributor.sendToServer(new StageActionPacket(pos, a, arg));
    }

    private void send(StageActionPacket.Action a, int arg, String name, String url) {
        PacketDistributor.sendToServer(new StageActionPacket(pos, a, arg, name, url));
    }

    /**
     * Moves only when the target index is inside the current setlist, then lets the selection
     * follow the track: with selected 2 and delta -1, MOVE_UP is sent with 2 and selected becomes
     * 1.
     */
    private void move(int delta) {
        StageControllerBlockEntity s = stage();
        if (s == null || selected < 0) return;
        int to = selected + delta;
        if (to < 0 || to >= s.getTracks().size()) return;
        send(delta < 0 ? StageActionPacket.Action.MOVE_UP : StageActionPacket.Action.MOVE_DOWN, selected);
        selected = to;
    }

    private void addTrack() {
        String url = urlField.getValue().trim();
        if (url.isEmpty()) return;
        // Text that resolves to an existing local audio file is uploaded via uploadPicked instead
        // of sent as a URL; both fields are cleared either way.
        File local = LocalMp3PathCodec.resolveExistingLocalAudioFile(url);
        if (local != null) uploadPicked(url);
        else send(StageActionPacket.Action.ADD_TRACK, -1, nameField.getValue().trim(), url);
        urlField.setValue("");
        nameField.setValue("");
    }

    /**
     * Starts a stage upload of the picked local audio file, named after the name field
     * or, if that is empty, the file name without its extension.
     */
    private void uploadPicked(String encodedOrPath) {
        File f = LocalMp3PathCodec.resolveExistingLocalAudioFile(encodedOrPath);
        if (f == null) return;
        String name = nameField.getValue().trim();
        // The regex strips only the last extension, so "song.live.mp3" becomes "song.live"; the
        // result is then cut to 128 characters like a typed name.
        if (name.isEmpty()) name = f.getName().replaceAll("\\.[^.]+$", "");
        if (name.length() > STATION_NAME_MAX) name = name.substring(0, STATION_NAME_MAX);
        ClientAudioUpload.startStageUpload(pos, f, name);
        urlField.setValue("");
        nameField.setValue("");
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        StageControllerBlockEntity s = stage();
        if (s != null && button == 0) {
            int x0 = left + 10;
            int y0 = top + 22;
            // The hit box is the list area, 196 px wide and 126 px tall; a click 30 px below y0
            // gives row scroll + 2. Clicks on empty rows past the last track fall through to the
            // widgets.
            if (mx >= x0 && mx < x0 + 196 && my >= y0 && my < y0 + VISIBLE_ROWS * ROW_H) {
                int row = scroll + (int) ((my - y0) / ROW_H);
                if (row < s.getTracks().size()) {
                    selected = row;
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        StageControllerBlockEntity s = stage();
        if (s != null && mx >= left + 10 && mx < left + 206) {
            int max = Math.max(0, s.getTracks().size() - VISIBLE_ROWS);
            // Only the sign of dy is used, so each wheel step moves one row whatever its size;
            // scrolling up (positive dy) lowers the offset. With 12 tracks the offset ranges 0..3.
            scroll = Mth.clamp(scroll - (int) Math.signum(dy), 0, max);
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public void tick() {
        super.tick();
        StageControllerBlockEntity s = stage();
        if (s == null) return;
        // Labels are refreshed every tick from the block state, so they follow changes made by the
        // server or other players.
        boolean running = s.getShowState() != StageControllerBlockEntity.State.STOPPED;
        playStop.setMessage(Component.translatable(running ? "gui.tornezo.stage.stop" : "gui.tornezo.stage.start"));
        loopButton.setMessage(Component.translatable(s.isLoopList() ? "gui.tornezo.stage.loop_on" : "gui.tornezo.stage.loop_off"));
        redstoneButton.setMessage(Component.translatable("gui.tornezo.stage.redstone." + s.getRedstoneMode().name().toLowerCase()));
        micButton.setMessage(Component.translatable(s.isMicEnabled() ? "gui.tornezo.stage.mic_on" : "gui.tornezo.stage.mic_off"));

        // The sent values are set along with the sliders so the seeded values are not sent
        // straight back; until the block is found, no slider packets are sent.
        if (!slidersInit) {
            slidersInit = true;
            volumeSlider.setIntValue(s.getVolumePercent());
            rangeSlider.setIntValue(s.getRange());
            sentVolume = s.getVolumePercent();
            sentRange = s.getRange();
        }
        // During a drag at most one packet per slider goes out per tick, carrying the latest
        // value.
        if (volumeSlider.getIntValue() != sentVolume) {
            sentVolume = volumeSlider.getIntValue();
            send(StageActionPacket.Action.SET_VOLUME, sentVolume);
        }
        if (rangeSlider.getIntValue() != sentRange) {
            sentRange = rangeSlider.getIntValue();
            send(StageActionPacket.Action.SET_RANGE, sentRange);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        RadioGuiHelper.drawFramedPanel(g, left, top, W, H);
        // Inset is 440 / 2 - 20 = 200 px wide, framing the 196 px list area.
        RadioGuiHelper.drawInset(g, left + 8, top + 20, W / 2 - 20, VISIBLE_ROWS * ROW_H + 4);
    }

    /**
     * Milliseconds are truncated to whole seconds and negatives shown as 0:00; minutes are not
     * wrapped into hours, so 3,725,000 ms gives "62:05".
     */
    private static String fmt(long ms) {
        long s = Math.max(0, ms / 1000);
        return String.format("%d:%02d", s / 60, s % 60);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        Minecraft mc = Minecraft.getInstance();
        StageControllerBlockEntity s = stage();
        RadioGuiHelper.drawHeader(g, mc, title, this.width / 2, top + 8);
        if (s == null) return;

        boolean playing = s.getShowState() == StageControllerBlockEntity.State.PLAYING;
        RadioGuiHelper.drawLed(g, left + W - 24, top + 9, playing, 0xFF5CFF7A);
        RadioGuiHelper.drawLed(g, left + W - 36, top + 9,
                s.getShowState() == StageControllerBlockEntity.State.PREPARING, RadioGuiHelper.COL_AMBER);

        // setlist
        List<StageControllerBlockEntity.Track> tracks = s.getTracks();
        // Clamped again here because the server can shrink the setlist while the screen is open.
        scroll = Mth.clamp(scroll, 0, Math.max(0, tracks.size() - VISIBLE_ROWS));
        int y = top + 22;
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= tracks.size()) break;
            if (idx == selected) g.fill(left + 9, y - 1, left + 207, y + ROW_H - 1, 0x55FFB84A);
            // The current-track marker and colour apply only while the show is not stopped; other
            // rows show their 1-based number.
            boolean now = idx == s.getCurrentIndex()
                    && s.getShowState() != StageControllerBlockEntity.State.STOPPED;
            StageControllerBlockEntity.Track t = tracks.get(idx);
            String label = (now ? "> " : (idx + 1) + ". ") + t.name();
            g.drawString(this.font, this.font.plainSubstrByWidth(label, 150),
                    left + 12, y + 2, now ? 0xFF5CFF7A : RadioGuiHelper.COL_TEXT, false);
            // A non-positive duration is shown as an infinity sign.
            String dur = t.durationMs() > 0 ? fmt(t.durationMs()) : "\u221e";
            g.drawString(this.font, dur, left + 204 - this.font.width(dur), y + 2, RadioGuiHelper.COL_AMBER_DIM, false);
            y += ROW_H;
        }
        if (tracks.isEmpty())
            g.drawString(this.font, Component.translatable("gui.tornezo.stage.empty"),
                    left + 14, top + 26, RadioGuiHelper.COL_AMBER_DIM, false);
        g.drawString(this.font, Component.translatable("gui.tornezo.stage.setlist", tracks.size()),
                left + 10, top + 12, RadioGuiHelper.COL_AMBER_DIM, false);

        int rx = left + 226;
        int rw = W - 238;
        int sy = top + 22 + 24;
        String status = switch (s.getShowState()) {
            case PREPARING -> Component.translatable("gui.tornezo.stage.status.preparing",
                    s.getReadySync(), s.getExpectedSync()).getString();
            case PLAYING -> Component.translatable("gui.tornezo.stage.status.playing").getString();
            default -> Component.translatable("gui.tornezo.stage.status.stopped").getString();
        };
        g.drawString(this.font, status, rx, sy, RadioGuiHelper.COL_TEXT, false);
        if (playing && s.getCurrentIndex() >= 0 && s.getCurrentIndex() < tracks.size()) {
            StageControllerBlockEntity.Track t = tracks.get(s.getCurrentIndex());
            // Elapsed time comes from the synced server clock minus the play start, kept between 0
            // and the duration, or left unbounded when the track has none.
            long elapsed = Mth.clamp(ClockSync.serverNow() - s.getPlayStartMs(), 0,
                    t.durationMs() > 0 ? t.durationMs() : Long.MAX_VALUE);
            g.drawString(this.font, this.font.plainSubstrByWidth(t.name(), rw),
                    rx, sy + 11, RadioGuiHelper.COL_AMBER, false);
            g.fill(rx, sy + 24, rx + rw, sy + 28, 0xFF0A0805);
            if (t.durationMs() > 0) {
                // Bar width is proportional to progress: 30 s of a 120 s track on a 202 px bar
                // fills 50 px.
                int fill = (int) (rw * ((double) elapsed / t.durationMs()));
                g.fill(rx, sy + 24, rx + Mth.clamp(fill, 0, rw), sy + 28, RadioGuiHelper.COL_AMBER);
                String time = fmt(elapsed) + " / " + fmt(t.durationMs());
                g.drawString(this.font, time, rx + rw - this.font.width(time), sy, RadioGuiHelper.COL_AMBER_DIM, false);
            } else {
                // The x position is fixed from the width of "LIVE 0:00", so the text does not
                // shift each second; longer times extend to the right.
                g.drawString(this.font, "LIVE " + fmt(elapsed), rx + rw - this.font.width("LIVE 0:00") - 4,
                        sy, RadioGuiHelper.COL_AMBER_DIM, false);
            }
        }

        int my = top + 22 + 56;
        g.drawString(this.font, Component.translatable("gui.tornezo.stage.radios", s.getFollowers().size()),
                rx, my - 10, RadioGuiHelper.COL_AMBER_DIM, false);

        int sch = my + 92;
        g.drawString(this.font, Component.translatable("gui.tornezo.stage.schedule"), rx, sch - 1,
                RadioGuiHelper.COL_AMBER_DIM, false);
        // A positive scheduled time means a start is pending; the countdown stops at 0:00 rather
        // than going negative.
        if (s.getScheduledMs() > 0) {
            long remaining = s.getScheduledMs() - ClockSync.serverNow();
            g.drawString(this.font, Component.translatable("gui.tornezo.stage.starts_in", fmt(Math.max(0, remaining))),
                    rx + 70, sch - 1, 0xFF5CFF7A, false);
        }
        int cy = my + 110 + 40;
        g.drawString(this.font, Component.translatable("gui.tornezo.stage.crew"), rx, cy - 11,
                RadioGuiHelper.COL_AMBER_DIM, false);
        String crew = String.join(", ", s.getCrewNames());
        // An empty crew list is shown as "-", and long lists are cut to the column width.
        g.drawString(this.font, this.font.plainSubstrByWidth(crew.isEmpty() ? "-" : crew, rw),
                rx, cy + 20, RadioGuiHelper.COL_TEXT, false);

        // Tooltips are drawn last so they appear over the rest of the panel.
        RadioGuiHelper.drawTooltipIfHovered(g, mc, Component.translatable("gui.tornezo.stage.hint.mic"),
                mouseX, mouseY, micButton.getX(), micButton.getY(), micButton.getWidth(), micButton.getHeight());
        RadioGuiHelper.drawTooltipIfHovered(g, mc, Component.translatable("gui.tornezo.stage.hint.url"),
                mouseX, mouseY, urlField.getX(), urlField.getY(), urlField.getWidth(), urlField.getHeight());
    }

    @Override
    public void onClose() {
        // Closing returns straight to the game with no screen rather than to any earlier screen.
        if (this.minecraft != null) this.minecraft.setScreen(null);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the console is open.
        return false;
    }
}
