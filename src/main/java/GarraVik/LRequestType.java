/*
 * Lists the request kinds an LRequestItem can carry, plus NULL.
 */
package GarraVik;

public enum LRequestType {
    subscription_check,
    getVehicleUnitReadData,
    checkingversion,
    downloadversion,
    NULL
}
