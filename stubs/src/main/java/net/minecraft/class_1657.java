// Stand-in for Minecraft's class_1657 (PlayerEntity): a player with a game profile, an inventory (its hands are
// the selected hotbar slot and the off-hand slot) and the menu it has open.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import stubhost.HostLog;

public class class_1657 extends class_1309 implements fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer {
    private GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    /** currentScreenHandler: the open menu, or null. */
    public class_1703 field_7512;

    public class_1657(class_1937 world, GameProfile profile) {
        super(world);
        setGameProfile(profile);
    }

    protected class_1657() {
    }

    protected void setGameProfile(GameProfile newProfile) {
        this.profile = newProfile;
        method_5826(newProfile.getId());
    }

    /** getGameProfile. */
    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile == null ? "Player" : profile.getName());
    }

    /** getInventory. */
    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.field_7544.get(0);
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            inventory.field_7547.set(inventory.field_7545, stack);
        } else {
            inventory.field_7544.set(0, stack);
        }
    }

    /** sendMessage(text, overlay): chat, or the action bar when overlay is true. */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    /** dropItem: the stack is thrown into the world (printed as [drop <player>]). */
    public void method_7328(class_1799 stack, boolean retainOwnership) {
        if (!stack.method_7960()) {
            HostLog.print("[drop " + method_5477().getString() + "] " + stack.method_7947() + " " + stack.method_7909());
        }
    }

    /** closeHandledScreen. */
    public void method_7346() {
        if (field_7512 != null) {
            class_1703 menu = field_7512;
            field_7512 = null;
            menu.method_7595(this);
        }
    }
}
