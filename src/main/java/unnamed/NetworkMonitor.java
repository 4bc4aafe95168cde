package unnamed;

/**
 * What the phone tells of its network. The IMSI comes from the system property that phones which
 * share it set; elsewhere it is "".
 */
public final class NetworkMonitor {
    private static NetworkMonitor instance;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public final String getImsi() {
        String imsi = System.getProperty("com.nokia.mid.imsi");
        return imsi == null ? "" : imsi;
    }
}
