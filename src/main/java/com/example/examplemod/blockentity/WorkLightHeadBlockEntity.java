/*
 * Aims a work light head and lights what it points at by placing light blocks along a beam. setAim
 * normalises the angles and marks the light dirty. While it is dirty, serverTick rebuilds the beam
 * at most once every 4 game ticks, first removing every light block the head recorded. The beam
 * marches forward from the head, widens with distance, stops at the first blocking cell or
 * unloaded chunk, and drops extra lights to the ground at intervals. The recorded positions live
 * only in memory; saves and client updates carry just the two angles.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class WorkLightHeadBlockEntity extends BlockEntity {
    private int turnDegrees;
    private int tiltDegrees;
    /**
     * Starts true so the first server tick after the head appears builds its beam.
     */
    private boolean lightDirty = true;
    /**
     * Set far in the past so that first rebuild is not held back by the 4-tick limit.
     */
    private long lastLightRefresh = -1000;
    private long lastAimChange = -1000;
    /**
     * Every light block this head placed or took over, so clearDirectionalLight removes exactly
     * those.
     */
    private final Set<BlockPos> lightBlocks = new HashSet<>();

    public WorkLightHeadBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.WORK_LIGHT_HEAD_BE.get(), pos, state);
    }

    public int getTurnDegrees() {
        return turnDegrees;
    }

    public int getTiltDegrees() {
        return tiltDegrees;
    }

    public void setAim(int turnDegrees, int tiltDegrees) {
        // Turn wraps into 0 to 359, so -90 becomes 270 and 370 becomes 10; tilt is clamped to -90
        // to 90.
        this.turnDegrees = Math.floorMod(turnDegrees, 360);
        this.tiltDegrees = Math.max(-90, Math.min(90, tiltDegrees));
        this.lightDirty = true;
        if (level != null) {
            this.lastAimChange = level.getGameTime();
        }
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WorkLightHeadBlockEntity head) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        long now = level.getGameTime();
        // Throttles rebuilds: refreshed at tick 100 and re-aimed at 101, the next rebuild runs at
        // 104, and any aim changes in between are merged into it.
        if (head.lightDirty && now - head.lastLightRefresh >= 4) {
            head.refreshDirectionalLight(server);
            head.lightDirty = false;
            head.lastLightRefresh = now;
        }
    }

    private Vec3 getLightDirection() {
        Direction facing = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        // The base vector (0,0,-1) points north. Vec3.yRot turns counterclockwise seen from above,
        // the other way round from Minecraft's yaw, so the facing's yaw is taken from north's, as
        // the head renderer turns the lamp; the turn is added, as it turns the lamp.
        double yaw = Math.toRadians(Direction.NORTH.toYRot() - facing.toYRot() + turnDegrees);
        // Negated because xRot by a positive angle tips the north vector downward, so a positive
        // tilt raises the beam.
        double pitch = Math.toRadians(-tiltDegrees);
        return new Vec3(0, 0, -1).xRot((float) pitch).yRot((float) yaw).normalize();
    }

    private void refreshDirectionalLight(ServerLevel server) {
        clearDirectionalLight(server);
        Vec3 direction = getLightDirection();
        Vec3 right = direction.cross(new Vec3(0, 1, 0));
        // With the beam straight up or down (tilt ±90), the cross product is near zero, so a fixed
        // horizontal axis is used instead.
        if (right.lengthSqr() < 0.001) {
            right = new Vec3(1, 0, 0);
        }
        right = right.normalize();
        // right and up are unit vectors at right angles to the beam and span the cross-section
        // holding the spread points.
        Vec3 up = right.cross(direction).normalize();

        Vec3 origin = Vec3.atCenterOf(worldPosition).add(direction.scale(0.8));
        int beamStep = 0;
        // Samples every 0.75 blocks from 0.5 to 80, at most 107 samples; beamStep counts them for
        // the ground-light interval.
        for (double distance = 0.5; distance <= 80.0; distance += 0.75, beamStep++) {
            Vec3 centre = origin.add(direction.scale(distance));
            BlockPos centrePos = BlockPos.containing(centre);
            if (!server.hasChunkAt(centrePos)) {
                break;
            }
            BlockState centreState = server.getBlockState(centrePos);
            // The beam ends at the first centre cell that is neither air nor a light block, so it
            // stops at walls; side points are not checked, and placeLight skips any that are
            // solid.
            if (!(centreState.isAir() || centreState.is(Blocks.LIGHT))) {
                break;
            }
            // The radius grows by 0.075 per block from 0.5: it is 2.0 at distance 20 and reaches
            // the 5.0 cap at 60.
            double spread = Math.min(5.0, 0.5 + distance * 0.075);
            // Centre, four points at the full radius along right and up, and four diagonals at 0.7
            // of it, lying about on the same circle since 0.7 × √2 ≈ 0.99.
            Vec3[] points = {
                    centre,
                    centre.add(right.scale(spread)),
                    centre.add(right.scale(-spread)),
                    centre.add(up.scale(spread)),
                    centre.add(up.scale(-spread)),
                    centre.add(right.scale(spread * 0.7)).add(up.scale(spread * 0.7)),
                    centre.add(right.scale(-spread * 0.7)).add(up.scale(spread * 0.7)),
                    centre.add(right.scale(spread * 0.7)).add(up.scale(-spread * 0.7)),
                    centre.add(right.scale(-spread * 0.7)).add(up.scale(-spread * 0.7))
            };
            for (Vec3 point : points) {
                BlockPos pointPos = BlockPos.containing(point);
                if (!server.hasChunkAt(pointPos)) {
                    continue;
                }
                placeLight(server, pointPos);
                // On every fourth sample, each point also drops a light to the ground below so the
                // floor under the beam is lit.
                if (beamStep % 4 == 0) {
                    placeSurfaceLight(server, pointPos, 32);
                }
            }
        }
    }

    /**
     * Walks down from start for at most depth cells while above the world's bottom, placing one
     * light in the first air or light cell that rests on a full solid block, and stops at any
     * other block. Starting in air three cells above grass, it places the light directly on the
     * grass.
     */
    private void placeSurfaceLight(ServerLevel server, BlockPos start, int depth) {
        BlockPos.MutableBlockPos cursor = start.mutable();
        for (int i = 0; i < depth && cursor.getY() > server.getMinBuildHeight(); i++) {
            if (!server.hasChunkAt(cursor)) {
                return;
            }
            BlockState here = server.getBlockState(cursor);
            BlockState below = server.getBlockState(cursor.below());
            if ((here.isAir() || here.is(Blocks.LIGHT)) && below.isSolidRender(server, cursor.below())) {
                placeLight(server, cursor.immutable());
                return;
            }
            if (!here.isAir() && !here.is(Blocks.LIGHT)) {
                return;
            }
            cursor.move(Direction.DOWN);
        }
    }

    private void placeLight(ServerLevel server, BlockPos pos) {
        // Only air is replaced, with a level-15 light; an existing light block is added to the set
        // as well, so the next clear removes it too.
        if (server.getBlockState(pos).isAir()) {
            server.setBlock(pos, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15), Block.UPDATE_ALL);
            lightBlocks.add(pos.immutable());
        } else if (server.getBlockState(pos).is(Blocks.LIGHT)) {
            lightBlocks.add(pos.immutable());
        }
    }

    public void clearDirectionalLight(ServerLevel server) {
        for (BlockPos pos : lightBlocks) {
            // Recorded positions that no longer hold a light block are left as they are.
            if (server.getBlockState(pos).is(Blocks.LIGHT)) {
                server.removeBlock(pos, false);
            }
        }
        lightBlocks.clear();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("TurnDegrees", turnDegrees);
        tag.putInt("TiltDegrees", tiltDegrees);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        turnDegrees = tag.getInt("TurnDegrees");
        tiltDegrees = tag.getInt("TiltDegrees");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        return saveWithoutMetadata(provider);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The packet's tag is loaded straight into the angles, so the client copy takes the new aim.
     */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider provider) {
        if (pkt.getTag() != null) {
            loadAdditional(pkt.getTag(), provider);
        }
    }
}
