// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.blocks.connector;

/** The size of a wire connector, which sets how it is drawn. */
public enum ConnectorType {
    Small
}
