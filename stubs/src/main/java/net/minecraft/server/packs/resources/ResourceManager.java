// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The client's assets: a resource id names the file assets/<namespace>/<path> on the classpath, as the mod's jar holds it. */
public class ResourceManager {
    public Optional<Resource> getResource(ResourceLocation id) {
        URL location = ResourceManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(location).map(Resource::new);
    }
}
