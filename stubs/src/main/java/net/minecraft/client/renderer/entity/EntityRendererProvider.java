// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built with: the client's item renderer. */
    class Context {
        public net.minecraft.client.renderer.entity.ItemRenderer getItemRenderer() {
            return net.minecraft.client.Minecraft.getInstance().getItemRenderer();
        }
    }
}
