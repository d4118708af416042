// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientLevelRopeManager;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

/** The ropes of one server level, by id; each change is sent to the client's copy of the level. */
public class ServerLevelRopeManager {
    private static final Map<ServerLevel, ServerLevelRopeManager> MANAGERS = new WeakHashMap<>();
    private final Map<UUID, ServerRopeStrand> strands = new LinkedHashMap<>();

    public static synchronized ServerLevelRopeManager getOrCreate(ServerLevel level) {
        return MANAGERS.computeIfAbsent(level, l -> new ServerLevelRopeManager());
    }

    public ServerRopeStrand getStrand(UUID id) {
        return strands.get(id);
    }

    public Collection<ServerRopeStrand> getAllStrands() {
        return Collections.unmodifiableCollection(strands.values());
    }

    /** A new rope laid straight from one world point to another, with a point every block at most. */
    public ServerRopeStrand createStrand(Vector3d from, Vector3d to) {
        int segments = Math.max(1, (int) Math.ceil(from.distance(to)));
        List<Vector3d> points = new ArrayList<>();
        for (int i = 0; i <= segments; i++) points.add(new Vector3d(from).lerp(to, i / (double) segments));
        ServerRopeStrand strand = new ServerRopeStrand(this, points);
        strands.put(strand.getUUID(), strand);
        return strand;
    }

    public void removeStrand(ServerRopeStrand strand) {
        if (strands.remove(strand.getUUID()) == null) return;
        ClientLevelRopeManager client = client();
        if (client != null) client.remove(strand.getUUID());
    }

    void sync(ServerRopeStrand strand) {
        ClientLevelRopeManager client = client();
        if (client != null && strands.containsKey(strand.getUUID())) client.receive(strand.getUUID(), strand.getPoints());
    }

    /** The client's rope manager: the one client of the stand-in host plays the network's other end. */
    private static ClientLevelRopeManager client() {
        return Minecraft.getInstance().level == null ? null : ClientLevelRopeManager.getOrCreate(Minecraft.getInstance().level);
    }
}
