/*
 * Constraint flags that a ConfigValue can carry in its flags set.
 */
package scheduler;

public enum JobConstraint {
    NETWORK_UNMETERED,
    DEVICE_IDLE,
    DEVICE_CHARGING,
}
