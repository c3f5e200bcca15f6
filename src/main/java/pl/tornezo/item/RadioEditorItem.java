package pl.tornezo.item;

import net.minecraft.world.item.Item;

/**
 * The tool that edits a radio. It has no behaviour of its own: using it on a radio opens the
 * settings screen (see RadioBlock), and the update, eject and upload packets require it in a hand.
 */
public class RadioEditorItem extends Item {
    public RadioEditorItem(Properties properties) {
        super(properties);
    }
}
