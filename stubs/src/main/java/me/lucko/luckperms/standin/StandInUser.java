// Stand-in for LuckPerms' user implementation: a player's own nodes, kept in memory.
package me.lucko.luckperms.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.UUID;
import java.util.function.Predicate;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.context.ContextSet;
import net.luckperms.api.context.ImmutableContextSet;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.DataType;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.data.TemporaryNodeMergeStrategy;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeEqualityPredicate;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.util.Tristate;
import stubhost.HostLog;

import static me.lucko.luckperms.standin.StandInNodes.unsupported;

public final class StandInUser implements User {
    private final UUID uuid;
    private String username;
    private final List<Node> nodes = new ArrayList<>();
    private final NodeMap data = new Data();

    StandInUser(UUID uuid, String username) {
        this.uuid = uuid;
        this.username = username;
    }

    void setUsername(String newUsername) {
        if (newUsername != null) {
            username = newUsername;
        }
    }

    /**
     * The value this user's permission nodes give a permission: its own node, else the nearest "a.b.*" above it,
     * else "*"; null when none applies (case is ignored).
     */
    public Boolean permissionValue(String permission) {
        // Each pass goes up one level: "a.b.c" is looked up, then "a.b.*", then "a.*", then "*".
        // Only this user's own permission nodes count. LuckPerms also resolves inherited groups
        // through cached data, which throws in this stub.
        String wanted = permission.toLowerCase(Locale.ROOT);
        while (true) {
            for (Node node : nodes) {
                if (node instanceof PermissionNode && node.getKey().toLowerCase(Locale.ROOT).equals(wanted)) {
                    return node.getValue();
                }
            }
            if (wanted.equals("*")) {
                return null;
            }
            String parent = wanted.endsWith(".*") ? wanted.substring(0, wanted.length() - 2) : wanted;
            int dot = parent.lastIndexOf('.');
            wanted = dot < 0 ? "*" : parent.substring(0, dot) + ".*";
        }
    }

    /** Prints "[lp] <user>: unset <key>" / "set <key> = <value>" for each node that differs from before. */
    void reportChanges(List<Node> before) {
        for (Node node : before) {
            if (!nodes.contains(node)) {
                HostLog.print("[lp] " + getFriendlyName() + ": unset " + node.getKey());
            }
        }
        for (Node node : nodes) {
            if (!before.contains(node)) {
                HostLog.print("[lp] " + getFriendlyName() + ": set " + node.getKey() + " = " + node.getValue());
            }
        }
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getFriendlyName() {
        return username != null ? username : uuid.toString();
    }

    @Override
    public String getPrimaryGroup() {
        throw unsupported();
    }

    @Override
    public DataMutateResult setPrimaryGroup(String group) {
        throw unsupported();
    }

    @Override
    public Identifier getIdentifier() {
        throw unsupported();
    }

    @Override
    public QueryOptions getQueryOptions() {
        throw unsupported();
    }

    @Override
    public CachedDataManager getCachedData() {
        throw unsupported();
    }

    @Override
    public NodeMap getData(DataType dataType) {
        // LuckPerms also serves DataType.TRANSIENT, but this stub has only the normal map.
        if (dataType != DataType.NORMAL) {
            throw unsupported();
        }
        return data;
    }

    @Override
    public NodeMap data() {
        return data;
    }

    @Override
    public NodeMap transientData() {
        throw unsupported();
    }

    @Override
    public SortedSet<Node> getDistinctNodes() {
        throw unsupported();
    }

    @Override
    public Collection<Node> resolveInheritedNodes(QueryOptions queryOptions) {
        throw unsupported();
    }

    @Override
    public SortedSet<Node> resolveDistinctInheritedNodes(QueryOptions queryOptions) {
        throw unsupported();
    }

    @Override
    public Collection<Group> getInheritedGroups(QueryOptions queryOptions) {
        throw unsupported();
    }

    /**
     * LuckPerms removes expired temporary nodes here. No node in this stub can expire, so the body
     * is empty.
     */
    @Override
    public void auditTemporaryNodes() {
    }

    /** The user's nodes; at most one node per key, as adding a key the user has already fails. */
    private final class Data implements NodeMap {
        @Override
        public Collection<Node> toCollection() {
            return List.copyOf(nodes);
        }

        @Override
        public Map<ImmutableContextSet, Collection<Node>> toMap() {
            throw unsupported();
        }

        @Override
        public Tristate contains(Node node, NodeEqualityPredicate predicate) {
            throw unsupported();
        }

        @Override
        public DataMutateResult add(Node node) {
            for (Node held : nodes) {
                if (held.getKey().equals(node.getKey())) {
                    return DataMutateResult.FAIL_ALREADY_HAS;
                }
            }
            nodes.add(node);
            return DataMutateResult.SUCCESS;
        }

        @Override
        public DataMutateResult.WithMergedNode add(Node node, TemporaryNodeMergeStrategy strategy) {
            throw unsupported();
        }

        @Override
        public DataMutateResult remove(Node node) {
            return nodes.removeIf(held -> held.getKey().equals(node.getKey())) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS;
        }

        @Override
        public void clear() {
            nodes.clear();
        }

        @Override
        public void clear(Predicate<? super Node> test) {
            nodes.removeIf(test);
        }

        @Override
        public void clear(ContextSet contextSet) {
            throw unsupported();
        }

        @Override
        public void clear(ContextSet contextSet, Predicate<? super Node> test) {
            throw unsupported();
        }
    }
}
