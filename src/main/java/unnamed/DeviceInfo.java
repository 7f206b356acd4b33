package unnamed;

/**
 * The device's and the SMS channels' details for SmsShop.
 */
public final class DeviceInfo {
    public DeviceInfo(Object config) {
    }

    public int carrierType() {
        return 0;
    }

    public String[] getSmsInfo(int level, int service) {
        return new String[]{"", ""};
    }

    public String[] getChannelInfo(int ch) {
        return new String[]{"", ""};
    }

    public String getDeviceId() {
        return "";
    }

    public String getSubscriberId() {
        return "";
    }

    public String getImei() {
        return "";
    }

    public String getNetworkCode() {
        return "";
    }

    public String getCountryCode() {
        return "";
    }

    public void prepare() {
    }
}
