package pl.tornezo.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Client look of the held boombox: carried in both hands, whichever hand holds it. */
public final class ClientBoomboxExtensions implements IClientItemExtensions {
    public static final ClientBoomboxExtensions INSTANCE = new ClientBoomboxExtensions();

    private ClientBoomboxExtensions() {}

    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        // A two-handed pose, so both arms come forward to hold the box.
        return HumanoidModel.ArmPose.CROSSBOW_HOLD;
    }
}
