// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public abstract class LivingEntity extends Entity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private float health = 20.0f;
    private DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Each tick the active effects count down, and those run out come off. */
    @Override
    public void tick() {
        super.tick();
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    /** Puts an effect on, unless one of the same kind that is stronger, or as strong and longer, is already on. */
    public boolean addEffect(MobEffectInstance effect) {
        // A weaker effect that lasts longer is dropped here. Minecraft keeps it hidden and brings
        // it back when the stronger one ends.
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        if (current != null && (current.getAmplifier() > effect.getAmplifier()
                || current.getAmplifier() == effect.getAmplifier() && current.getDuration() >= effect.getDuration())) return false;
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    /**
     * Whether the entity climbs where it stands: in a climbable block, or in an open trapdoor that the
     * block below makes a ladder of.
     */
    public boolean onClimbable() {
        BlockPos feet = blockPosition();
        BlockState state = level().getBlockState(feet);
        if (state.is(BlockTags.CLIMBABLE)) return true;
        if (!(state.getBlock() instanceof TrapDoorBlock) || !state.getValue(BlockStateProperties.OPEN)) return false;
        BlockState below = level().getBlockState(feet.below());
        return below.getBlock().makesOpenTrapdoorAboveClimbable(below, level(), feet.below(), state);
    }

    @Override
    public boolean isPickable() {
        return isAlive();
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }

    /** What last hurt the entity, or null if nothing has. */
    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    public float getHealth() {
        return health;
    }

    /** Takes the damage from its health; at none left it dies. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || amount <= 0) return false;
        health = Math.max(0, health - amount);
        lastDamageSource = source;
        return true;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }
}
