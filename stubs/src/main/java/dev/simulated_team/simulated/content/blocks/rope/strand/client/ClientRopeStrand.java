// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import java.util.List;
import java.util.UUID;

/** The client's copy of a rope: its id and points. */
public class ClientRopeStrand {
    private final UUID uuid;
    private List<ClientRopePoint> points = List.of();

    ClientRopeStrand(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<ClientRopePoint> getPoints() {
        return points;
    }

    void setPoints(List<ClientRopePoint> points) {
        this.points = List.copyOf(points);
    }
}
