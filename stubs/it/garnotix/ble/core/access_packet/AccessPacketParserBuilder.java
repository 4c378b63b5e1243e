/*
 * STAND-IN for the maker's BLE library (it.garnotix.ble.core), which is not published: reads an
 * access packet written as a hexadecimal string.
 */
package it.garnotix.ble.core.access_packet;

public class AccessPacketParserBuilder {

    private final String hexadecimalPacket;

    public AccessPacketParserBuilder(String hexadecimalPacket) {
        this.hexadecimalPacket = hexadecimalPacket;
    }

    /**
     * Null when the packet is missing, empty, of odd length or not hexadecimal.
     */
    public AccessPacketParser build() {
        if (hexadecimalPacket == null || hexadecimalPacket.isEmpty() || hexadecimalPacket.length() % 2 != 0)
            return null;

        byte[] packet = new byte[hexadecimalPacket.length() / 2];
        for (int i = 0; i < packet.length; i++) {
            int high = Character.digit(hexadecimalPacket.charAt(2 * i), 16);
            int low = Character.digit(hexadecimalPacket.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
                return null;
            packet[i] = (byte) (high * 16 + low);
        }
        return new AccessPacketParser(packet);
    }
}
