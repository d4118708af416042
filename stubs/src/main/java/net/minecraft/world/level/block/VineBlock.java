// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * No state properties here, unlike Minecraft's vine.
 */
public class VineBlock extends Block {
    public VineBlock(Properties properties) {
        super(properties);
    }
}
