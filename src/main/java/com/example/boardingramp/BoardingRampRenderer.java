package com.example.boardingramp;

import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * The winder block is drawn by its model and the deck is made of real blocks, so all that is left
 * to draw is the winder's turning shaft, which Create's kinetic renderer draws along the rotation
 * axis.
 */
public final class BoardingRampRenderer extends KineticBlockEntityRenderer<RampWinderBlockEntity> {
    /**
     * It keeps no state of its own, so the single instance the provider builds can draw every
     * winder.
     */
    public BoardingRampRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }
}
