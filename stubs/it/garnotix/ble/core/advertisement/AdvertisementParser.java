/*
 * STAND-IN for the maker's BLE library (it.garnotix.ble.core), which is not published: what a
 * vending machine advertises over Bluetooth LE, here only its machine type.
 */
package it.garnotix.ble.core.advertisement;

import java.io.Serializable;

public class AdvertisementParser implements Serializable {

    private final int machineType;

    public AdvertisementParser(int machineType) {
        this.machineType = machineType;
    }

    public int getMachineType() {
        return machineType;
    }
}
