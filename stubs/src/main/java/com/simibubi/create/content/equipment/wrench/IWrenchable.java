// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create.content.equipment.wrench;

/** A block that the wrench may turn or pick up. */
public interface IWrenchable {
}
