// Stand-in for Minecraft's net.minecraft.world.ItemInteractionResult.
package net.minecraft.world;

/** What a block's useItemOn answers; PASS_TO_DEFAULT_BLOCK_INTERACTION lets useWithoutItem run. */
public enum ItemInteractionResult {
    /**
     * Lacks CONSUME_PARTIAL and SKIP_DEFAULT_BLOCK_INTERACTION, which Minecraft's enum has.
     */
    SUCCESS,
    CONSUME,
    PASS_TO_DEFAULT_BLOCK_INTERACTION,
    FAIL;

    public static ItemInteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }

    public boolean consumesAction() {
        return result().consumesAction();
    }

    public InteractionResult result() {
        return switch (this) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME -> InteractionResult.CONSUME;
            case FAIL -> InteractionResult.FAIL;
            default -> InteractionResult.PASS;
        };
    }
}
