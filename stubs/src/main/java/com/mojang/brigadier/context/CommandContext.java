// Stand-in for Minecraft's com.mojang.brigadier.context.CommandContext.
package com.mojang.brigadier.context;

/** The command being run. */
public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    /** Who runs the command. */
    public S getSource() {
        return source;
    }
}
