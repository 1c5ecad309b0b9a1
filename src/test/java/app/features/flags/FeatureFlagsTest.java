package app.features.flags;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FeatureFlagsTest {

    @Test
    public void readsTheShippedSwitches() {
        // Each name is the assertion message, so a failure names the switch that was off.
        for (String name : new String[]{"F-register", "F-ads-revenue", "F-wp-vip-account",
                "F-wp-custome-field", "F-sms-verification"}) {
            assertTrue(name, FeatureFlags.isEnabled(name));
        }
        assertFalse(FeatureFlags.isEnabled("F-unknown"));
    }
}
