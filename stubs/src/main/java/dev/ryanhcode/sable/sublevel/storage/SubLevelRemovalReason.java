// Stand-in for Sable (a physics mod this mod builds on, not served here): only the members this mod calls.
package dev.ryanhcode.sable.sublevel.storage;

/** Why a sub-level leaves its container. */
public enum SubLevelRemovalReason {
    REMOVED
}
