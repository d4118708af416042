// Stand-in for Create 6 (not served here): only the members this mod calls, and the transmitter's update.
package com.simibubi.create.content.redstone.link;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * The redstone link network: members are grouped per level by their pair of frequencies, and each
 * listener of a group receives the strongest signal its transmitters send (within 256 blocks).
 */
public class RedstoneLinkNetworkHandler {
    /**
     * Fixed at 256 blocks in this stub; Create reads the link range from its server config.
     */
    private static final double RANGE = 256;
    private final Map<LevelAccessor, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> networks = new HashMap<>();

    public void addToNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        networkOf(level, actor).add(actor);
        updateNetworkOf(level, actor);
    }

    public void removeFromNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = networkOf(level, actor);
        network.remove(actor);
        if (!network.isEmpty()) updateNetworkOf(level, network.iterator().next());
    }

    /** Hands the strongest transmitted signal in range to every listener of the actor's network; a transmitter calls this when its signal changes. */
    public void updateNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = networkOf(level, actor);
        network.removeIf(member -> !member.isAlive());
        List<IRedstoneLinkable> members = new ArrayList<>(network);
        for (IRedstoneLinkable listener : members) {
            if (!listener.isListening()) continue;
            int power = 0;
            for (IRedstoneLinkable other : members) {
                if (other == listener || other.isListening()) continue;
                if (Math.sqrt(other.getLocation().distSqr(listener.getLocation())) > RANGE) continue;
                power = Math.max(power, other.getTransmittedStrength());
            }
            listener.setReceivedStrength(power);
        }
    }

    private Set<IRedstoneLinkable> networkOf(LevelAccessor level, IRedstoneLinkable actor) {
        return networks.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(actor.getNetworkKey(), k -> new LinkedHashSet<>());
    }

    /** One frequency: the item (empty for none) set in a link's slot. */
    public static final class Frequency {
        public static final Frequency EMPTY = new Frequency(null);
        private final ResourceLocation item;

        private Frequency(ResourceLocation item) {
            this.item = item;
        }

        public static Frequency of(ItemStack stack) {
            return stack.isEmpty() ? EMPTY : new Frequency(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Frequency frequency && Objects.equals(item, frequency.item);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(item);
        }
    }
}
