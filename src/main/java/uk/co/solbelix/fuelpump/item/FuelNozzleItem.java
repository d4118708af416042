/*
 * Defines the held item behind a hose nozzle, which hands throwing and dropping off to the nozzle
 * entity the player holds. Both overrides act only on the server: they search a box 256 blocks out
 * from the player for FuelNozzleEntity instances whose holder UUID equals the player's, then pass
 * the first match to the entity.
 */
package uk.co.solbelix.fuelpump.item;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import uk.co.solbelix.fuelpump.entity.FuelNozzleEntity;

public class FuelNozzleItem extends Item {
    private static final double CONTROLLER_SEARCH_RANGE = 256.0D;

    public FuelNozzleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Off-hand use is passed through, so only the main hand can throw a held nozzle.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);
        // The client reports success without searching; the search and the throw run only on the
        // server.
        if (level.isClientSide()) return InteractionResultHolder.success(stack);

        // inflate adds 256 blocks on every side, so the box spans about 512 blocks across plus the
        // player's own size.
        net.minecraft.world.phys.AABB searchArea = player.getBoundingBox().inflate(CONTROLLER_SEARCH_RANGE);
        List<FuelNozzleEntity> heldNozzles = level.getEntitiesOfClass(FuelNozzleEntity.class, searchArea,
                nozzle -> nozzle.getHolderUuid().filter(player.getUUID()::equals).isPresent());
        if (heldNozzles.isEmpty()) return InteractionResultHolder.pass(stack);

        // If more than one nozzle names this player as holder, only the first returned by the
        // search is thrown.
        heldNozzles.getFirst().throwFromHolder(player);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public boolean onDroppedByPlayer(ItemStack stack, Player player) {
        if (player.level().isClientSide()) return false;

        net.minecraft.world.phys.AABB searchArea = player.getBoundingBox().inflate(CONTROLLER_SEARCH_RANGE);
        List<FuelNozzleEntity> heldNozzles = player.level().getEntitiesOfClass(FuelNozzleEntity.class, searchArea,
                nozzle -> nozzle.getHolderUuid().isPresent()
                        && nozzle.getHolderUuid().get().equals(player.getUUID()));
        // Returning false here keeps the item from being dropped as an item entity; the nozzle
        // entity is released from the player instead.
        if (!heldNozzles.isEmpty()) {
            FuelNozzleEntity nozzle = heldNozzles.getFirst();
            nozzle.dropFromHolder(player);
            return false;
        }
        // With no held nozzle found, the item drops normally.
        return true;
    }
}
