// Stand-in for the old support library's FragmentActivity (com.android.support, not on Maven Central):
// ACRA 4.11.1's crash-report dialog extends it, and reading ACRA's @ReportsCrashes defaults loads that
// dialog class. The plain platform Activity is all the dialog uses of it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
