package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The device's and the SMS channels' details for SmsShop: the channels from the MIDlet's
 * properties (SMS-Channel1-Address, SMS-Channel1-Code, … SMS-Carrier, SMS-Body, SMS-Address),
 * the device from its system properties. A detail that is absent reads as empty.
 */
public final class DeviceInfo {
    private final MIDlet midlet;
    private int carrier;

    public DeviceInfo(Object config) {
        midlet = (MIDlet) config;
    }

    private String app(String key) {
        String value = midlet.getAppProperty(key);
        return value == null ? "" : value;
    }

    private static String system(String key) {
        String value = System.getProperty(key);
        return value == null ? "" : value;
    }

    // 1 when the carrier hands out the message body and address itself (getSmsInfo).
    public int carrierType() {
        return carrier;
    }

    // The body and address for an item of the given level on the given service.
    public String[] getSmsInfo(int level, int service) {
        return new String[]{app("SMS-Body") + " " + service + " " + level, app("SMS-Address")};
    }

    // The address and code of channel 1 or 2.
    public String[] getChannelInfo(int ch) {
        return new String[]{app("SMS-Channel" + ch + "-Address"), app("SMS-Channel" + ch + "-Code")};
    }

    public String getDeviceId() {
        return system("microedition.platform");
    }

    public String getSubscriberId() {
        return system("com.nokia.mid.imsi");
    }

    public String getImei() {
        return system("com.nokia.mid.imei");
    }

    public String getNetworkCode() {
        return system("com.nokia.mid.networkid");
    }

    public String getCountryCode() {
        return system("com.nokia.mid.countrycode");
    }

    // Reads the carrier type, once the channels are known.
    public void prepare() {
        try {
            carrier = Integer.parseInt(app("SMS-Carrier").trim());
        } catch (NumberFormatException e) {
            carrier = 0;
        }
    }
}
