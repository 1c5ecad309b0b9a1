package com.valreria.register;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;

import java.util.List;
import java.util.Locale;

/**
 * Picks the location of a form's map field. Started for result with the extras "lat", "lng" (the
 * point to start at, 0,0 when the field has none) and "name_meta" (the field's name); the confirm
 * button answers result code 2 with "name_meta", "name_street" (the point's address),
 * "lat" and "lng".
 */
public class Act_Map extends AppCompatActivity {

    PointPickerView mapView;
    TextView addressText;
    Button confirmButton;
    String nameMeta;
    AppConfig appSettings;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so the activity isn't recreated on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_map);

        appSettings = new AppConfig(this);
        typeface = appSettings.getFontTypeface();

        // A missing extras bundle throws on the next line. A missing lat or lng reads as 0.0.
        Bundle extras = getIntent().getExtras();
        nameMeta = extras.getString("name_meta");
        double lat = extras.getDouble("lat");
        double lng = extras.getDouble("lng");

        addressText = (TextView) findViewById(R.id.act_map_txt_address);
        addressText.setTypeface(typeface);

        // Google's map can't be drawn here; PointPickerView stands in for it inside the map's
        // frame, and the point it holds is what gets confirmed.
        mapView = new PointPickerView(this);
        // Out-of-range values are clamped, e.g. lat 95 starts at 90.
        mapView.setPoint(lat, lng);
        mapView.setListener(new PointPickerView.PointListener() {
            @Override
            public void onPointChanged(double lat, double lng) {
                showPoint(lat, lng);
            }
        });
        ((FrameLayout) findViewById(R.id.act_map_frame)).addView(mapView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Shown once by hand because setPoint never calls the listener.
        showPoint(lat, lng);

        confirmButton = (Button) findViewById(R.id.act_map_btn_ok);
        confirmButton.setTypeface(typeface);
        // Colours come as text such as "#RRGGBB". Text that Color.parseColor can't read throws
        // IllegalArgumentException and ends onCreate.
        confirmButton.setBackgroundColor(Color.parseColor(appSettings.getActionBarBgColor()));
        confirmButton.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("name_meta", nameMeta);
                // The address is looked up only on confirm; the on-screen text shows coordinates
                // only.
                data.putExtra("name_street", getAddressName(Act_Map.this, mapView.getLat(), mapView.getLng()));
                data.putExtra("lat", mapView.getLat());
                data.putExtra("lng", mapView.getLng());
                // Result code 2, not RESULT_OK (-1); the caller must check for 2.
                setResult(2, data);
                finish();
            }
        });
    }

    private void showPoint(double lat, double lng) {
        // Six decimals of latitude come to about 0.1 m. Locale.US keeps the decimal point a dot
        // and the digits ASCII.
        addressText.setText(String.format(Locale.US, "%.6f , %.6f", lat, lng));
    }

    /**
     * The address of the point as the system geocoder names it (its address lines joined with
     * ", "); the coordinates as "lat , lng" when the geocoder is missing, fails or knows no address
     * there.
     */
    public static String getAddressName(Context context, Double lat, Double lng) {
        // The fallback, e.g. "35.7 , 51.4". A null coordinate shows as "null".
        String coordinates = String.format(Locale.US, "%s , %s", String.valueOf(lat), String.valueOf(lng));
        if (!Geocoder.isPresent())
            return coordinates;
        try {
            // Asks for one result, named in Persian. The call blocks and may throw IOException
            // when the service can't be reached; the catch returns the coordinates.
            List<Address> addresses = new Geocoder(context, new Locale("fa")).getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.size() == 0)
                return coordinates;
            Address address = addresses.get(0);
            StringBuilder name = new StringBuilder();
            // getMaxAddressLineIndex is -1 for an address with no lines, so the loop is skipped
            // and the coordinates are returned.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (name.length() > 0)
                    name.append(", ");
                name.append(address.getAddressLine(i));
            }
            return name.length() > 0 ? name.toString() : coordinates;
        } catch (Exception e) {
            e.printStackTrace();
            return coordinates;
        }
    }

    /**
     * Stand-in for the map view: the whole world as a plain grid (longitude -180..180 left to
     * right, latitude 90..-90 top to bottom) with a marker on the chosen point; a touch moves the
     * marker there.
     */
    public static class PointPickerView extends View {
        /**
         * Always within -90..90 and -180..180, since setPoint clamps them.
         */
        private double lat, lng;
        private PointListener listener;
        private final Paint gridPaint = new Paint();
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public PointPickerView(Context context) {
            super(context);
            setBackgroundColor(Color.parseColor("#DCEBD2"));
            gridPaint.setColor(Color.parseColor("#9FB596"));
            markerPaint.setColor(Color.parseColor("#D32F2F"));
        }

        public void setListener(PointListener listener) {
            this.listener = listener;
        }

        public void setPoint(double lat, double lng) {
            this.lat = Math.max(-90, Math.min(90, lat));
            this.lng = Math.max(-180, Math.min(180, lng));
            invalidate();
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth(), height = getHeight();
            // A line every 30 degrees.
            for (int i = 1; i < 12; i++)
                canvas.drawLine(width * i / 12f, 0, width * i / 12f, height, gridPaint);
            for (int i = 1; i < 6; i++)
                canvas.drawLine(0, height * i / 6f, width, height * i / 6f, gridPaint);
            // Equirectangular mapping: on a 1080x540 view, lng 0, lat 0 lands at x 540, y 270, and
            // lng 180 lands on the right edge.
            float x = (float) ((lng + 180) / 360 * width);
            float y = (float) ((90 - lat) / 180 * height);
            // A radius of 12 dp, scaled to pixels by the screen density.
            canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, markerPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Before layout the size is 0, and dividing by it would give NaN, which clamping
            // doesn't remove.
            if (getWidth() == 0 || getHeight() == 0)
                return false;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                // The inverse of onDraw: y 0 gives lat 90 and x = width gives lng 180. A drag past
                // the edges is clamped by setPoint.
                setPoint(90 - event.getY() / getHeight() * 180, event.getX() / getWidth() * 360 - 180);
                if (listener != null)
                    listener.onPointChanged(lat, lng);
                // Consuming DOWN keeps the following MOVE and UP events coming to this view.
                return true;
            }
            // Other actions, such as CANCEL, leave the point where it is.
            return super.onTouchEvent(event);
        }

        public interface PointListener {
            void onPointChanged(double lat, double lng);
        }
    }
}
