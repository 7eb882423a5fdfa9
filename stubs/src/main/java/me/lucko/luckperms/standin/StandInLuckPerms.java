// Stand-in for the LuckPerms plugin behind the served API: users and node builders; the rest of the API is not offered.
package me.lucko.luckperms.standin;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.actionlog.ActionLogger;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.messaging.MessagingService;
import net.luckperms.api.messenger.MessengerProvider;
import net.luckperms.api.metastacking.MetaStackFactory;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.matcher.NodeMatcherFactory;
import net.luckperms.api.platform.Platform;
import net.luckperms.api.platform.PlayerAdapter;
import net.luckperms.api.platform.PluginMetadata;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.track.TrackManager;

import static me.lucko.luckperms.standin.StandInNodes.unsupported;

public final class StandInLuckPerms implements LuckPerms {
    private final StandInUserManager userManager = new StandInUserManager();
    private final StandInNodes nodeBuilders = new StandInNodes();

    @Override
    public String getServerName() {
        // LuckPerms returns its configured server name, but this stub throws.
        throw unsupported();
    }

    @Override
    public StandInUserManager getUserManager() {
        return userManager;
    }

    @Override
    public NodeBuilderRegistry getNodeBuilderRegistry() {
        return nodeBuilders;
    }

    @Override
    public GroupManager getGroupManager() {
        throw unsupported();
    }

    @Override
    public TrackManager getTrackManager() {
        throw unsupported();
    }

    @Override
    public <T> PlayerAdapter<T> getPlayerAdapter(Class<T> playerClass) {
        throw unsupported();
    }

    @Override
    public Platform getPlatform() {
        throw unsupported();
    }

    @Override
    public PluginMetadata getPluginMetadata() {
        throw unsupported();
    }

    @Override
    public EventBus getEventBus() {
        throw unsupported();
    }

    @Override
    public Optional<MessagingService> getMessagingService() {
        // This is always empty, which is what LuckPerms gives when no messaging service is set up.
        return Optional.empty();
    }

    @Override
    public ActionLogger getActionLogger() {
        throw unsupported();
    }

    @Override
    public ContextManager getContextManager() {
        throw unsupported();
    }

    @Override
    public MetaStackFactory getMetaStackFactory() {
        throw unsupported();
    }

    @Override
    public CompletableFuture<Void> runUpdateTask() {
        // LuckPerms runs a data refresh and completes the future when it ends. Here nothing runs,
        // and the future is already complete.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void registerMessengerProvider(MessengerProvider provider) {
        throw unsupported();
    }

    @Override
    public QueryOptionsRegistry getQueryOptionsRegistry() {
        throw unsupported();
    }

    @Override
    public NodeMatcherFactory getNodeMatcherFactory() {
        throw unsupported();
    }
}
