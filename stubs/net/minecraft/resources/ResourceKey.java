// Stand-in for Minecraft's ResourceKey: the key of a registered thing (a dimension, a creative tab).
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
    public static <T> ResourceKey<T> create(String namespace, String path) {
        return new ResourceKey<>(Identifier.fromNamespaceAndPath(namespace, path));
    }
}
