// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector3d;

/** The ropes that the server has sent to a client level. */
public class ClientLevelRopeManager {
    private static final Map<ClientLevel, ClientLevelRopeManager> MANAGERS = new WeakHashMap<>();
    private final Map<UUID, ClientRopeStrand> strands = new LinkedHashMap<>();

    public static synchronized ClientLevelRopeManager getOrCreate(ClientLevel level) {
        return MANAGERS.computeIfAbsent(level, l -> new ClientLevelRopeManager());
    }

    public Collection<ClientRopeStrand> getAllStrands() {
        return Collections.unmodifiableCollection(strands.values());
    }

    public ClientRopeStrand getStrand(UUID id) {
        return strands.get(id);
    }

    public void receive(UUID id, List<Vector3d> points) {
        strands.computeIfAbsent(id, ClientRopeStrand::new).setPoints(points.stream().map(p -> new ClientRopePoint(new Vector3d(p))).toList());
    }

    public void remove(UUID id) {
        strands.remove(id);
    }
}
