// Stand-in for Butchery (a mod not served here, in its current form "butchery" and its older form "butcher"):
// a block that keeps a fluid-holding block entity.
package standin.butchery;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TankBlock extends Block implements EntityBlock {
    private final Supplier<? extends BlockEntityType<?>> type;

    public TankBlock(Properties properties, Supplier<? extends BlockEntityType<?>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }
}
