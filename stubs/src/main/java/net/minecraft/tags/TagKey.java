// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A named tag of a registry. Its members are read from {@code data/<ns>/tags/<registry>/<path>.json}
 * on the classpath, as the game loads tag files; {@code #} entries name other tags.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Pattern VALUES = Pattern.compile("\"values\"\\s*:\\s*\\[([^\\]]*)]");
    private static final Pattern ENTRY = Pattern.compile("\"([^\"]+)\"");

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the tag's files name this id, directly or through a nested tag. */
    public boolean contains(ResourceLocation id) {
        return members(location, new HashSet<>()).contains(id);
    }

    private Set<ResourceLocation> members(ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<ResourceLocation> members = new HashSet<>();
        if (!seen.add(tag)) return members;
        String file = "/data/" + tag.getNamespace() + "/tags/" + registry.location().getPath() + "/" + tag.getPath() + ".json";
        try (InputStream in = TagKey.class.getResourceAsStream(file)) {
            if (in == null) return members;
            Matcher values = VALUES.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!values.find()) return members;
            Matcher entry = ENTRY.matcher(values.group(1));
            while (entry.find()) {
                String value = entry.group(1);
                // A nested tag with no file adds nothing here; the game rejects a tag naming a
                // missing required tag.
                if (value.startsWith("#")) members.addAll(members(ResourceLocation.parse(value.substring(1)), seen));
                else members.add(ResourceLocation.parse(value));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return members;
    }
}
