// Stand-in for the Adad ad SDK's full-screen ad activity (not served by any registry): shows the
// rich ad whose parameters it is started with.
package ir.talriza.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class AdadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);
        new Rich(this).startJob(layout, getIntent().getStringExtra(Rich.KEY_RICH_PARAMS));
    }

    static void tellUserAboutManifest() {
        ClientLogger.log("Declare ir.talriza.client.AdadActivity in AndroidManifest.xml to show rich ads");
    }
}
