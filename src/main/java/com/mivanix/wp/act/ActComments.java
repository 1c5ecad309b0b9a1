/*
 * Lists the comments of one post, taken from the intent's "id" extra, and lets the user send a new
 * comment through a dialog. onCreate styles the window and toolbar from AppConfig colors and
 * builds the views. applyCommentStatus then creates the comments list and adapter shared by every
 * later load and picks a source: when online with comments shown, a page is fetched from the
 * server and the whole list is cached in the local database; when offline, cached comments are
 * read. The send dialog checks name, email and text before sending them as a GET request.
 */
package com.mivanix.wp.act;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mivanix.fab_pro.FabIconDrawable;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.CommentAdapter;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.NetworkUtils;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.custome.SpacingItemDecoration;
import com.mivanix.wp.data.Comment;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.data.CustomerInfo;

import java.util.ArrayList;
import java.util.List;

public class ActComments extends AppCompatActivity {
    private Context context;
    private List<Comment> comments;
    private Typeface font;
    private AppConfig settings;
    private RecyclerView commentsList;
    private CommentAdapter adapter;
    private ImageView addCommentButton;
    private ProgressBar progressBar;
    private int postId;
    /**
     * Vertical scroll accumulated in the direction that would flip toolbarVisible; reset to 0 on
     * every flip.
     */
    private int scrollOffset = 0;
    private boolean toolbarVisible = true;
    /**
     * Comments requested per server call; loadRemoteComments passes the current list size as the
     * offset.
     */
    private static int pageSize = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = ActComments.this;


        LayoutHelper layoutHelper = new LayoutHelper(context);
        // From here on, resources, AppConfig and database access use the localized context from
        // LayoutHelper rather than the activity itself.
        context = layoutHelper.getLocalizedContext();
        settings = new AppConfig(context);
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(settings.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        setContentView(R.layout.act_comment);
        font = settings.getFontTypeface();
        // The launching intent must carry extras; an absent "id" reads as 0.
        postId = getIntent().getExtras().getInt("id");
        String commentStatus = getIntent().getExtras().getString("commentStatus");
        // initViews must run first, because applyCommentStatus and setListeners use commentsList,
        // addCommentButton and progressBar, which it assigns.
        initViews();
        applyCommentStatus(commentStatus);
        setListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        // The icon is drawn as a glyph from a bundled icon font, loaded from assets each time the
        // menu is created.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        FabIconDrawable fabDrawable = new FabIconDrawable(context);
        fabDrawable.setTypeface(typeface);
        fabDrawable.setColor(Color.parseColor(settings.getActionBarTextColor()));
        fabDrawable.setSize(25.0F);
        fabDrawable.setText(getResources().getString(R.string.material_right));
        // Assumes the menu_back menu has at least one item; its icon is replaced by the tinted
        // glyph.
        menu.getItem(0).setIcon(fabDrawable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_back) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyCommentStatus(String commentStatus) {
        // This list and adapter are created once here; both load methods append to this same list
        // and notify this adapter.
        comments = new ArrayList<Comment>();
        adapter = new CommentAdapter(ActComments.this, comments, findViewById(R.id.act_comment_main_layout));
        commentsList.setAdapter(adapter);
        // A remote load needs both network and comments shown. Hidden comments only produce a
        // toast, even offline, and cached comments load only when comments are shown but there is
        // no network.
        if (NetworkUtils.isNetworkAvailable(context) && settings.isComShown()) {
            loadRemoteComments();
        } else if (!settings.isComShown()) {
            Toast.makeText(ActComments.this, getResources().getString(R.string.hiden_comment), Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            loadLocalComments();
        }
        // commentStatus must be non-null when posting is enabled; the comparison ignores case, so
        // "open" also shows the button.
        if (!settings.isSetComEnabled()) {
            addCommentButton.setVisibility(View.INVISIBLE);
        } else if (commentStatus.toUpperCase().equals("OPEN")) {
            addCommentButton.setVisibility(View.VISIBLE);
        } else {
            addCommentButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Accepts any string of at least 4 characters that contains an '@' anywhere: "a@bc" passes,
     * "abcd" and "a@b" fail. No other address format is checked.
     */
    private boolean isValidEmail(String email) {
        boolean result = false;
        int length = email.length();
        if ( length < 4 ) return false;
        for ( int i = 0; i < length; i++ ) {
            String ch = String.valueOf(email.charAt(i));
            if ( ch.equals("@") ) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void setListeners() {
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again at click time, since it may have changed after the
                // screen loaded.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    showCommentDialog();
                } else {
                    showOfflineSnackbar();
                }
            }
        });
        commentsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hysteresis on scroll direction: dy is added only while scrolling away from the
                // current state (down while visible, up while hidden), and the flip is checked
                // before adding, so it happens on the callback after the total passes 20. For
                // example, while visible, dy 15 then 10 give 25, and the next callback sets
                // toolbarVisible to false and resets the total.
                super.onScrolled(recyclerView, dx, dy);
                if (scrollOffset > 20 && toolbarVisible) {
                    toolbarVisible = false;
                    scrollOffset = 0;
                } else if (scrollOffset < -20 && !toolbarVisible) {
                    toolbarVisible = true;
                    scrollOffset = 0;
                }
                if ((toolbarVisible && dy > 0) || (!toolbarVisible && dy < 0)) {
                    scrollOffset += dy;
                }
            }
        });
    }

    private void showCommentDialog() {
        final Dialog dialog = new Dialog(ActComments.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_comment);
        // The dialog cannot be cancelled with the back key or an outside touch, so only the send
        // and cancel buttons close it.
        dialog.setCancelable(false);
        final Button sendButton = (Button) dialog.findViewById(R.id.button_comment_send);
        Button cancelButton = (Button) dialog.findViewById(R.id.button_comment_cancel);
        sendButton.setHighlightColor(Color.parseColor(settings.getActionBarBgColor()));
        cancelButton.setHighlightColor(Color.parseColor(settings.getActionBarBgColor()));
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.editText_comment_dialog_name);
        final TextInputLayout nameTextInputLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_name);
        final EditText emailEditText = (EditText) dialog.findViewById(R.id.editText_comment_dialog_email);
        final TextInputLayout emailTextInputLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_email);
        final EditText commentEditText = (EditText) dialog.findViewById(R.id.editText_comment_dialog_commentContent);
        final TextInputLayout commentTextInputLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_textLongMessage);
        TextView textDlgView = (TextView) dialog.findViewById(R.id.textView_dlg_title);


        //Auto set Name and Email

        boolean is_login = AppPrefs.getBoolean(this, "pref_islogin", AppPrefs.DEBUG_MODE);
        // For a logged-in user, name and email come from the stored customer info and their fields
        // are hidden, yet they still pass through the same checks below. The name is first and
        // last name joined by a comma.
        if (is_login == true) {
            String data_login = AppPrefs.getString(this, "pref_infologin", "");
            CustomerInfo infoData = CustomerInfo.parse(data_login);
            nameEditText.setText(infoData.getFirstName() + "," + infoData.getLastName());
            emailEditText.setText(infoData.getEmail());

            //set gone layout
            nameEditText.setVisibility(View.GONE);
            emailEditText.setVisibility(View.GONE);

        }

        //set font
        textDlgView.setText(getResources().getString(R.string.sendNewComment));
        textDlgView.setTypeface(font);
        sendButton.setTypeface(font);
        cancelButton.setTypeface(font);
        nameEditText.setTypeface(font);
        emailEditText.setTypeface(font);
        commentEditText.setTypeface(font);
        nameTextInputLayout.setTypeface(font);
        emailTextInputLayout.setTypeface(font);
        commentTextInputLayout.setTypeface(font);
        //set listeners
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString();
                String email = emailEditText.getText().toString();
                String commentText = commentEditText.getText().toString();
                // The first failing check shows a toast and leaves the dialog open so the user can
                // correct the input; the checks run in the order name, email, text.
                if ( name.length() < 3 ) {
                    Toast.makeText(context, getResources().getString(R.string.incorrectName), Toast.LENGTH_SHORT).show();
                } else if ( !isValidEmail(email) ) {
                    Toast.makeText(context, getResources().getString(R.string.incorrectEmail), Toast.LENGTH_SHORT).show();
                } else if ( commentText.length() < 3 ) {
                    Toast.makeText(context, getResources().getString(R.string.incorrectText), Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // The comment travels as a GET request whose URL ApiRequests builds from
                        // the post id and the form fields.
                        String url = ApiRequests.buildCommentUrl(postId, name, email, "url", commentText, 0, 0, "", "");
                        HttpTask task = new HttpTask(ActComments.this, url, "GET");
                        task.callback = new HttpTask.ResultCallback() {
                            @Override
                            public void onResult(Object tag, String body, int code) {
                                progressBar.setVisibility(View.INVISIBLE);
                                if (code == 200) {
                                    int result = 0;
                                    try {
                                        // If parsing throws, result stays 0 and the error toast is
                                        // shown; only a result code of 1 counts as success.
                                        result = ApiResponseParser.parseResultCode(body);
                                    } catch (Exception exception) {

                                    }
                                    if (result == 1) {
                                        Toast.makeText(context, getResources().getString(R.string.sendSuccessfully), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.sendError), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Object tag, Exception error, int code) {
                                dialog.dismiss();
                                // Error code 1000 is treated as offline and shows the snackbar;
                                // any other code is toasted with the code in front.
                                if (code == 1000) {
                                    showOfflineSnackbar();
                                } else {
                                    Toast.makeText(context, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        task.execute();
                        // The dialog closes as soon as the request starts, and the outcome is
                        // reported later by toasts from the callbacks.
                        dialog.dismiss();
                    } else {
                        showOfflineSnackbar();
                    }
                }
            }
        });
        dialog.show();
    }

    private void showOfflineSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.act_comment_main_layout), getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            // Text and layout direction are forced to right-to-left whatever the locale; these
            // View methods need API 17.
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        textView.setTypeface(font);
        snackbar.show();
    }

    private void initViews() {
        commentsList = (RecyclerView) findViewById(R.id.recyclerview_comment);
        RecyclerView.LayoutManager commentLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        commentsList.setHasFixedSize(true);
        commentsList.setLayoutManager(commentLayoutManager);
        // Each list item gets 20 pixels of spacing on every side.
        commentsList.addItemDecoration(new SpacingItemDecoration(20, 20, 20, 20));
        addCommentButton = (ImageView) findViewById(R.id.toolbar_add_comment_act_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_comment);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor(settings.getActionBarTextColor()));
        toolbar.setBackgroundColor(Color.parseColor(settings.getActionBarBgColor()));
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title_act_comment);
        // Title shown when the post cannot be read from the local database.
        String postTitle = "\u0628\u0627\u0632\u06af\u0634\u062a";
        // Any failure while reading the post, including get(0) on an empty result, leaves the
        // default title in place.
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            db.open();
            Post2 post = db.getPosts("post_id="+postId).get(0);
            postTitle = post.getTitle();
            db.close();
        } catch ( Exception e ) {}
        toolbarTitle.setText(postTitle);
        toolbarTitle.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        toolbarTitle.setTypeface(font);
        findViewById(R.id.act_comment_main_layout).setBackgroundColor(Color.parseColor(settings.getMainBgColor()));
        progressBar = (ProgressBar) findViewById(R.id.progressBar_load_comments);
    }


    /**
     * Loads the next page of comments from the server and caches them locally.
     */
    public void loadRemoteComments() {
        progressBar.setVisibility(View.VISIBLE);
        // The offset is the number of comments already held, so with 100 loaded the next call asks
        // for comments 100 to 199.
        int offset = comments.size();
        String url = ApiRequests.getCommentsUrl(pageSize, offset, postId);
        HttpTask task = new HttpTask(ActComments.this, url, "GET");
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object tag, String body, int code) {
                progressBar.setVisibility(View.INVISIBLE);
                if (code == 200) {
                    // Parsed comments are appended to the shared list, and the adapter is then
                    // told the whole data set changed.
                    comments.addAll(ApiResponseParser.parseComments(context, body, postId));
                    adapter.notifyDataSetChanged();
                    DatabaseHelper db = new DatabaseHelper(context);
                    db.open();
                    // The whole accumulated list is saved, not only the page just fetched.
                    db.saveComments(comments);
                    db.close();
                } else {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Object tag, Exception error, int code) {
                progressBar.setVisibility(View.INVISIBLE);
                // As in the send dialog, code 1000 means offline and shows the snackbar instead of
                // a toast.
                if (code == 1000) {
                    showOfflineSnackbar();
                } else {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(code), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    private void loadLocalComments() {
        DatabaseHelper db = new DatabaseHelper(context);
        db.open();
        // The where clause is built by concatenating the post id; the cached rows are appended to
        // the shared list.
        comments.addAll(db.getComments("comment_post_id=" + postId));
        db.close();
        adapter.notifyDataSetChanged();
    }
}
