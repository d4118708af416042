/*
 * Maps a head name and a facing to that head's render profile. Most names are handed to a per-head
 * profile method, while the mortar and air raid siren profiles are built inline. Names are matched
 * exactly and case-sensitively by the string switch, and any name not listed yields null, so
 * callers must check the result before use.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;

import net.minecraft.core.Direction;

public final class HeadRendererRegistry {

    private HeadRendererRegistry() {
    }

    /**
     * Because this is a switch on a String, a null head throws NullPointerException instead of
     * reaching the default branch.
     */
    public static HeadRenderProfile profile(String head, Direction direction) {
        return switch (head) {
            case "flare" -> FlareHeadRenderer.profile(direction);
            case "torch" -> TorchHeadRenderer.profile(direction);
            case "flame" -> FlamethrowerHeadRenderer.profile(direction);
            case "water" -> WaterCannonHeadRenderer.profile(direction);
            case "harpoon" -> HarpoonHeadRenderer.profile(direction);
            case "gatling" -> GatlingHeadRenderer.profile(direction);
            case "large_cannon" -> LargeCannonHeadRenderer.profile(direction);
            // Mortar is built inline from the mortar render block, marked heavy, mounted 0.875 out
            // and drawn at 0.72 scale.
            case "mortar" -> new HeadRenderProfile(
                    TorchCannon.MORTAR_RENDER.get().defaultBlockState().setValue(CannonRenderPartBlock.FACING, direction),
                    true,
                    false,
                    0.875D,
                    0.50D,
                    0.50D,
                    0.72F,
                    0.0D);
            case "searchlight" -> SearchlightHeadRenderer.profile(direction);
            case "grenade" -> GrenadeHeadRenderer.profile(direction);
            case "air_raid_siren" -> new HeadRenderProfile(
                    TorchCannon.AIR_RAID_SIREN_HEAD_RENDER.get().defaultBlockState()
                            .setValue(CannonRenderPartBlock.FACING, direction),
                    false,
                    false,
                    0.76D,
                    0.56D,
                    0.50D,
                    1.0F,
                    0.0D);
            // All eight crane variants share one branch. Unlike every other branch, it passes the
            // head name through as well as the facing.
            case "crane",
                    "crane_small",
                    "crane_pivot_small",
                    "crane_medium",
                    "crane_large",
                    "crane_create_small",
                    "crane_create_medium",
                    "crane_create_large" -> CraneHeadRenderer.profile(head, direction);
            // Unrecognised names, including an empty string, fall through to null.
            default -> null;
        };
    }
}
