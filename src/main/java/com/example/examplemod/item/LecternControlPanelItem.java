/*
 * Lets a lectern control panel item carry a link to a cannon and pass it to the panel once it is
 * placed. Using the item on a recognised cannon block stores the position returned by
 * ControllerLinking.findCannonBase on the stack, and nothing is placed. Any other use falls
 * through to normal block placement. When the block is then placed, place reads the stored link
 * and, on the server, writes it into the LecternControlPanelBlockEntity found at or next to the
 * clicked spot. Linking must therefore happen before placement.
 */
package com.example.examplemod.item;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.MultiCannonControlBasePartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class LecternControlPanelItem extends BlockItem {
    public LecternControlPanelItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The base lookup runs only for blocks that isDirectCannonPart accepts; for any other
        // block cannon stays null and the click becomes ordinary placement.
        @Nullable BlockPos cannon = isDirectCannonPart(context)
                ? ControllerLinking.findCannonBase(context.getLevel(), context.getClickedPos())
                : null;
        if (cannon != null) {
            // The link is written only on the server, but the client still returns success, so the
            // click is consumed and not passed on to placement.
            if (!context.getLevel().isClientSide) {
                ControllerLinking.setLinkedCannon(context.getItemInHand(), cannon);
                if (context.getPlayer() != null) {
                    context.getPlayer().displayClientMessage(Component.literal("Lectern control panel linked to cannon at "
                            + cannon.getX() + ", " + cannon.getY() + ", " + cannon.getZ() + ". Place it down to use it."), true);
                }
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        // No cannon was found, so the item behaves as a plain BlockItem, which places the panel
        // and then calls place below.
        return super.useOn(context);
    }

    /**
     * Accepts any of the listed cannon bodies, control bases, barrels and turret heads, and any
     * MultiCannonControlBasePartBlock, so clicking any piece of a multi-block base also links.
     */
    private static boolean isDirectCannonPart(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        return state.is(TorchCannon.CANNON_CABINET.get())
                || state.is(TorchCannon.CANNON_TURRET.get())
                || state.is(TorchCannon.HARPOON_CANNON.get())
                || state.is(TorchCannon.SIGNAL_FLARE_CANNON.get())
                || state.is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE.get())
                || state.is(TorchCannon.LARGE_CANNON_CONTROL_BASE.get())
                || state.is(TorchCannon.SIGNAL_FLARE_CANNON_BARREL.get())
                || state.getBlock() instanceof MultiCannonControlBasePartBlock
                || state.is(TorchCannon.GRENADE_TURRET_HEAD.get())
                || state.is(TorchCannon.GATLING_CANNON_HEAD.get())
                || state.is(TorchCannon.MEDIUM_AUTOCANNON_HEAD.get())
                || state.is(TorchCannon.ROCKET_LAUNCHER_HEAD.get())
                || state.is(TorchCannon.SMALL_ROCKET_LAUNCHER_HEAD.get())
                || state.is(TorchCannon.FLAMETHROWER_TURRET_HEAD.get())
                || state.is(TorchCannon.WATER_CANNON_TURRET_HEAD.get())
                || state.is(TorchCannon.SEARCHLIGHT_TURRET_HEAD.get())
                || state.is(TorchCannon.TORCH_CANNON_HEAD.get())
                || state.is(TorchCannon.HARPOON_CANNON_HEAD.get());
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        ItemStack stack = context.getItemInHand();
        // The link is read before super.place, because that call shrinks the stack; after the last
        // item is placed the link could no longer be read from it.
        @Nullable BlockPos linked = ControllerLinking.getLinkedCannon(stack);
        InteractionResult result = super.place(context);
        // The block entity is linked only when placement consumed the action, the code runs on the
        // server and a link is stored; otherwise the panel is placed unlinked.
        if (result.consumesAction() && !context.getLevel().isClientSide && linked != null) {
            BlockPos clicked = context.getClickedPos();
            com.example.examplemod.blockentity.LecternControlPanelBlockEntity found =
                    context.getLevel().getBlockEntity(clicked) instanceof com.example.examplemod.blockentity.LecternControlPanelBlockEntity here ? here : null;
            // The clicked position is checked first; if the placed block entity is not there, the
            // 3x3x3 cube around it is searched and the first panel found wins.
            for (BlockPos candidate : BlockPos.betweenClosed(clicked.offset(-1, -1, -1), clicked.offset(1, 1, 1))) {
                if (found == null && context.getLevel().getBlockEntity(candidate) instanceof com.example.examplemod.blockentity.LecternControlPanelBlockEntity panel) {
                    found = panel;
                    break;
                }
            }
            // If no panel block entity is found in the cube, placement still succeeds and the
            // stored link is not copied anywhere.
            if (found != null) {
                found.setLinkedCannon(linked);
            }
        }
        return result;
    }
}
