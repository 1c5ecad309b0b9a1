/*
 * Shows the stored download records as a vertical list under a custom action bar whose colors come
 * from AppConfig. onCreate locks the screen to portrait, tints the status bar, and asks for any
 * missing storage permissions. It then builds the action bar and RecyclerView before filling the
 * list from DownloadDao through DownloadAdapter. If a request with code 124 comes back with both
 * storage permissions denied, a dialog offers the app settings screen. Returning from that screen
 * with code 10 asks for the permissions again.
 */
package com.valreria.download;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.valreria.download.adapter.DownloadAdapter;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Act_ListDown extends AppCompatActivity {
    Context context;
    RecyclerView recyclerView;
    DownloadAdapter adapter;
    /**
     * Starts empty and is replaced by the list returned from DownloadDao in setupAdapter.
     */
    List<DownloadItem> items = new ArrayList<>();
    AppConfig appSettings;
    /**
     * Both typefaces are set in initViews before setupActionBar reads them, so that order must
     * hold.
     */
    Typeface iconTypeface;
    Typeface titleTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The framework requires window features to be requested before setContentView, so this
        // call must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = getBaseContext();
        appSettings = new AppConfig(context);

        setContentView(R.layout.act_listdown);
        //تغییر رنگ نوار اطلاعات
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSettings.getActionBarBgColor()));
        }

        // The request is asynchronous, so the list below loads without waiting for the user's
        // answer.
        requestStoragePermissions();

        initViews();
        setupAdapter();
        initLater();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // Both entries start as granted, so a permission that was already held, and so not
                // part of this request, still counts as granted. For example, if only WRITE was
                // requested and denied, READ stays granted, the condition is false and no dialog
                // appears.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // If the request is interrupted, Android returns empty arrays, the loop does
                // nothing and both entries stay granted.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // With &&, the dialog opens only when both permissions are denied.
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        showStorageAccessDialog();
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Below API 23 this always returns true. Otherwise it adds a missing permission to the list
     * and returns false only when the permission is missing and no rationale should be shown.
     */
    private boolean addPermissionIfMissing(List<String> permissionList, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    void initViews() {
        titleTypeface = appSettings.getFontTypeface();
        // The back and video strings are drawn as glyphs of this icon font, so they need it as
        // their typeface.
        iconTypeface = Typeface.createFromAsset(getAssets(),
                "font/material2.ttf");

        setupActionBar();
        recyclerView = (RecyclerView) findViewById(R.id.list_rcv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The layout manager must be set before setupAdapter attaches the adapter, or the list
        // draws nothing.
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Replaces the default action bar content with the inflated actionbar_main view. It fills the
     * right slot with a back control and the left slot with the list title and icon, using the
     * AppConfig text and background colors.
     */
    private void setupActionBar() {
        // ---------------------------------
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false); // remove back btn
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false); // remove title
        View view = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(view);
        // Expand the Toolbar / Actionbar to show the entire custom view
        ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);

        TextView txt_acbar = (TextView) view.findViewById(R.id.textView_title_actionbar);
        txt_acbar.setText("عضویت");
        txt_acbar.setTypeface(titleTypeface);
        txt_acbar.setTextSize(15);
        // The centered title gets text and a typeface but is then hidden, so only the two side
        // slots show.
        txt_acbar.setVisibility(View.GONE);
        //---------------------------------------------------------------
        //
        TextView txtTitleBack = (TextView) view.findViewById(R.id.textView_menu_right_title);
        TextView txtIconBack = (TextView) view.findViewById(R.id.textview_menu_right_icon);


        txtTitleBack.setText(getResources().getString(R.string.back));
        txtTitleBack.setTypeface(titleTypeface);
        txtTitleBack.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));

        txtIconBack.setText(getResources().getString(R.string.material2_back));
        txtIconBack.setTypeface(iconTypeface);
        txtIconBack.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));

        LinearLayout llbackMenu = (LinearLayout) view.findViewById(R.id.linearLayout_right_icon);
        // The whole right-hand container is clickable, not just the icon, and it closes the screen
        // the same way as the system back key.
        llbackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //---------------------------------------------------------------
        TextView txtTitleMain = (TextView) view.findViewById(R.id.textView_menu_left_title);
        TextView txtIconMain = (TextView) view.findViewById(R.id.textview_menu_left_icon);


        txtTitleMain.setText(getResources().getString(R.string.str_listdown_title));
        txtTitleMain.setTypeface(titleTypeface);
        txtTitleMain.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));

        txtIconMain.setText(getResources().getString(R.string.material2_vedio));
        txtIconMain.setTypeface(iconTypeface);
        txtIconMain.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));

        view.setBackgroundColor(Color.parseColor(appSettings.getActionBarBgColor()));
        // The inflated view and the action bar get the same color so no default background shows
        // around the custom view.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appSettings.getActionBarBgColor())));


    }

    /**
     * Opens the DAO, reads the records, closes it, then builds the adapter with the cell layout
     * and the returned list.
     */
    private void setupAdapter() {
        DownloadDao dao = new DownloadDao(getBaseContext());
        dao.open();
        items = dao.queryDownloads("");

        // The records are already in the returned list, so the DAO can be closed before the
        // adapter is built.
        dao.close();
        adapter = new DownloadAdapter(this, R.layout.cell_adp_lstdown2, items);
        recyclerView.setAdapter(adapter);
    }

    private void initLater() {

    }

    /**
     * Collects only the permissions not held and asks for them together under code 124. If both
     * are held, nothing is requested. If READ is held but WRITE is not, a one-element array is
     * sent.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsNeeded = new ArrayList<String>();
            List<String> prmissions_need = new ArrayList<String>();
            if (!addPermissionIfMissing(prmissions_need, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("READ_EXTERNAL_STORAGE");

            if (!addPermissionIfMissing(prmissions_need, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");

            if (prmissions_need.size() > 0) {
                String[] arrstr_perut = new String[prmissions_need.size()];
                arrstr_perut = prmissions_need.toArray(arrstr_perut);
                // The answer arrives in onRequestPermissionsResult under case 124.
                requestPermissions(arrstr_perut, 124);
            }
        }
    }

    private void showStorageAccessDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose exit
        // or settings.
        alertDialog.setCancelable(false);

        TextView textView = new TextView(Act_ListDown.this);
        textView.setText(getResources().getString(R.string.alert_access_sdcart_subject));
        textView.setPadding(0, 5, 30, 0);
        textView.setTextSize(20);
        textView.setTypeface(null, Typeface.BOLD);
        // Right gravity and right padding align the title to the right edge.
        textView.setGravity(Gravity.RIGHT);
        alertDialog.setCustomTitle(textView);

        alertDialog.setMessage(getResources().getString(R.string.alert_access_sdcart_msg));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The exit button leaves this screen rather than only closing the dialog.
                onBackPressed();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.goToInfoApp), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Opens this app's details page in system settings, where the user can grant
                // storage access by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                // Code 10 makes onActivityResult request the permissions again on return.
                startActivityForResult(intent, 10);
            }
        });
        alertDialog.show();

    }

    @Override
    public void onBackPressed() {
        // Only delegates, so the back control and the dialog's exit button both finish the
        // activity normally.
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // If the user granted access in settings, nothing is requested. If access is still
                // missing, the request runs again, and denial can reopen the dialog.
                requestStoragePermissions();
                break;

        }
    }
}
