// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel.
package net.minecraft.client.model;

/** Only the arm poses are stood in for. */
public class HumanoidModel {

    public enum ArmPose {
        CROSSBOW_HOLD
    }
}
