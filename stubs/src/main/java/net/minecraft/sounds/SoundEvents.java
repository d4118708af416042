// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod plays. */
public final class SoundEvents {
    /**
     * These are direct holders here, whereas the game's are registry references.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = Holder.direct(create("armor.equip.leather"));
    public static final SoundEvent BUCKET_EMPTY = create("bucket.empty");
    public static final SoundEvent CHAIN_HIT = create("chain.hit");
    public static final SoundEvent CHAIN_PLACE = create("chain.place");
    public static final SoundEvent CROSSBOW_SHOOT = create("crossbow.shoot");
    public static final SoundEvent DISPENSER_FAIL = create("dispenser.fail");
    public static final SoundEvent FIRECHARGE_USE = create("firecharge.use");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = create("firework.rocket.blast");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = create("firework.rocket.launch");
    public static final SoundEvent FIREWORK_ROCKET_TWINKLE = create("firework.rocket.twinkle");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(create("generic.explode"));
    public static final SoundEvent GENERIC_SPLASH = create("generic.splash");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = create("iron.trapdoor.close");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = create("iron.trapdoor.open");
    public static final SoundEvent LEVER_CLICK = create("lever.click");
    public static final SoundEvent PISTON_CONTRACT = create("piston.contract");
    public static final SoundEvent PISTON_EXTEND = create("piston.extend");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(create("ui.button.click"));
    public static final SoundEvent WOOD_BREAK = create("wood.break");
    public static final SoundEvent WOOD_PLACE = create("wood.place");
    public static final SoundEvent WOOL_PLACE = create("wool.place");

    private SoundEvents() {
    }

    /**
     * Makes an unregistered event named by the given path, whereas the game registers its sounds,
     * often under longer ids such as block.chain.hit.
     */
    private static SoundEvent create(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
