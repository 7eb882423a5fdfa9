// Stand-in for LuckPerms' user manager: users by id, made on first use; a modification applies at once.
package me.lucko.luckperms.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.luckperms.api.model.PlayerSaveResult;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.HeldNode;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.matcher.NodeMatcher;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import static me.lucko.luckperms.standin.StandInNodes.unsupported;

public final class StandInUserManager implements UserManager {
    private final Map<UUID, StandInUser> users = new LinkedHashMap<>();

    /** The user of an id, made when missing; a known name (given, or of the online player) is kept. */
    public StandInUser user(UUID uuid, String username) {
        StandInUser user = users.computeIfAbsent(uuid, id -> new StandInUser(id, null));
        if (username == null && MinecraftServer.current() != null) {
            class_3222 player = MinecraftServer.current().method_3760().method_14602(uuid);
            username = player == null ? null : player.method_7334().getName();
        }
        user.setUsername(username);
        return user;
    }

    /** Runs the action on the user now (not on another thread as LuckPerms does) and prints the nodes it changed. */
    @Override
    public CompletableFuture<Void> modifyUser(UUID uuid, Consumer<? super User> action) {
        StandInUser user = user(uuid, null);
        List<Node> before = new ArrayList<>(user.data().toCollection());
        action.accept(user);
        // LuckPerms saves the user to storage after the action. This stub keeps the nodes in
        // memory only.
        user.reportChanges(before);
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<User> loadUser(UUID uuid, String username) {
        throw unsupported();
    }

    @Override
    public CompletableFuture<Void> saveUser(User user) {
        throw unsupported();
    }

    @Override
    public StandInUser getUser(UUID uuid) {
        return users.get(uuid);
    }

    @Override
    public StandInUser getUser(String username) {
        for (StandInUser user : users.values()) {
            if (username.equalsIgnoreCase(user.getUsername())) {
                return user;
            }
        }
        return null;
    }

    @Override
    public Set<User> getLoadedUsers() {
        throw unsupported();
    }

    @Override
    public boolean isLoaded(UUID uuid) {
        throw unsupported();
    }

    /**
     * LuckPerms unloads a user who is not online. This stub keeps every user it has made.
     */
    @Override
    public void cleanupUser(User user) {
    }

    @Override
    public CompletableFuture<UUID> lookupUniqueId(String username) {
throw unsupported();
    }

    @Override
    public CompletableFuture<String> lookupUsername(UUID uuid) {
throw unsupported();
    }

    @Override
    public CompletableFuture<Set<UUID>> getUniqueUsers() {
        throw unsupported();
    }

    @Override
    public CompletableFuture<PlayerSaveResult> savePlayerData(UUID uuid, String username) {
        throw unsupported();
    }

    @Override
    public CompletableFuture<Void> deletePlayerData(UUID uuid) {
        throw unsupported();
    }

    @Override
    public <T extends Node> CompletableFuture<Map<UUID, Collection<T>>> searchAll(NodeMatcher<? extends T> matcher) {
        throw unsupported();
    }

    @Override
    public CompletableFuture<List<HeldNode<UUID>>> getWithPermission(String permission) {
        throw unsupported();
    }
}
