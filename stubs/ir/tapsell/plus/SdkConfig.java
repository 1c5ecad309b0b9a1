// Stand-in for the Tapsell Plus SDK's configuration (not served by any registry): the values the
// AdColony adapter reads. The host fills them in before it requests ads.
package ir.tapsell.plus;

public class SdkConfig {
    private static SdkConfig instance;

    public boolean gdprRequired;
    public AppConfig appConfig = new AppConfig();

    public static synchronized SdkConfig getInstance() {
        if (instance == null)
            instance = new SdkConfig();
        return instance;
    }

    /**
     * Ad network app ids of the host app.
     */
    public static class AppConfig {
        public String adColonyId;
    }
}
