package ir.talriza.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plugin.host.PluginEventSink;
import plugin.host.event.PluginEventType;

@RunWith(RobolectricTestRunner.class)
public class AdadB4APluginTest {

    @Before
    public void forgetAdadInitialization() throws Exception {
        // Clears the static SdkCore instance so Adad starts uninitialized in every test; the
        // expected video failure depends on the request running before initialize.
        Field instance = SdkCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void listenerCallbacksSendTheirEventTypeAndReturn() {
        final List<String> events = new ArrayList<>();
        PluginEventSink sink = new PluginEventSink() {
            @Override
            public void send(PluginEventType type, String event) {
                events.add(type + ":" + event);
            }
        };
        AdadB4APlugin plugin = new AdadB4APlugin();

        // Before initialization the video request fails; after it the interstitial loads.
        plugin.prepareVideo(sink);
        // Runs the queued main-looper work, so the video failure is recorded before Adad is
        // initialized.
        shadowOf(Looper.getMainLooper()).idle();
        Adad.initialize(RuntimeEnvironment.getApplication());
        plugin.prepareInterstitial(sink);
        shadowOf(Looper.getMainLooper()).idle();

        // The sink records "type:event"; both events come with type DEFAULT, in call order.
        assertEquals(Arrays.asList("DEFAULT:video_failed", "DEFAULT:interstitial_loaded"), events);
    }
}
