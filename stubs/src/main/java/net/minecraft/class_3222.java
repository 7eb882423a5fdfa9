// Stand-in for Minecraft's class_3222 (ServerPlayerEntity): a connected player on the stand-in server. Messages
// print through HostLog; menus open here and, for a player with the mod's client, on the client side too.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;
import stubhost.HostLog;

public class class_3222 extends class_1657 {
    /** Host hook: the client side opens the screen bound to the menu's type (only for a modded client). */
    public static BiConsumer<class_3222, class_1703> menuOpenListener;
    /** Host hook: the server closed the player's menu (only for a modded client). */
    public static Consumer<class_3222> menuCloseListener;

    /** server. */
    public final MinecraftServer field_13995;
    private final boolean moddedClient;
    private int permissionLevel;
    private int nextSyncId;
    private class_2561 menuTitle;
    private final java.util.List<class_2561> chatLog = new java.util.ArrayList<>();

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, boolean moddedClient) {
        super(world, profile);
        this.field_13995 = server;
        this.moddedClient = moddedClient;
    }

    /** Whether the player plays with the mod's client (host model). */
    public boolean hasModdedClient() {
        return moddedClient;
    }

    /** The op level (0-4) the host gave the player. */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    /** The chat messages the player received, oldest first (host model: the chat the player can click in). */
    public java.util.List<class_2561> chatLog() {
        return chatLog;
    }

    /** The title of the open menu, or null (for the client side's screen). */
    public class_2561 openMenuTitle() {
        return field_7512 == null ? null : menuTitle;
    }

    /** The player's part of a server tick: item inventory ticks, effects, and the open menu (closed once unusable). */
    public void tickPlayer() {
        method_31548().method_7381();
        tickItemUse();
        tickStatusEffects();
        if (field_7512 != null) {
            if (field_7512.method_7597(this)) {
                field_7512.method_7623();
            } else {
                method_7346();
            }
        }
    }

    /** Host action: the player uses the item in the hand in the air (UseItemCallback first, then the item's use). */
    public class_1269 useItem(class_1268 hand) {
        class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(this, method_37908(), hand);
        if (result.method_5467() != class_1269.field_5811) {
            return result.method_5467();
        }
        class_1799 stack = method_5998(hand);
        if (stack.method_7960()) {
            return class_1269.field_5811;
        }
        result = stack.method_7909().method_7836(method_37908(), this, hand);
        class_1799 after = result.method_5466();
        if (after != null && after != stack) {
            method_6122(hand, after);
        }
        if (method_5998(hand).method_7960()) {
            method_6122(hand, class_1799.field_8037);
        }
        return result.method_5467();
    }

    /** Host action: the player uses the hand on an entity (UseEntityCallback; entities do nothing more here). */
    public class_1269 useItemOnEntity(class_1297 entity, class_1268 hand) {
        return UseEntityCallback.EVENT.invoker().interact(this, method_37908(), hand, entity, null);
    }

    /** Host action: the player uses the item in the hand on the block at pos (UseBlockCallback, then the block's onUse). */
    public class_1269 useItemOnBlock(class_1268 hand, class_2338 pos) {
        class_3965 hit = new class_3965(pos);
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(this, method_37908(), hand, hit);
        if (result != class_1269.field_5811) {
            return result;
        }
        class_2680 state = method_37908().method_8320(pos);
        return state.method_26204().method_55766(state, method_37908(), pos, this, hit);
    }

    /**
     * Host action: the player mines the block at pos with the main-hand stack (ServerPlayerInteractionManager's part).
     * Air and unbreakable blocks (negative hardness) stay, and -1 is returned. Otherwise the block becomes air, the drops
     * of its loot table go to the inventory when it needs no tool or the stack is the right tool, and the ticks the
     * mining took are returned: hardness x 30 (x 100 without the right tool) over the tool's speed.
     */
    public int breakBlock(class_2338 pos) {
        class_2680 state = method_37908().method_8320(pos);
        if (state.method_26215() || state.hardness() < 0) {
            return -1;
        }
        class_1799 stack = method_5998(class_1268.field_5808);
        class_1766 tool = stack.method_7909() instanceof class_1766 miningTool ? miningTool : null;
        boolean canHarvest = !state.toolRequired() || (tool != null && tool.method_7856(stack, state));
        float speed = tool == null ? 1.0F : tool.method_7865(stack, state);
        method_37908().method_8501(pos, class_2246.field_10124.method_9564());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(method_37908(), this, pos, state, null);
        if (canHarvest) {
            class_52.drops(state.method_26204().method_26162()).forEach(method_31548()::method_7398);
        }
        return (int) Math.ceil(state.hardness() * (canHarvest ? 30 : 100) / speed);
    }

    @Override
    public MinecraftServer method_5682() {
        return field_13995;
    }

    /** getServerWorld. */
    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    /** getCommandSource. */
    public class_2168 method_5671() {
        return new class_2168(field_13995, this, method_7334().getName(), permissionLevel, false);
    }

    /** hasPermissionLevel. */
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    @Override
    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (!overlay) {
            chatLog.add(message);
        }
        HostLog.print("[" + (overlay ? "actionbar " : "chat ") + method_7334().getName() + "] " + message.getString());
    }

    /** openHandledScreen: closes the open menu, then opens the factory's. */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        if (field_7512 != null) {
            method_7346();
        }
        nextSyncId = nextSyncId % 100 + 1;
        class_1703 menu = factory.createMenu(nextSyncId, method_31548(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        field_7512 = menu;
        menuTitle = factory.method_5476();
        HostLog.print("[menu " + method_7334().getName() + "] " + menu.method_17358() + " \"" + menuTitle.getString() + "\"");
        if (moddedClient && menuOpenListener != null) {
            menuOpenListener.accept(this, menu);
        }
        return OptionalInt.of(nextSyncId);
    }

    @Override
    public void method_7346() {
        boolean open = field_7512 != null;
        super.method_7346();
        if (open && moddedClient && menuCloseListener != null) {
            menuCloseListener.accept(this);
        }
    }
}
