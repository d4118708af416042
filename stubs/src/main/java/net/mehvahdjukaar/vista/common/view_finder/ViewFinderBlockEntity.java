// Stand-in for Vista (a mod not served here, reached by reflection only): the viewfinder camera's block
// entity, under the name and with the members that the reflection and the mixin look up.
package net.mehvahdjukaar.vista.common.view_finder;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import standin.vista.Vista;

/** A camera that one player at a time looks through, from within reach. */
public class ViewFinderBlockEntity extends BlockEntity {
    private UUID currentUser;

    public ViewFinderBlockEntity(BlockPos pos, BlockState state) {
        super(Vista.VIEWFINDER_BE.get(), pos, state);
    }

    public void setCurrentUser(UUID user) {
        currentUser = user;
        setChanged();
    }

    public UUID getCurrentUser() {
        return currentUser;
    }

    /** Whether the player may go on using the camera: its user, within eight blocks of it. */
    public boolean stillValid(Player player) {
        return player.getUUID().equals(currentUser) && player.distanceToSqr(getBlockPos().getCenter()) <= 64.0;
    }
}
