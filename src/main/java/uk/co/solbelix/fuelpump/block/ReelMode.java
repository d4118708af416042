/*
 * Three drive states for the hose. next() cycles PAY_OUT, RETRACT, STOP and then back to PAY_OUT.
 */
package uk.co.solbelix.fuelpump.block;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.NotNull;

/** Direction the hose is being driven by the reel motor. */
public enum ReelMode implements StringRepresentable {
    PAY_OUT("pay_out"),
    STOP("stop"),
    RETRACT("retract");

    /**
     * Lowercase text that getSerializedName returns as the state property value.
     */
    private final String name;
    ReelMode(String name) { this.name = name; }

    @Override public @NotNull String getSerializedName() { return name; }

    public ReelMode next() {
        return switch (this) {
            case PAY_OUT -> RETRACT;
            case STOP -> PAY_OUT;
            case RETRACT -> STOP;
        };
    }
}
