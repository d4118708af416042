/*
 * Draws the turret head sitting on a signal flare cannon or multi-cannon control block. Each frame
 * it first draws a few extras: an optional crane hose housing, a rope strand and a firing cord.
 * Five head types are handed to their own head renderers, and the method returns. Any other head
 * is built from single block models using a HeadRenderProfile: a yoke turned by yaw, then a barrel
 * pitched about a pivot, then extras for that head type. Every pushPose must be matched by a
 * popPose on each path. The breech door angle for each cannon is kept between frames in a field.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;
import com.example.examplemod.block.MultiCannonControlBaseBlock;
import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.client.render.heads.AutocannonHeadRenderer;
import com.example.examplemod.client.render.heads.CraneBodyDetails;
import com.example.examplemod.client.render.heads.GatlingHeadRenderer;
import com.example.examplemod.client.render.heads.HeadRenderProfile;
import com.example.examplemod.client.render.heads.HeadRendererRegistry;
import com.example.examplemod.client.render.heads.RocketLauncherHeadRenderer;
import com.example.examplemod.client.render.heads.SmallGatlingHeadRenderer;
import com.example.examplemod.client.render.heads.SmallRocketLauncherHeadRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.RopeStrandRenderer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

import uk.co.solbelix.fuelpump.blockentity.CraneHoseModule;
import uk.co.solbelix.fuelpump.registry.ModBlocks;

public class SignalFlareCannonRenderer implements BlockEntityRenderer<SignalFlareCannonBlockEntity> {
    /**
     * Breech door opening fraction per cannon, from 0 (closed) to 1 (open), carried from one frame
     * to the next. Weak keys let an entry go once its block entity is no longer strongly
     * referenced.
     */
    private final Map<SignalFlareCannonBlockEntity, Float> breechMotion = new WeakHashMap<>();

    /**
     * The provider context is not used; the renderer gets what it needs through
     * Minecraft.getInstance().
     */
    public SignalFlareCannonRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public AABB getRenderBoundingBox(SignalFlareCannonBlockEntity cannon) {
        // A one-block box grown by 32 on every side, so it spans 65 blocks per axis, centred on
        // the cannon.
        return new AABB(cannon.getBlockPos()).inflate(32.0D);
    }

    @Override
    public boolean shouldRenderOffScreen(SignalFlareCannonBlockEntity cannon) {
        // Rendering is kept on even when the cannon's own block is outside the view.
        return true;
    }

    @Override
    public void render(SignalFlareCannonBlockEntity cannon, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        BlockState baseState = cannon.getBlockState();
        // For the signal flare cannon block only the formation core draws the head; other block
        // types skip this check.
        if (baseState.is(TorchCannon.SIGNAL_FLARE_CANNON.get()) && !baseState.getValue(SignalFlareCannonBaseBlock.FORMATION_CORE)) return;

        String installed = cannon.getInstalledHead();
        // "none" or an empty id means no head is installed, so nothing is drawn, not even the hose
        // or the cord.
        if (installed.equals("none") || installed.isEmpty()) return;
        CraneHoseModule hoseModule = cannon.getHoseModule();
        if (hoseModule != null) {
            // The pose is already at the block's corner, so the world-space attachment point is
            // made relative to that corner.
            Vec3 tip = cannon.getAttachmentPoint(cannon.getBlockPos(), baseState)
                    .subtract(Vec3.atLowerCornerOf(cannon.getBlockPos()));
            Direction hoseMount = baseState.getValue(SignalFlareCannonBaseBlock.MOUNT_FACE);
            pose.pushPose();
            pose.translate(tip.x, tip.y, tip.z);
            // Orient to the mount face, then apply yaw, then step back half a block, because
            // renderSingleBlock draws from the block's corner.
            pose.mulPose(CraneBodyDetails.orientation(hoseMount));
            pose.mulPose(Axis.YP.rotationDegrees(cannon.getRenderYawDegrees()));
            pose.translate(-0.5D, -0.5D, -0.5D);
            BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
            blocks.renderSingleBlock(ModBlocks.CRANE_HOSE_HOUSING.get().defaultBlockState(), pose, buffers, light, overlay);
            // The drum turns about the X axis through the block centre by the module's
            // interpolated angle.
            pose.pushPose();
            pose.translate(0.5D, 0.5D, 0.5D);
            float angle = hoseModule.visualAngle(partialTick);
            pose.mulPose(Axis.XP.rotationDegrees(angle));
            pose.translate(-0.5D, -0.5D, -0.5D);
            blocks.renderSingleBlock(ModBlocks.MODULAR_DRUM.get().defaultBlockState(), pose, buffers, light, overlay);
            pose.popPose();
            // The intake goes one block below the housing, and only while suction is on and the
            // hose is not deployed. The outer popPose undoes this translate.
            if (hoseModule.isSuction() && !hoseModule.isHoseDeployed()) {
                pose.translate(0.0F, -1.0F, 0.0F);
                blocks.renderSingleBlock(ModBlocks.SUCTION_INTAKE.get().defaultBlockState(), pose, buffers, light, overlay);
            }
            pose.popPose();
        }
        // A rope is drawn only for crane heads or the harpoon, and only when the behaviour exists
        // and reports that it is attached.
        if ((SignalFlareCannonBlockEntity.isCraneHead(installed) || installed.equals("harpoon")) && cannon.getBehavior() != null && cannon.getBehavior().isAttached()) {
            RopeStrandRenderer.render(cannon, cannon.getBehavior(), partialTick, pose, buffers);
        }
        renderFiringCord(cannon, pose, buffers, light, overlay);
        // The signal flare cannon block stores its mount face. Other blocks pick DOWN or UP from
        // their UPSIDE_DOWN flag.
        Direction mount = baseState.is(TorchCannon.SIGNAL_FLARE_CANNON.get()) ? baseState.getValue(SignalFlareCannonBaseBlock.MOUNT_FACE)
                : baseState.getValue(SignalFlareCannonBaseBlock.UPSIDE_DOWN) ? Direction.DOWN : Direction.UP;
        // The five heads with their own renderers each centre on the formation, draw and return,
        // so none of the profile-based code below runs for them.
        if (installed.equals("small_gatling")) {
            pose.pushPose();
            centreFormation(cannon, pose);
            SmallGatlingHeadRenderer.render(cannon, mount, partialTick, pose, buffers, light, overlay);
            pose.popPose();
            return;
        }
        if (installed.equals("autocannon")) {
            pose.pushPose();
            centreFormation(cannon, pose);
            AutocannonHeadRenderer.render(cannon, mount, pose, buffers, light, overlay);
            pose.popPose();
            return;
        }
        if (installed.equals("rocket_launcher")) {
            pose.pushPose();
            centreFormation(cannon, pose);
            RocketLauncherHeadRenderer.render(cannon, mount, pose, buffers, light, overlay);
            pose.popPose();
            return;
        }
        if (installed.equals("small_rocket_launcher")) {
            pose.pushPose();
            centreFormation(cannon, pose);
            SmallRocketLauncherHeadRenderer.render(cannon, mount, pose, buffers, light, overlay);
            pose.popPose();
            return;
        }
        if (installed.equals("gatling")) {
            pose.pushPose();
            centreFormation(cannon, pose);
            GatlingHeadRenderer.render(cannon, mount, partialTick, pose, buffers, light, overlay);
            pose.popPose();
            return;
        }

        // If the head and mount have no profile, only the hose, rope and cord drawn above appear.
        HeadRenderProfile profile = HeadRendererRegistry.profile(installed, mount);
        if (profile == null) return;
        BlockState barrel = profile.model();
        boolean heavy = profile.heavy();
        boolean craneHead = profile.crane();
        boolean createCrane = installed.startsWith("crane_create_");
        // This outer frame is closed by the popPose just before the method ends, or by the one in
        // the crane early return.
        pose.pushPose();
        centreFormation(cannon, pose);
        double mountOffset = profile.mountOffset();
        // Pushes the head out along the mount normal. For example, mount UP with offset 0.25 moves
        // it 0.25 up.
        pose.translate(mount.getStepX() * mountOffset, mount.getStepY() * mountOffset, mount.getStepZ() * mountOffset);
        float traverse = cannon.getRenderYawDegrees();
        // When this is true (for "mortar") the yoke pass is skipped and only the pitched parts are
        // drawn.
        boolean suppliedCompleteAssembly = installed.equals("gatling") || installed.equals("mortar");

        if (!suppliedCompleteAssembly) {
            // The yoke model is chosen by head id in this order. The crane test comes before
            // harpoon, and heavy or compact is the fallback.
            BlockState pedestal = (installed.equals("flare")
                    ? TorchCannon.SIGNAL_FLARE_YOKE_RENDER.get()
                    : installed.equals("water")
                    ? TorchCannon.WATER_CANNON_YOKE_RENDER.get()
                    : installed.equals("grenade")
                    ? TorchCannon.GRENADE_YOKE_RENDER.get()
                    : installed.equals("flame")
                    ? TorchCannon.FLAMETHROWER_YOKE_RENDER.get()
                    : installed.equals("searchlight")
                    ? TorchCannon.SEARCHLIGHT_YOKE_RENDER.get()
                    : craneHead
                    ? TorchCannon.CRANE_YOKE_RENDER.get()
                    : installed.equals("harpoon")
                    ? TorchCannon.HARPOON_STATIONARY_RENDER.get()
                    : heavy ? TorchCannon.CANNON_YAW_RENDER.get() : TorchCannon.COMPACT_HEAD_YOKE_RENDER.get())
                    .defaultBlockState().setValue(CannonRenderPartBlock.FACING, mount);
            // Yaw is applied as a turn about the mount direction, pivoting on the block centre.
            pose.pushPose();
            centre(pose);
            pose.mulPose(axisRotation(mount, traverse));
            uncentre(pose);
            // Crane heads draw their body through CraneBodyDetails with pitch and integrated
            // extension, and the pedestal state is not used.
            if (craneHead) {
                CraneBodyDetails.render(installed, mount, cannon.getPitch(), cannon.getIntegratedCraneExtension(),
                        pose, buffers, light, overlay);
            } else {
                Minecraft.getInstance().getBlockRenderer().renderSingleBlock(pedestal, pose, buffers, light, overlay);
            }
            pose.popPose();
        }

        // These crane bodies are fully drawn by CraneBodyDetails
        if (installed.equals("crane") || installed.equals("crane_small") || installed.equals("crane_medium")) {
            // Closes only the outer frame from before. The pitched frame below has not been pushed
            // yet, so the stack stays balanced.
            pose.popPose();
            return;
        }
        // Yaw is pushed again because the yoke's frame was popped. The barrel needs yaw and then
        // pitch.
        pose.pushPose();
        centre(pose);
        pose.mulPose(axisRotation(mount, traverse));
        uncentre(pose);
        Vec3 right = referenceRight(mount);
        double pivotY = profile.pivotY();
        double pivotZ = profile.pivotZ();
        pose.translate(0.5D, pivotY, pivotZ);
        // Pitch turns about the reference right axis through the point (0.5, pivotY, pivotZ),
        // which is set by the translate pair around it.
        pose.mulPose(new Quaternionf().rotateAxis((float) Math.toRadians(cannon.getPitch()), (float) right.x, (float) right.y, (float) right.z));
        pose.translate(-0.5D, -pivotY, -pivotZ);

        // The two cylinder blocks at z 0 and -1 stay still. Everything inside the recoil push
        // (barrel, breech door, chamber, tubes, muzzle) slides along Z by getLargeRecoil.
        if (installed.equals("large_cannon")) {
            BlockState cylinder = TorchCannon.LARGE_CANNON_CYLINDER_RENDER.get().defaultBlockState()
                    .setValue(CannonRenderPartBlock.FACING, mount);
            renderAt(cylinder, pose, buffers, light, overlay, 0, 0, 0);
            renderAt(cylinder, pose, buffers, light, overlay, 0, 0, -1);
            pose.pushPose();
            pose.translate(0.0F, 0.0F, cannon.getLargeRecoil(partialTick));
            BlockState chamber = TorchCannon.LARGE_CANNON_CHAMBER_RENDER.get().defaultBlockState()
                    .setValue(CannonRenderPartBlock.FACING, mount);
            BlockState tube = TorchCannon.LARGE_CANNON_BARREL_RENDER.get().defaultBlockState()
                    .setValue(CannonRenderPartBlock.FACING, mount);
            BlockState muzzle = TorchCannon.LARGE_CANNON_MUZZLE_RENDER.get().defaultBlockState()
                    .setValue(CannonRenderPartBlock.FACING, mount);
            renderAt(barrel, pose, buffers, light, overlay, 0, 0, 1);
            // Ease the breech door towards its open/closed target each frame
            float target = cannon.isLargeBreechOpen() ? 1.0F : 0.0F;
            // The first time a cannon is seen, the stored value is the target itself, so the door
            // does not animate when the cannon comes into view.
            float door = breechMotion.getOrDefault(cannon, target);
            // The change is clamped to 0.12 per rendered frame. Going from 0 to 1 takes nine
            // frames: eight reach 0.96 and the ninth reaches 1.0. The step is per frame, not per
            // game tick.
            door += Math.max(-0.12F, Math.min(0.12F, target - door));
            breechMotion.put(cannon, door);
            BlockState breechDoor = TorchCannon.LARGE_CANNON_BREECH_OPEN_RENDER.get().defaultBlockState()
                    .setValue(CannonRenderPartBlock.FACING, mount);
            pose.pushPose();
            // The door sits one block forward. Its hinge is at y 0.125, z 0.875 inside that block,
            // and it swings up to 105 degrees about X when fully open.
            pose.translate(0.0F, 0.0F, 1.0F);
            pose.translate(0.0F, 0.125F, 0.875F);
            pose.mulPose(new Quaternionf().rotateX((float) Math.toRadians(105.0F * door)));
            pose.translate(0.0F, -0.125F, -0.875F);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(breechDoor, pose, buffers, light, overlay);
            pose.popPose();
            // The chamber at z 0, tubes at -1 and -2 and muzzle at -3, together with the barrel at
            // +1, make a recoiling run five blocks long.
            renderAt(chamber, pose, buffers, light, overlay, 0, 0, 0);
            renderAt(tube, pose, buffers, light, overlay, 0, 0, -1);
            renderAt(tube, pose, buffers, light, overlay, 0, 0, -2);
            renderAt(muzzle, pose, buffers, light, overlay, 0, 0, -3);
            pose.popPose();
        } else {
            pose.pushPose();
            if (craneHead) {
                // Crane heads scale only the cross-section (X and Y) about the centre, and keep
                // the length along Z.
                float size = CraneBodyDetails.size(installed);
                pose.translate(0.5D, 0.5D, 0.5D);
                pose.scale(size, size, 1.0F);
                pose.translate(-0.5D, -0.5D, -0.5D);
            }
            // An axial scale stretches the barrel only along Z, about the block centre.
            if (profile.axialScale() != 1.0D) {
                pose.translate(0.5D, 0.5D, 0.5D);
                pose.scale(1.0F, 1.0F, (float) profile.axialScale());
                pose.translate(-0.5D, -0.5D, -0.5D);
            }
            // The uniform scale pivots on the bottom centre (y stays 0), so the model stays seated
            // on its base.
            if (profile.scale() != 1.0F) {
                pose.translate(0.5D, 0.0D, 0.5D);
                pose.scale(profile.scale(), profile.scale(), profile.scale());
                pose.translate(-0.5D, 0.0D, -0.5D);
            }
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(barrel, pose, buffers, light, overlay);
            pose.popPose();
        }
        if (installed.equals("air_raid_siren")) {
            BlockState rotor = TorchCannon.AIR_RAID_SIREN_ROTOR_RENDER.get().defaultBlockState()
                    .setValue(CannonRenderPartBlock.FACING, mount);
            // The rotor turns 42 degrees per game tick while spinning. For example, game time 10
            // with partial tick 0.5 gives 441 degrees. Without a level the rotor stays still.
            float spin = cannon.isSirenSpinning() && cannon.getLevel() != null ? (cannon.getLevel().getGameTime() + partialTick) * 42.0F : 0.0F;
            Vec3 rotorAxis = referenceForward(mount);
            pose.pushPose();
            pose.translate(0.5D, 0.5D, 0.5D);
            pose.mulPose(new Quaternionf().rotateAxis((float) Math.toRadians(spin), (float) rotorAxis.x, (float) rotorAxis.y, (float) rotorAxis.z));
            pose.translate(-0.5D, -0.5D, -0.5D);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(rotor, pose, buffers, light, overlay);
            pose.popPose();
        }
        if (installed.equals("grenade")) {
            BlockState grenadeBarrel = TorchCannon.GRENADE_BARREL_RENDER.get().defaultBlockState()
                    .setValue(CannonRenderPartBlock.FACING, mount);
            pose.pushPose();
            // Uses the same bottom-centre scale as the barrel, so the four tubes line up with it.
            pose.translate(0.5D, 0.0D, 0.5D);
            pose.scale(profile.scale(), profile.scale(), profile.scale());
            pose.translate(-0.5D, 0.0D, -0.5D);
            // The tubes sit ±2.15/16 off centre. i=0 is (-,-), 1 is (+,-), 2 is (-,+), 3 is (+,+).
            // Each recoils on its own through getGrenadeRecoil(i).
            for (int i = 0; i < 4; i++) {
                pose.pushPose();
                double x = (i % 2 == 0 ? -1 : 1) * 2.15D / 16.0D;
                double y = (i < 2 ? -1 : 1) * 2.15D / 16.0D;
                pose.translate(x, y, cannon.getGrenadeRecoil(i, partialTick));
                Minecraft.getInstance().getBlockRenderer().renderSingleBlock(grenadeBarrel, pose, buffers, light, overlay);
                pose.popPose();
            }
            pose.popPose();
        }
        // The plain "gatling" id has already returned above, so this path serves only the other
        // ids that isGatlingHead accepts.
        if (SignalFlareCannonBlockEntity.isGatlingHead(installed) && !installed.equals("gatling")) {
            BlockState barrels = TorchCannon.GATLING_BARRELS_RENDER.get().defaultBlockState()
                    .setValue(CannonRenderPartBlock.FACING, mount);
            float spin = cannon.isGatlingSpinning() && cannon.getLevel() != null ? (cannon.getLevel().getGameTime() + partialTick) * 42.0F : 0.0F;
            Vec3 forward = referenceForward(mount);
            // The barrel cluster spins about the forward axis through x 0.5, z 0.5 at a height of
            // 9/16, at the same 42 degrees per tick as the siren.
            double gatlingPivotY = 9.0D / 16.0D;
            pose.pushPose();
            pose.translate(0.5D, gatlingPivotY, 0.5D);
            pose.mulPose(new Quaternionf().rotateAxis((float) Math.toRadians(spin), (float) forward.x, (float) forward.y, (float) forward.z));
            pose.translate(-0.5D, -gatlingPivotY, -0.5D);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(barrels, pose, buffers, light, overlay);
            pose.popPose();
            // The ammo drum stays in the pitched frame and does not spin.
            if (cannon.hasGatlingAmmo()) {
                BlockState drum = TorchCannon.GATLING_AMMO_DRUM_RENDER.get().defaultBlockState()
                        .setValue(CannonRenderPartBlock.FACING, mount);
                Minecraft.getInstance().getBlockRenderer().renderSingleBlock(drum, pose, buffers, light, overlay);
            }
        }

        // Create-style cranes get a root boom segment scaled in X and Y by the crane size, drawn
        // at the head itself.
        if (craneHead && createCrane) {
            BlockState rootBoom = TorchCannon.CREATE_CRANE_SEGMENT_RENDER.get().defaultBlockState()
                    .setValue(CannonRenderPartBlock.FACING, mount);
            float rootScale = CraneBodyDetails.size(installed);
            pose.pushPose();
            pose.translate(0.5D, 0.5D, 0.5D);
            pose.scale(rootScale, rootScale, 1.0F);
            pose.translate(-0.5D, -0.5D, -0.5D);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(rootBoom, pose, buffers, light, overlay);
            pose.popPose();
        }
        // Each segment i is scaled by 0.92^(i/5) times the crane size. For example, at i=5 the
        // factor is 0.92. The distance grows from 0, or from 0.78 for cranes not in the small
        // list, by 0.70 per step. For a non-small crane that gives 0.78, 1.48, 2.18.
        if (craneHead && cannon.getCraneExtension() > 0) {
            BlockState segment = (createCrane ? TorchCannon.CREATE_CRANE_SEGMENT_RENDER : TorchCannon.CRANE_SEGMENT_RENDER).get().defaultBlockState()
                    .setValue(CannonRenderPartBlock.FACING, mount);
            Vec3 boomDirection = referenceForward(mount);
            double extensionDistance = 0.0D;
            for (int i = 0; i < cannon.getCraneExtension(); i++) {
                double stageScale = Math.pow(0.92D, i / 5.0D) * CraneBodyDetails.size(installed);
                boolean suppliedSmall = installed.equals("crane")
                        || installed.equals("crane_small") || installed.equals("crane_pivot_small");
                extensionDistance += i == 0 ? (suppliedSmall ? 0.0D : 0.78D) : 0.70D;
                pose.pushPose();
                pose.translate(boomDirection.x * extensionDistance, boomDirection.y * extensionDistance,
                        boomDirection.z * extensionDistance);
                // These lifts raise the small pivot and the plain non-Create crane bodies, so the
                // segments match the body that CraneBodyDetails draws. The tool below uses the
                // same lifts.
                if (installed.equals("crane_pivot_small")) {
                    pose.translate(0.0F, 0.25F, 0.0F);
                } else if (!createCrane && (installed.equals("crane") || installed.equals("crane_small")
                        || installed.equals("crane_medium"))) {
                    pose.translate(0.0F, 0.3125F, 0.0F);
                }
                pose.translate(0.5D, 0.5D, 0.5D);
                pose.scale((float) stageScale, (float) stageScale, 1.0F);
                pose.translate(-0.5D, -0.5D, -0.5D);
                Minecraft.getInstance().getBlockRenderer().renderSingleBlock(segment, pose, buffers, light, overlay);
                pose.popPose();
            }
            pose.pushPose();
            // The tool's position comes from the block entity's tip distance, not from the last
            // segment offset worked out above.
            double tipDistance = cannon.getCraneBoomTipDistance();
            pose.translate(boomDirection.x * tipDistance, boomDirection.y * tipDistance,
                    boomDirection.z * tipDistance);
            if (installed.equals("crane_pivot_small")) {
                pose.translate(0.0F, 0.25F, 0.0F);
            } else if (!createCrane && (installed.equals("crane") || installed.equals("crane_small")
                    || installed.equals("crane_medium"))) {
                pose.translate(0.0F, 0.3125F, 0.0F);
            }
            float toolScale = CraneBodyDetails.size(installed);
            pose.translate(0.5D, 0.5D, 0.5D);
            // Unlike the boom segments, the tool is scaled along Z as well.
            pose.scale(toolScale, toolScale, toolScale);
            pose.translate(-0.5D, -0.5D, -0.5D);
            String end = cannon.getCraneAttachment();
            int endPosition = cannon.getCraneEndPosition();
            if (end.equals("claw")) {
                // An end position above 2 selects the open claw model, and any lower value the
                // closed one.
                BlockState claw = (endPosition > 2 ? (createCrane ? TorchCannon.CREATE_CRANE_CLAW_OPEN_RENDER : TorchCannon.CRANE_CLAW_OPEN_RENDER)
                        : (createCrane ? TorchCannon.CREATE_CRANE_CLAW_RENDER : TorchCannon.CRANE_CLAW_RENDER)).get()
                        .defaultBlockState().setValue(CannonRenderPartBlock.FACING, mount);
                Minecraft.getInstance().getBlockRenderer().renderSingleBlock(claw, pose, buffers, light, overlay);
            } else {
                // The hook model is skipped when a physical crane end exists.
                if (end.equals("hook") && !cannon.hasPhysicalCraneEnd()) {
                    BlockState hook = (createCrane ? TorchCannon.CREATE_CRANE_HOOK_RENDER : TorchCannon.CRANE_HOOK_RENDER).get()
                            .defaultBlockState().setValue(CannonRenderPartBlock.FACING, mount);
                    Minecraft.getInstance().getBlockRenderer().renderSingleBlock(hook, pose, buffers, light, overlay);
                }
                if (end.equals("winch")) {
                    pose.pushPose();
                    centre(pose);
                    Vec3 shortAxis = referenceRight(mount);
                    // The winch is tipped 90 degrees about the right axis through the block
                    // centre.
                    pose.mulPose(new Quaternionf().rotateAxis((float) Math.toRadians(90.0D), (float) shortAxis.x, (float) shortAxis.y, (float) shortAxis.z));
                    uncentre(pose);
                    BlockState winch = (createCrane ? TorchCannon.CREATE_CRANE_WINCH_RENDER : TorchCannon.CRANE_WINCH_RENDER).get()
                            .defaultBlockState().setValue(CannonRenderPartBlock.FACING, mount);
                    Minecraft.getInstance().getBlockRenderer().renderSingleBlock(winch, pose, buffers, light, overlay);
                    BlockState winchDrum = (createCrane ? TorchCannon.CREATE_CRANE_WINCH_DRUM_RENDER : TorchCannon.CRANE_WINCH_DRUM_RENDER).get()
                            .defaultBlockState().setValue(CannonRenderPartBlock.FACING, mount);
                    pose.pushPose();
                    centre(pose);
                    Vec3 forward = referenceRight(mount);
                    // The drum turns a further endPosition × 28 degrees about the same right axis.
                    // For example, position 3 gives 84 degrees.
                    pose.mulPose(new Quaternionf().rotateAxis((float) Math.toRadians(endPosition * 28.0F), (float) forward.x, (float) forward.y, (float) forward.z));
                    uncentre(pose);
                    Minecraft.getInstance().getBlockRenderer().renderSingleBlock(winchDrum, pose, buffers, light, overlay);
                    pose.popPose();
                    pose.popPose();
                }
            }
            pose.popPose();
        }
        // Pops the pitched frame first and then the outer frame, matching the two pushes.
        pose.popPose();
        pose.popPose();
    }

    /**
     * Moves a two-wide formation onto its shared centre; other sizes are not shifted. The flare
     * cannon block shifts half a block in +X and +Z. A two-wide multi-cannon control shifts half a
     * block toward its right and its back. For example, facing NORTH gives right EAST and back
     * SOUTH, so (0.5, 0, 0.5). Facing EAST gives (-0.5, 0, 0.5).
     */
    private static void centreFormation(SignalFlareCannonBlockEntity cannon, PoseStack pose) {
        BlockState state = cannon.getBlockState();
        if (state.is(TorchCannon.SIGNAL_FLARE_CANNON.get())) {
            int size = state.getValue(SignalFlareCannonBaseBlock.FORMATION_SIZE);
            if (size == 2) pose.translate(0.5D, 0.0D, 0.5D);
        } else if (state.getBlock() instanceof MultiCannonControlBaseBlock multi && multi.size() == 2) {
            Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
            Direction right = facing.getClockWise();
            Direction back = facing.getOpposite();
            pose.translate((right.getStepX() + back.getStepX()) * 0.5D, 0.0D, (right.getStepZ() + back.getStepZ()) * 0.5D);
        }
    }

    /**
     * Paired with uncentre around a rotation, so the rotation pivots on the block centre and not
     * on its corner.
     */
    private static void centre(PoseStack pose) {
        pose.translate(0.5D, 0.5D, 0.5D);
    }

    private static void uncentre(PoseStack pose) {
        pose.translate(-0.5D, -0.5D, -0.5D);
    }

    /**
     * Draws one block model offset by whole blocks in the current frame, without changing the
     * caller's pose.
     */
    private static void renderAt(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                 double x, double y, double z) {
        pose.pushPose();
        pose.translate(x, y, z);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(state, pose, buffers, light, overlay);
        pose.popPose();
    }

    private static void renderFiringCord(SignalFlareCannonBlockEntity cannon, PoseStack pose, MultiBufferSource buffers,
                                         int light, int overlay) {
        // Only large cannon and mortar heads with a recorded cord holder draw a cord, and only
        // while a level is present.
        if ((!cannon.getInstalledHead().equals("large_cannon") && !cannon.getInstalledHead().equals("mortar"))
                || cannon.getLargeFiringCordPlayer() == null || cannon.getLevel() == null) return;
        Player player = cannon.getLevel().getPlayerByUUID(cannon.getLargeFiringCordPlayer());
        // A holder who is not found in this level gives no cord.
        if (player == null) return;
        Vec3 start = cannon.getLargeFiringPinPosition();
        // The cord runs from the firing pin to a point 0.55 below the player's eyes. Both ends are
        // made relative to the block corner, because the pose is block-local.
        Vec3 end = player.getEyePosition().add(0.0D, -0.55D, 0.0D);
        Vec3 origin = Vec3.atLowerCornerOf(cannon.getBlockPos());
        CableRenderer.render(pose, buffers, start.subtract(origin), end.subtract(origin), 0.038F, 0.42F, light,
                0x3B2417);
    }

    /**
     * The axis is the direction's unit step, so UP turns about +Y and NORTH about -Z.
     */
    private static Quaternionf axisRotation(Direction axis, float degrees) {
        return new Quaternionf().rotateAxis((float) Math.toRadians(degrees),
                axis.getStepX(), axis.getStepY(), axis.getStepZ());
    }

    /**
     * Returns forward × up. For UP and for DOWN this gives +X. For NORTH it gives -X, and for EAST
     * -Z. The two vectors are perpendicular unit vectors, so normalising only guards the length.
     */
    private static Vec3 referenceRight(Direction mount) {
        Vec3 up = new Vec3(mount.getStepX(), mount.getStepY(), mount.getStepZ());
        Vec3 forward = mount.getAxis() == Direction.Axis.Y
                ? (mount == Direction.UP ? new Vec3(0, 0, -1) : new Vec3(0, 0, 1))
                : new Vec3(0, 1, 0);
        return forward.cross(up).normalize();
    }

    /**
     * UP faces -Z, DOWN faces +Z, and every horizontal mount faces +Y. This is the same forward
     * used inside referenceRight.
     */
    private static Vec3 referenceForward(Direction mount) {
        return mount.getAxis() == Direction.Axis.Y
                ? (mount == Direction.UP ? new Vec3(0, 0, -1) : new Vec3(0, 0, 1))
                : new Vec3(0, 1, 0);
    }
}
