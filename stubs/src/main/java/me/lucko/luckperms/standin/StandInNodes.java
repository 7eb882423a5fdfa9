// Stand-in for LuckPerms' node implementation: permission, prefix and inheritance nodes (no contexts, no expiry)
// and their builders, which the API's Node builders reach through the NodeBuilderRegistry.
package me.lucko.luckperms.standin;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAmount;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import net.luckperms.api.context.ContextSet;
import net.luckperms.api.context.ImmutableContextSet;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.node.ChatMetaType;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.NodeEqualityPredicate;
import net.luckperms.api.node.ScopedNode;
import net.luckperms.api.node.metadata.NodeMetadataKey;
import net.luckperms.api.node.types.DisplayNameNode;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.MetaNode;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.api.node.types.RegexPermissionNode;
import net.luckperms.api.node.types.SuffixNode;
import net.luckperms.api.node.types.WeightNode;

public final class StandInNodes implements NodeBuilderRegistry {
    static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not offered by the LuckPerms stand-in");
    }

    @Override
    public PermissionNode.Builder forPermission() {
        return new PermissionBuilder();
    }

    @Override
    public InheritanceNode.Builder forInheritance() {
        return new InheritanceBuilder();
    }

    @Override
    public PrefixNode.Builder forPrefix() {
        return new PrefixBuilder();
    }

    @Override
    public NodeBuilder<?, ?> forKey(String key) {
        // LuckPerms parses any key into a matching node builder, but this stub throws for every
        // key.
        throw unsupported();
    }

    @Override
    public RegexPermissionNode.Builder forRegexPermission() {
        throw unsupported();
    }

    @Override
    public SuffixNode.Builder forSuffix() {
        throw unsupported();
    }

    @Override
    public MetaNode.Builder forMeta() {
        throw unsupported();
    }

    @Override
    public WeightNode.Builder forWeight() {
        throw unsupported();
    }

    @Override
    public DisplayNameNode.Builder forDisplayName() {
        throw unsupported();
    }

    /** A node is its key (as LuckPerms writes it) and its value; two nodes are equal when both match. */
    abstract static class BaseNode implements Node {
        private final String key;
        private final boolean value;

        BaseNode(String key, boolean value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public boolean getValue() {
            return value;
        }

        @Override
        public Collection<String> resolveShorthand() {
            throw unsupported();
        }

        @Override
        public boolean hasExpiry() {
            // LuckPerms answers false for a node without expiry. This stub throws, even though no
            // node here can carry an expiry.
            throw unsupported();
        }

        @Override
        public Instant getExpiry() {
            throw unsupported();
        }

        @Override
        public boolean hasExpired() {
            throw unsupported();
        }

        @Override
        public Duration getExpiryDuration() {
            throw unsupported();
        }

        @Override
        public ImmutableContextSet getContexts() {
            // LuckPerms gives an empty context set for a node without contexts, but this stub
            // throws.
            throw unsupported();
        }

        @Override
        public <T> Optional<T> getMetadata(NodeMetadataKey<T> metadataKey) {
            return Optional.empty();
        }

        @Override
        public boolean equals(Node other, NodeEqualityPredicate predicate) {
            throw unsupported();
        }

        @Override
        public boolean equals(Object other) {
            // LuckPerms compares key, value, expiry and contexts. This stub keeps neither expiry
            // nor contexts, so only key and value are compared.
            return other instanceof BaseNode node && key.equals(node.key) && value == node.value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, value);
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    static final class Permission extends BaseNode implements PermissionNode {
        Permission(String permission, boolean value) {
            super(permission, value);
        }

        @Override
        public String getPermission() {
            return getKey();
        }

        @Override
        public boolean isWildcard() {
            throw unsupported();
        }

        @Override
        public OptionalInt getWildcardLevel() {
            throw unsupported();
        }

        @Override
        public PermissionNode.Builder toBuilder() {
            // LuckPerms returns a builder holding this node's data, but this stub throws.
            throw unsupported();
        }
    }

    static final class Inheritance extends BaseNode implements InheritanceNode {
        private final String group;

        Inheritance(String group, boolean value) {
            super("group." + group, value);
            this.group = group;
        }

        @Override
        public String getGroupName() {
            return group;
        }

        @Override
        public InheritanceNode.Builder toBuilder() {
            throw unsupported();
        }
    }

    static final class Prefix extends BaseNode implements PrefixNode {
        private final int priority;
        private final String prefix;

        Prefix(int priority, String prefix, boolean value) {
            super("prefix." + priority + "." + prefix, value);
            this.priority = priority;
            this.prefix = prefix;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public String getMetaValue() {
            return prefix;
        }

        @Override
        public ChatMetaType getMetaType() {
            return ChatMetaType.PREFIX;
        }

        @Override
        public PrefixNode.Builder toBuilder() {
            throw unsupported();
        }
    }

    /** The value (default true) and the parts of the node API the stand-in does not keep: expiry, contexts, metadata. */
    abstract static class BaseBuilder<N extends ScopedNode<N, B>, B extends NodeBuilder<N, B>> implements NodeBuilder<N, B> {
        boolean value = true;

        abstract B self();

        @Override
        public B value(boolean newValue) {
            value = newValue;
            return self();
        }

        @Override
        public B negated(boolean negated) {
            // LuckPerms sets the value to the opposite of the argument, but this stub throws; use
            // value(false) instead.
            throw unsupported();
        }

        @Override
        public B expiry(long expiryEpochSeconds) {
            // LuckPerms makes the node temporary. This stub throws for every expiry setter.
            throw unsupported();
        }

        @Override
        public B expiry(TemporalAccessor expiry) {
            throw unsupported();
        }

        @Override
        public B expiry(TemporalAmount duration) {
            throw unsupported();
        }

        @Override
        public B clearExpiry() {
            throw unsupported();
        }

        @Override
        public B context(ContextSet contextSet) {
            throw unsupported();
        }

        @Override
        public B withContext(String key, String contextValue) {
            throw unsupported();
        }

        @Override
        public B withContext(ContextSet contextSet) {
            throw unsupported();
        }

        @Override
        public <T> B withMetadata(NodeMetadataKey<T> key, T metadata) {
            throw unsupported();
        }
    }

    static final class PermissionBuilder extends BaseBuilder<PermissionNode, PermissionNode.Builder> implements PermissionNode.Builder {
        private String permission;

        @Override
        PermissionNode.Builder self() {
            return this;
        }

        @Override
        public PermissionNode.Builder permission(String newPermission) {
            permission = Objects.requireNonNull(newPermission, "permission");
            return this;
        }

        @Override
        public PermissionNode build() {
            return new Permission(Objects.requireNonNull(permission, "permission"), value);
        }
    }

    static final class InheritanceBuilder extends BaseBuilder<InheritanceNode, InheritanceNode.Builder> implements InheritanceNode.Builder {
        private String group;

        @Override
        InheritanceNode.Builder self() {
            return this;
        }

        @Override
        public InheritanceNode.Builder group(String newGroup) {
            group = Objects.requireNonNull(newGroup, "group");
            return this;
        }

        @Override
        public InheritanceNode.Builder group(Group newGroup) {
            throw unsupported();
        }

        @Override
        public InheritanceNode build() {
            return new Inheritance(Objects.requireNonNull(group, "group"), value);
        }
    }

    static final class PrefixBuilder extends BaseBuilder<PrefixNode, PrefixNode.Builder> implements PrefixNode.Builder {
        private String prefix;
        private int priority;

        @Override
        PrefixNode.Builder self() {
            return this;
        }

        @Override
        public PrefixNode.Builder prefix(String newPrefix) {
            prefix = Objects.requireNonNull(newPrefix, "prefix");
            return this;
        }

        @Override
        public PrefixNode.Builder priority(int newPriority) {
            priority = newPriority;
            return this;
        }

        @Override
        public PrefixNode build() {
            return new Prefix(priority, Objects.requireNonNull(prefix, "prefix"), value);
        }
    }
}
