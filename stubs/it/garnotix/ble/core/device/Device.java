/*
 * STAND-IN for the maker's BLE library (it.garnotix.ble.core), which is not published, and for
 * the vending machine behind it. The machine answers nothing by itself: it keeps what the phone
 * sent to it, for a run to read, and passes on to the phone any packet that a run makes it send.
 */
package it.garnotix.ble.core.device;

import it.garnotix.ble.core.advertisement.AdvertisementParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable {

    /**
     * Receives every MDB status packet, as a hexadecimal string, that the machine sends.
     */
    public interface PacketListener {
        void onPacketReceived(String hexadecimalPacket);
    }

    private final AdvertisementParser advertisementParser;
    private final int availablePromotionType;
    private final String readableName;
    private final String pairedAccessPacket;
    private final List<String> receivedCommands = new ArrayList<>();
    private boolean connected = true;
    private transient PacketListener packetListener;

    public Device(int machineType, int availablePromotionType, String readableName, String pairedAccessPacket) {
        this.advertisementParser = new AdvertisementParser(machineType);
        this.availablePromotionType = availablePromotionType;
        this.readableName = readableName;
        this.pairedAccessPacket = pairedAccessPacket;
    }

    public AdvertisementParser getAdvertisementParser() {
        return advertisementParser;
    }

    public int getAvailablePromotionType() {
        return availablePromotionType;
    }

    public String getReadableName() {
        return readableName;
    }

    public String getPairedAccessPacket() {
        return pairedAccessPacket;
    }

    public void sendSelection(int selection, int sugar) {
        receivedCommands.add("selection=" + selection + " sugar=" + sugar);
    }

    public void sendSelectionAndPreselection(Integer preselection, int selection) {
        receivedCommands.add("preselection=" + preselection + " selection=" + selection);
    }

    public void disconnect() {
        connected = false;
    }

    public void setPacketListener(PacketListener packetListener) {
        this.packetListener = packetListener;
    }

    /**
     * Makes the machine send a packet to the phone.
     */
    public void sendPacket(String hexadecimalPacket) {
        if (connected && packetListener != null)
            packetListener.onPacketReceived(hexadecimalPacket);
    }

    /**
     * What the phone sent, in order, such as "selection=3 sugar=4".
     */
    public List<String> getReceivedCommands() {
        return receivedCommands;
    }

    public boolean isConnected() {
        return connected;
    }
}
