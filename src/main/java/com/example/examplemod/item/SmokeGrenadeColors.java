/*
 * Maps the smoke grenade rack items to smoke colours held as packed 0xRRGGBB integers, and maps
 * those colours back. COLORS is keyed by item registry path. isSmokeRack checks both namespace and
 * path, while color looks up only the path and falls back to WHITE. vector turns a packed colour
 * into floats from 0 to 1, and item turns a listed colour back into its rack item.
 */
package com.example.examplemod.item;

import com.example.examplemod.TorchCannon;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public final class SmokeGrenadeColors {
    public static final int WHITE = 0xF9FFFE;

    /**
     * Map.ofEntries builds an immutable map and throws on a duplicate key when the class loads, so
     * each rack path can appear only once.
     */
    private static final Map<String, Integer> COLORS = Map.ofEntries(
            entry("smoke_grenade_rack", WHITE),
            entry("orange_smoke_grenade_rack", 0xF9801D),
            entry("magenta_smoke_grenade_rack", 0xC74EBD),
            entry("light_blue_smoke_grenade_rack", 0x3AB3DA),
            entry("yellow_smoke_grenade_rack", 0xFED83D),
            entry("lime_smoke_grenade_rack", 0x80C71F),
            entry("pink_smoke_grenade_rack", 0xF38BAA),
            entry("gray_smoke_grenade_rack", 0x474F52),
            entry("light_gray_smoke_grenade_rack", 0x9D9D97),
            entry("cyan_smoke_grenade_rack", 0x169C9C),
            entry("purple_smoke_grenade_rack", 0x8932B8),
            entry("blue_smoke_grenade_rack", 0x3C44AA),
            entry("brown_smoke_grenade_rack", 0x835432),
            entry("green_smoke_grenade_rack", 0x5E7C16),
            entry("red_smoke_grenade_rack", 0xB02E26),
            entry("black_smoke_grenade_rack", 0x1D1D21)
    );

    private SmokeGrenadeColors() {
    }

    private static Map.Entry<String, Integer> entry(String path, int color) {
        return Map.entry(path, color);
    }

    public static boolean isSmokeRack(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Requiring the torchcannon namespace stops an item with the same path in another
        // namespace from counting as a rack.
        return id.getNamespace().equals("torchcannon") && COLORS.containsKey(id.getPath());
    }

    public static int color(ItemStack stack) {
        // Any unlisted item, rack or not, reads as WHITE, so a result of WHITE does not by itself
        // show that the item is a rack.
        return COLORS.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath(), WHITE);
    }

    public static Vector3f vector(int rgb) {
        // Each byte is masked out and divided by 255: 0xF9801D gives 249/255 ≈ 0.976, 128/255 ≈
        // 0.502 and 29/255 ≈ 0.114.
        return new Vector3f(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f);
    }

    /**
     * Reverses the COLORS table by exact value. WHITE and any unlisted value return the plain
     * SMOKE_GRENADE_RACK, so a colour even slightly off a listed one does not match.
     */
    public static Item item(int rgb) {
        if (rgb == 0xF9801D) return TorchCannon.ORANGE_SMOKE_GRENADE_RACK.get();
        if (rgb == 0xC74EBD) return TorchCannon.MAGENTA_SMOKE_GRENADE_RACK.get();
        if (rgb == 0x3AB3DA) return TorchCannon.LIGHT_BLUE_SMOKE_GRENADE_RACK.get();
        if (rgb == 0xFED83D) return TorchCannon.YELLOW_SMOKE_GRENADE_RACK.get();
        if (rgb == 0x80C71F) return TorchCannon.LIME_SMOKE_GRENADE_RACK.get();
        if (rgb == 0xF38BAA) return TorchCannon.PINK_SMOKE_GRENADE_RACK.get();
        if (rgb == 0x474F52) return TorchCannon.GRAY_SMOKE_GRENADE_RACK.get();
        if (rgb == 0x9D9D97) return TorchCannon.LIGHT_GRAY_SMOKE_GRENADE_RACK.get();
        if (rgb == 0x169C9C) return TorchCannon.CYAN_SMOKE_GRENADE_RACK.get();
        if (rgb == 0x8932B8) return TorchCannon.PURPLE_SMOKE_GRENADE_RACK.get();
        if (rgb == 0x3C44AA) return TorchCannon.BLUE_SMOKE_GRENADE_RACK.get();
        if (rgb == 0x835432) return TorchCannon.BROWN_SMOKE_GRENADE_RACK.get();
        if (rgb == 0x5E7C16) return TorchCannon.GREEN_SMOKE_GRENADE_RACK.get();
        if (rgb == 0xB02E26) return TorchCannon.RED_SMOKE_GRENADE_RACK.get();
        if (rgb == 0x1D1D21) return TorchCannon.BLACK_SMOKE_GRENADE_RACK.get();
        return TorchCannon.SMOKE_GRENADE_RACK.get();
    }
}
