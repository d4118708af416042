// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Create's contraption entity, registered as the game loads Create. */
public final class AllEntityTypes {
    /**
     * Create's own AbstractContraptionEntity is abstract, so Create registers concrete subclasses
     * instead of this one type.
     */
    public static final EntityType<AbstractContraptionEntity> CONTRAPTION = BuiltInRegistries.ENTITY_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("create", "contraption"),
            EntityType.Builder.<AbstractContraptionEntity>of(AbstractContraptionEntity::new, MobCategory.MISC).sized(1, 1).build("create:contraption"));

    private AllEntityTypes() {
    }
}
