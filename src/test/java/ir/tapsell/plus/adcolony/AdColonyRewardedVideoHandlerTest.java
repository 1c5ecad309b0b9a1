package ir.tapsell.plus.adcolony;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.tapsell.plus.adnetwork.AdColonyCallback;

@RunWith(RobolectricTestRunner.class)
public class AdColonyRewardedVideoHandlerTest {

    @Test
    public void showWithoutALoadedAdReportsAnErrorInsteadOfThrowing() {
        final List<String> errors = new ArrayList<>();
        AdColonyRewardedVideoHandler handler = new AdColonyRewardedVideoHandler(new AdColonyCallback() {
            @Override
            public void onClosed(String zone) {
            }

            @Override
            public void onOpened(String zone) {
            }

            @Override
            public void onRewarded(String zone) {
            }

            @Override
            public void onError(String zone, String error) {
                errors.add(zone + ": " + error);
            }
        });

        // A null wrapper is reported with zone null, printed as "null". Neither call may throw.
        handler.show(null);
        // A wrapper holding no ad gives the same error under its own zone.
        handler.show(new AdColonyAdWrapper(null, "zone-1"));

        assertEquals(Arrays.asList("null: The ad wasn't loaded yet.", "zone-1: The ad wasn't loaded yet."), errors);
    }
}
