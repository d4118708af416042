// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The entity that carries a contraption through the world. Its position is the world place of the
 * contraption's local origin; the stand-in's contraptions move without turning.
 */
public class AbstractContraptionEntity extends Entity {
    private Contraption contraption = new Contraption();

    public AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Gives the entity the blocks it carries, as assembly does. */
    public void setContraption(Contraption contraption) {
        this.contraption = contraption;
    }

    public Contraption getContraption() {
        return contraption;
    }

    /**
     * This ignores partialTicks and any turning, while Create's own entity rotates the vector and
     * interpolates its position between ticks.
     */
    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        return position().add(localVec);
    }

    /** A player uses a carried block: the interaction behaviour registered for that block answers, if any. */
    public boolean handlePlayerInteraction(Player player, BlockPos localPos, InteractionHand hand) {
        BlockState state = contraption.getBlocks().get(localPos);
        MovingInteractionBehaviour behaviour = state == null ? null : MovingInteractionBehaviour.REGISTRY.get(state.getBlock());
        return behaviour != null && behaviour.handlePlayerInteraction(player, hand, localPos, this);
    }
}
