// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The stand-in host's player: its inventory (the main hand is the selected hotbar slot), whether it
 * sneaks or plays in creative, and the messages it was shown, kept for a run to read.
 */
public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private boolean shiftKeyDown;
    /** Chat messages, in the order they came. */
    public final List<Component> chatMessages = new ArrayList<>();
    /** Action bar messages (shown above the hotbar), in the order they came. */
    public final List<Component> actionBarMessages = new ArrayList<>();

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    @Override
    public void tick() {
        super.tick();
        inventory.tick();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public void setCreative(boolean creative) {
        abilities.instabuild = creative;
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** How far the player reaches blocks: the attribute's base, plus what the item in the main hand adds there. */
    public double blockInteractionRange() {
        // Only ADD_VALUE modifiers from the main-hand item's defaults count here, while the game
        // reads the attribute's full value.
        double range = net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE.value().getDefaultValue();
        for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry entry : getMainHandItem().getItem().getDefaultAttributeModifiers().modifiers()) {
            boolean mainHand = entry.slot() == net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND || entry.slot() == net.minecraft.world.entity.EquipmentSlotGroup.HAND || entry.slot() == net.minecraft.world.entity.EquipmentSlotGroup.ANY;
            if (mainHand && entry.attribute() == net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE
                    && entry.modifier().operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE) range += entry.modifier().amount();
        }
        return range;
    }

    /** Shows a message in chat, or above the hotbar when actionBar is set. */
    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? actionBarMessages : chatMessages).add(message);
    }

    public void sendSystemMessage(Component message) {
        chatMessages.add(message);
    }

    /** Puts a stack into the inventory; what does not fit stays in the stack. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws a stack out in front of the player as an item entity. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // The game gives a dropped item a velocity and a pickup delay, and records the thrower
        // when includeThrowerName is set. This does none of these.
        ItemEntity dropped = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(dropped);
        return dropped;
    }

    /** The menu open on this side, or null when none is. */
    public AbstractContainerMenu containerMenu;

    /** Closes the open menu. */
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // In the game the open menu falls back to the player's own inventory menu, so it is never
        // null.
        containerMenu = null;
    }
}
