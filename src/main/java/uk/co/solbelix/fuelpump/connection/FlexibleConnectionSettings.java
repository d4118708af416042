package uk.co.solbelix.fuelpump.connection;

/**
 * How a flexible connection is simulated and drawn: its node count limits and spacing, the Verlet
 * step's gravity, damping and ground friction, how many constraint passes and collision steps run,
 * and the radii of the hose, its ribs and its collision probe.
 */
public record FlexibleConnectionSettings(
        int minimumNodes,
        int maximumNodes,
        int constraintPasses,
        int ribInterval,
        double nodeSpacing,
        double gravity,
        double damping,
        double surfaceFriction,
        double collisionStep,
        double ribRadius,
        double renderRadius,
        float collisionRadius
) {
}
