/*
 * Registers the /guild command tree with the dispatcher. Player subcommands forward to GuildStore
 * and report the result to the caller through GuildService.sendResult. For create, accept, donate
 * and buff, they also reopen the guild GUI with the result message and an error flag that is set
 * when the action failed. An admin branch behind a permission requirement reloads or saves data,
 * rerolls goals and adjusts XP or level, replying either to the executing player or through the
 * command source. Every executor returns 1, so success or failure is conveyed only by the message.
 */
package com.meltato.guilds.server;

import com.meltato.command.MeltaToPermissions;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class GuildCommands {
    private GuildCommands() {
    }

    public static void register() {
        // The tree is built inside the registration callback, so it is rebuilt each time the event
        // fires and is registered on the dispatcher passed in.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Bare /guild and /guild open both go to open, which shows the GUI with no message.
            LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("guild")
                    .executes(context -> open(context.getSource().method_9207()));

            root.then(class_2170.method_9247("open")
                    .executes(context -> open(context.getSource().method_9207())));

            root.then(class_2170.method_9247("create")
                    .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                // The result message feeds both the chat reply and the GUI, and
                                // !success puts the GUI into its error state.
                                GuildStore.CreateResult result = GuildStore.createGuild(player, StringArgumentType.getString(context, "name"));
                                GuildService.sendResult(player, result);
                                GuildService.openGui(player, result.message(), !result.success());
                                return 1;
                            })));

            root.then(class_2170.method_9247("invite")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                class_3222 target = class_2186.method_9315(context, "player");
                                GuildStore.ActionResult result = GuildStore.invite(player, target);
                                GuildService.sendResult(player, result);
                                // The invitee is notified only after GuildStore.invite reports
                                // success; the sender gets the result either way.
                                if (result.success()) {
                                    target.method_43496(class_2561.method_43470(player.method_7334().getName() + " invited you to a guild. Use /guild accept <guild name>.")
                                            .method_27692(class_124.field_1065));
                                }
                                return 1;
                            })));

            root.then(class_2170.method_9247("accept")
                    .then(class_2170.method_9244("guild", StringArgumentType.greedyString())
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                // The name typed here is the one the invite message tells the
                                // target to pass to /guild accept.
                                GuildStore.ActionResult result = GuildStore.acceptInvite(player, StringArgumentType.getString(context, "guild"));
                                GuildService.sendResult(player, result);
                                GuildService.openGui(player, result.message(), !result.success());
                                return 1;
                            })));

            // Leave, kick, promote, demote and disband only send the chat result and do not reopen
            // the GUI.
            root.then(class_2170.method_9247("leave")
                    .executes(context -> {
                        class_3222 player = context.getSource().method_9207();
                        GuildStore.ActionResult result = GuildStore.leave(player);
                        GuildService.sendResult(player, result);
                        return 1;
                    }));

            root.then(class_2170.method_9247("kick")
                    .then(class_2170.method_9244("member", StringArgumentType.greedyString())
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                GuildStore.ActionResult result = GuildStore.kick(player, StringArgumentType.getString(context, "member"));
                                GuildService.sendResult(player, result);
                                return 1;
                            })));

            root.then(class_2170.method_9247("promote")
                    .then(class_2170.method_9244("member", StringArgumentType.greedyString())
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                GuildStore.ActionResult result = GuildStore.promote(player, StringArgumentType.getString(context, "member"));
                                GuildService.sendResult(player, result);
                                return 1;
                            })));

            root.then(class_2170.method_9247("demote")
                    .then(class_2170.method_9244("member", StringArgumentType.greedyString())
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                GuildStore.ActionResult result = GuildStore.demote(player, StringArgumentType.getString(context, "member"));
                                GuildService.sendResult(player, result);
                                return 1;
                            })));

            root.then(class_2170.method_9247("disband")
                    .executes(context -> {
                        class_3222 player = context.getSource().method_9207();
                        // Takes no argument, so GuildStore works out from the caller alone which
                        // guild to act on.
                        GuildStore.ActionResult result = GuildStore.disband(player);
                        GuildService.sendResult(player, result);
                        return 1;
                    }));

            root.then(class_2170.method_9247("donate")
                    .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                GuildStore.DonateResult result = GuildStore.donate(player, LongArgumentType.getLong(context, "amount"));
                                GuildService.sendResult(player, result);
                                GuildService.openGui(player, result.message(), !result.success());
                                return 1;
                            })));

            root.then(class_2170.method_9247("buff")
                    .then(class_2170.method_9244("id", StringArgumentType.word())
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                GuildStore.ActionResult result = GuildStore.toggleBuff(player, StringArgumentType.getString(context, "id"));
                                GuildService.sendResult(player, result);
                                GuildService.openGui(player, result.message(), !result.success());
                                return 1;
                            })));

            // Every admin subcommand hangs under this node, so its requires check gates all of
            // them at once; the permission node and the value 2 are passed to
            // MeltaToPermissions.require.
            LiteralArgumentBuilder<class_2168> admin = class_2170.method_9247("admin")
                    .requires(MeltaToPermissions.require("meltato.guilds.admin", 2));
            admin.then(class_2170.method_9247("reload")
                    .executes(context -> {
                        GuildStore.reloadAll();
                        // Reload and save always reply through the command source, so they behave
                        // the same whether a player or another source runs them.
                        context.getSource().method_9226(() -> class_2561.method_43470("Reloaded guild config.").method_27692(class_124.field_1060), false);
                        return 1;
                    }));
            admin.then(class_2170.method_9247("save")
                    .executes(context -> {
                        GuildStore.saveAll();
                        context.getSource().method_9226(() -> class_2561.method_43470("Saved guild data.").method_27692(class_124.field_1060), false);
                        return 1;
                    }));
            admin.then(class_2170.method_9247("goal")
                    .then(class_2170.method_9247("reroll")
                            .then(class_2170.method_9244("period", StringArgumentType.word())
                                    .executes(context -> {
                                        // The period word is passed on as typed; validation and
                                        // any failure message come from GuildStore.forceReroll.
                                        GuildStore.ActionResult result = GuildStore.forceReroll(StringArgumentType.getString(context, "period"));
                                        // A player caller gets the usual result message and GUI
                                        // refresh, while a source without a player gets only the
                                        // plain result text.
                                        if (context.getSource().method_44023() instanceof class_3222 player) {
                                            GuildService.sendResult(player, result);
                                            GuildService.openGui(player, result.message(), !result.success());
                                        } else {
                                            context.getSource().method_9226(() -> class_2561.method_43470(result.message()), false);
                                        }
                                        return 1;
                                    }))));
            admin.then(class_2170.method_9247("xp")
                    .then(class_2170.method_9247("add")
                            .then(class_2170.method_9244("guild", StringArgumentType.word())
                                    .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                            .executes(context -> {
                                                // longArg(1) keeps added XP at 1 or more; unlike
                                                // goal reroll, a player caller gets the chat result
                                                // without a GUI refresh.
                                                GuildStore.ActionResult result = GuildStore.addAdminXp(StringArgumentType.getString(context, "guild"), LongArgumentType.getLong(context, "amount"));
                                                if (context.getSource().method_44023() instanceof class_3222 player) {
                                                    GuildService.sendResult(player, result);
                                                } else {
                                                    context.getSource().method_9226(() -> class_2561.method_43470(result.message()), false);
                                                }
                                                return 1;
                                            })))));
            admin.then(class_2170.method_9247("level")
                    .then(class_2170.method_9247("set")
                            .then(class_2170.method_9244("guild", StringArgumentType.word())
                                    .then(class_2170.method_9244("level", IntegerArgumentType.integer(1))
                                            .executes(context -> {
                                                GuildStore.ActionResult result = GuildStore.setAdminLevel(StringArgumentType.getString(context, "guild"), IntegerArgumentType.getInteger(context, "level"));
                                                if (context.getSource().method_44023() instanceof class_3222 player) {
                                                    GuildService.sendResult(player, result);
                                                } else {
                                                    context.getSource().method_9226(() -> class_2561.method_43470(result.message()), false);
                                                }
                                                return 1;
                                            })))));
            // admin has to be attached before dispatcher.register builds the root; otherwise the
            // admin branch would not be part of the registered tree.
            root.then(admin);

            dispatcher.register(root);
        });
    }

    /**
     * Shared by bare /guild and /guild open: it passes an empty message with the error flag false
     * and always reports 1 to the dispatcher.
     */
    private static int open(class_3222 player) {
        GuildService.openGui(player, "", false);
        return 1;
    }
}
