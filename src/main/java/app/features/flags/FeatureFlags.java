package app.features.flags;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's feature switches, read once from features.properties shipped beside this class
 * (name=true|false). A switch the file doesn't name is off.
 */
public class FeatureFlags {

    static Properties flags;

    /**
     * Synchronized so that concurrent first calls load the file only once. A failed read is not
     * retried.
     */
    public static synchronized boolean isEnabled(String name) {
        if (flags == null) {
            flags = new Properties();
            InputStream in = FeatureFlags.class.getResourceAsStream("features.properties");
            try {
                flags.load(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Any value but "true" reads as off. Case is ignored and spaces are trimmed.
        return Boolean.parseBoolean(flags.getProperty(name, "false").trim());
    }
}
