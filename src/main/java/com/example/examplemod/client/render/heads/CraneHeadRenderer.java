/*
 * Builds the HeadRenderProfile for a crane mount. It picks the base model from the crane type
 * string and faces it to the mount face. It then sets the offset and pivot values by type.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public final class CraneHeadRenderer {
    private CraneHeadRenderer() {}

    public static HeadRenderProfile profile(String craneType, Direction mountFace) {
        boolean createCrane = craneType.startsWith("crane_create_");
        boolean medium = craneType.endsWith("medium");
        boolean large = craneType.endsWith("large");
        boolean singleArm = craneType.equals("crane") || craneType.equals("crane_small");
        boolean pivotCrane = craneType.equals("crane_pivot_small");
        // Create types choose by their medium or large suffix, and "crane_pivot_small" gets its
        // moving model. Unlike the body parts, this model keeps mountFace as its FACING.
        BlockState block = (createCrane
                ? medium ? TorchCannon.CREATE_MEDIUM_CRANE_BASE_RENDER.get()
                : large ? TorchCannon.CREATE_LARGE_CRANE_BASE_RENDER.get() : TorchCannon.CREATE_CRANE_BASE_RENDER.get()
                : pivotCrane ? TorchCannon.SMALL_PIVOT_CRANE_MOVING_RENDER.get()
                : medium ? TorchCannon.MEDIUM_CRANE_BASE_RENDER.get()
                : large ? TorchCannon.LARGE_CRANE_BASE_RENDER.get() : TorchCannon.CRANE_BASE_RENDER.get())
                .defaultBlockState()
                .setValue(CannonRenderPartBlock.FACING, mountFace);
        // For example, "crane_create_large" gives 0.875, "crane_medium" 0.81 and "crane_small"
        // 0.72.
        double offset = large ? 0.875D : medium ? 0.81D : 0.72D;
        boolean mediumCrane = craneType.equals("crane_medium");
        // These pivot pairs match the tip anchors in CraneBodyDetails: (0.8125, 0.90625) for
        // "crane", "crane_small" and "crane_medium", and the centre (0.5, 0.5) for other non-pivot
        // types.
        double pivotY = pivotCrane ? 0.75D : (singleArm || mediumCrane) ? 0.8125D : 0.5D;
        double pivotZ = pivotCrane ? 0.78125D : (singleArm || mediumCrane) ? 0.90625D : 0.5D;
        return new HeadRenderProfile(block, false, true, offset, pivotY, pivotZ, 1.0F, 0.0D);
    }
}
