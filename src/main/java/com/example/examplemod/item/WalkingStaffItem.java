/*
 * Implements a staff item that keeps a five-value deployment mode in the stack's custom data,
 * gives a short Speed effect while held, and can be set down as a stand block. Sneak-using it in
 * the air advances the mode and shows its name. Sneak-using it on a block places a stand that
 * carries the current mode. On the client it is drawn through a shared custom renderer.
 */
package com.example.examplemod.item;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.StaffStandBlock;
import com.example.examplemod.client.render.StaffItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class WalkingStaffItem extends Item {
    public WalkingStaffItem(Properties properties) {
        super(properties);
    }

    /**
     * Reads the StaffMode integer, which is 0 when the tag or key is absent, and forces it into
     * 0..4. The floorMod after % keeps a stored negative in range: -7 % 5 is -2, and floorMod(-2,
     * 5) turns that into 3.
     */
    public static int mode(ItemStack stack) {
        int mode = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt("StaffMode") % 5;
        return Math.floorMod(mode, 5);
    }

    private static void setMode(ItemStack stack, int mode) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("StaffMode", mode));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs only on the server, and only while the stack is in the selected hotbar slot or is
        // the very same object as the off-hand stack, since that check compares references.
        if (!level.isClientSide && entity instanceof Player player
                && (selected || player.getOffhandItem() == stack)) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 6, 0, true, false, false));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking the use passes, so an ordinary right-click leaves the mode unchanged.
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            // Advances cyclically, so mode 4 becomes (4+1)%5 = 0, shown as "Spy Staff"; the index
            // into the name array is the mode number.
            int mode = (mode(stack) + 1) % 5;
            setMode(stack, mode);
            player.displayClientMessage(Component.literal("Staff deployment: " + (new String[] {
                "Spy Staff", "Surveying Staff", "Spear Staff", "Lantern Staff", "Weather Staff"
            })[mode]), true);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;
        // The stand goes into the block space next to the clicked face, not into the clicked block
        // itself.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (!context.getLevel().getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
        if (!context.getLevel().isClientSide) {
            // The stand copies the staff's current mode and faces the way the player looks; UPDATE_ALL
            // updates neighbours and notifies clients.
            context.getLevel().setBlock(pos, TorchCannon.STAFF_STAND.get()
                    .defaultBlockState().setValue(StaffStandBlock.MODE, mode(context.getItemInHand()))
                    .setValue(StaffStandBlock.FACING, player.getDirection()), Block.UPDATE_ALL);
            // Creative players keep the staff; everyone else uses it up as it becomes the stand.
            if (!player.getAbilities().instabuild) context.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Supplies the shared renderer instance for this item on the client.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return StaffItemRenderer.instance();
            }
        });
    }
}
