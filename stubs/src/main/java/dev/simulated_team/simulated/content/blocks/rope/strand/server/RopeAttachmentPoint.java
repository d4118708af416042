// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

/** Which end of a rope an attachment holds. */
public enum RopeAttachmentPoint {
    START, END
}
