package ir.talriza.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * A rich ad view shown inside a parent layout.
 */
public class Rich extends AdBaseView {

    /**
     * Key for rich parameters.
     */
    static final String KEY_RICH_PARAMS = "qw3";

    /**
     * Key for rich ad type.
     */
    private static final String KEY_RICH_TYPE = "qw4";

    /**
     * Rich type: video
     */
    private static final String RICH_TYPE_VIDEO = "qe1";


    /**
     * Rich parameters JSON string
     */
    private String mInitParams;
    /**
     * Rich initiator ad type
     */
    private String mInitiatorAdType;

    /**
     * Initiator's parent activity
     */
    private Activity mParentActivity;

    /**
     * Initiator's parent layout
     */
    private RelativeLayout mParentLayout;


    /**
     * Construct the Rich object.
     */
    public Rich(Context context) {
        super(context);
        // initialize casts the context to Activity, so every constructor needs an Activity
        // context.
        this.initialize(context);
    }

    /**
     * Configure parent layout for displaying advertisements;
     */
    private void configureLayout() {
        // Uses mParentLayout, which startJob sets right before calling this.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);
        setVisibility(VISIBLE);
        // A view can have only one parent, so a second call on the same Rich makes Android throw.
        mParentLayout.addView(this);
    }

    /**
     * Initialize the ad view.
     */
    private void initialize(final Context context) {

        // Support key commands.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Keep the parent activity.
        mParentActivity = (Activity) context;

        // Consume move events only.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_MOVE consumes drags. Taps and other actions fall
                // through to default handling.
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_MOVE) result = true;
                return result;
            }
        });
    }

    /**
     * Presents rich advertisement by launching an AdadActivity.
     */
    static void startupAdvertisement(String inJson) {
        final Activity parentActivity = RichHost.getActivity();
        final Intent intent = new Intent(parentActivity, AdadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("df34", "sq5");
        intent.putExtra(KEY_RICH_PARAMS, inJson);
        // start activity
        try {
            // If AdadActivity is missing from the manifest, startActivity throws
            // ActivityNotFoundException, and the user is told about the manifest instead.
            parentActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdadActivity.tellUserAboutManifest();
        }
    }


    /**
     * Called when the client has finished loading.
     */
    @Override
    synchronized void clientStatedReady() {
        // Runs the base readiness step first, then starts the rich entity with the parameters
        // stored by startJob.
        super.clientStatedReady();
        // once ready, start the rich entity!
        RichHost.startRich(mInitParams, this);
    }

    /**
     * Get the initiator's ad type.
     */
    String getInitiatorAdType() {
        return mInitiatorAdType;
    }

    /**
     * Get initiator's parent activity
     */
    Activity getParentActivity() {
        return mParentActivity;
    }

    /**
     * Get initiator's parent layout
     */
    RelativeLayout getParentLayout() {
        return mParentLayout;
    }

    /**
     * Get the role for the ad view.
     */
    @Override
    String getRole() {
        return "rich";
    }

    void showRichAd() {
        // Posted to mHandler instead of called directly, so presentAd runs on the handler's thread
        // after this call returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                presentAd();
            }
        });
    }

    /**
     * Starts a job. So the rich entity can be created.
     */
    void startJob(RelativeLayout parentLayout, String inJson) {
        // The raw JSON is kept for clientStatedReady, which passes it to RichHost.startRich.
        mInitParams = inJson;
        Map<String, Object> map = JsonUtils.parseMap(inJson);
        // The type key must be present; a missing key makes toString throw NullPointerException.
        mInitiatorAdType = map.get(KEY_RICH_TYPE).toString();
        mParentLayout = parentLayout;
        // The view is attached before rendering, so the renderer finds it in its parent.
        configureLayout();
        // Only the video type is rendered; other types are logged and the attached view stays
        // empty.
        if (mInitiatorAdType.equals(RICH_TYPE_VIDEO)) {
            RichAdRenderer.render(this, map);
        } else {
            ClientLogger.log("Unknown initiator type: " + mInitiatorAdType);
        }
    }

    public Rich(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context);
    }

    public Rich(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize(context);
    }
}
