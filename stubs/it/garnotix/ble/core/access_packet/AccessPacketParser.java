/*
 * STAND-IN for the maker's BLE library (it.garnotix.ble.core), which is not published: the access
 * packet that pairs the phone with a machine, held as its bytes.
 */
package it.garnotix.ble.core.access_packet;

public class AccessPacketParser {

    private final byte[] packet;

    AccessPacketParser(byte[] packet) {
        this.packet = packet;
    }
}
