/*
 * Script trigger modes; the editor shows a tick interval for every mode except PULSE.
 */
package com.fenrorio.controlblocks.script;

public enum ExecutionMode {
    PULSE,
    REPEAT,
    REDSTONE
}
