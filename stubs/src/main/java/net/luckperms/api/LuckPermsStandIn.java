// Stand-in for the LuckPerms mod's start (the host runs it when the "luckperms" stand-in mod is present): registers
// the stand-in implementation with the served API, answers permission checks of players from their nodes, and
// offers the command "lp user <name> permission set <node> [true|false]", which prints [lp] lines.
package net.luckperms.api;

import com.mojang.brigadier.arguments.StringArgumentType;
import me.lucko.fabric.api.permissions.v0.PermissionCheckEvent;
import me.lucko.fabric.api.permissions.v0.Permissions;
import me.lucko.luckperms.standin.StandInLuckPerms;
import me.lucko.luckperms.standin.StandInUser;
import me.lucko.luckperms.standin.StandInUserManager;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.util.TriState;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.PermissionNode;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import stubhost.HostLog;

public final class LuckPermsStandIn implements ModInitializer {
    @Override
    public void onInitialize() {
        StandInLuckPerms luckPerms = new StandInLuckPerms();
        LuckPermsProvider.register(luckPerms);
        StandInUserManager users = luckPerms.getUserManager();
        PermissionCheckEvent.EVENT.register((source, permission) -> {
            class_3222 player = source instanceof class_2168 commandSource ? commandSource.method_44023() : null;
            StandInUser user = player == null ? null : users.getUser(player.method_5667());
            Boolean value = user == null ? null : user.permissionValue(permission);
            return value == null ? TriState.DEFAULT : value ? TriState.TRUE : TriState.FALSE;
        });
        // Only the lp label and its user permission set branch are registered, unlike LuckPerms,
        // which also answers to luckperms and other aliases and has many more subcommands.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("lp")
                        .requires(source -> Permissions.check(source, "luckperms.user.permission.set", source.method_9259(4)))
                        .then(class_2170.method_9247("user")
                                .then(class_2170.method_9244("user", StringArgumentType.word())
                                        .then(class_2170.method_9247("permission")
                                                .then(class_2170.method_9247("set")
                                                        .then(class_2170.method_9244("node", StringArgumentType.greedyString())
                                                                .executes(context -> setPermission(users,
                                                                        StringArgumentType.getString(context, "user"),
                                                                        StringArgumentType.getString(context, "node"))))))))));
    }

    /** "<node> [true|false]" for the named user (an online player, or one LuckPerms knows); the value defaults to true. */
    private static int setPermission(StandInUserManager users, String name, String arguments) {
        String[] parts = arguments.trim().split("\\s+");
        // Any word after the value is refused here with the usage line, where LuckPerms would take
        // the extra words as context pairs such as server=survival.
        if (parts.length > 2 || (parts.length == 2 && !parts[1].equalsIgnoreCase("true") && !parts[1].equalsIgnoreCase("false"))) {
            HostLog.print("[lp] Usage: lp user <name> permission set <node> [true|false]");
            return 0;
        }
        MinecraftServer server = MinecraftServer.current();
        class_3222 online = server == null ? null : server.method_3760().method_14566(name);
        StandInUser user = online != null ? users.user(online.method_5667(), online.method_7334().getName()) : users.getUser(name);
        if (user == null) {
            HostLog.print("[lp] A user for " + name + " could not be found.");
            return 0;
        }
        PermissionNode node = PermissionNode.builder(parts[0]).value(parts.length < 2 || Boolean.parseBoolean(parts[1])).build();
        if (user.data().toCollection().contains(node)) {
            HostLog.print("[lp] " + user.getFriendlyName() + " already has " + node.getPermission() + " set to " + node.getValue() + ".");
            return 0;
        }
        user.data().clear((Node held) -> held.getKey().equals(node.getKey()));
        user.data().add(node);
        HostLog.print("[lp] Set " + node.getPermission() + " to " + node.getValue() + " for " + user.getFriendlyName() + ".");
        return 1;
    }
}
