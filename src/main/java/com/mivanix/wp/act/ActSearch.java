package com.mivanix.wp.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.adapter.PostEightAdapter;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.pref.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Searches the site's posts: the typed words go into the filter's search field, and a result
 * opens its post.
 */
public class ActSearch extends AppCompatActivity {
    /**
     * Number of posts asked for in one search. search() requests only the first page.
     */
    private static int pageSize = 30;
    private Context context;
    private AppConfig settings;
    private Typeface typeface;
    private EditText searchText;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * The adapter holds this same list, so results are swapped in place with clear and addAll and
     * the list is never replaced.
     */
    private List<Post2> posts = new ArrayList<>();
    private PostEightAdapter adapter;

    /**
     * Every row's tag must be its Post2, or the cast fails. The post goes to ActViewPost as JSON,
     * together with its id and comment count.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Post2 post = (Post2) v.getTag();
            AppPrefs.putInt(context, "Idpost", post.getId());
            Intent intent = new Intent(context, ActViewPost.class);
            intent.putExtra("id", post.getId());
            intent.putExtra("ext_json_post", Post2.toJson(post).toString());
            intent.putExtra("parentList", "mainPost");
            intent.putExtra("commentCount", post.getCommentCount());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search screen is fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        LayoutHelper layoutHelper = new LayoutHelper(context);
        // From here on context is the localized one, and the adapter, toasts and requests all use
        // it.
        context = layoutHelper.getLocalizedContext();
        settings = new AppConfig(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(settings.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        setContentView(R.layout.act_search);
        typeface = settings.getFontTypeface();

        LinearLayout header = (LinearLayout) findViewById(R.id.header);
        header.setBackgroundColor(Color.parseColor(settings.getActionBarBgColor()));
        findViewById(R.id.Ln_main).setBackgroundColor(Color.parseColor(settings.getMainBgColor()));

        TextView backButton = (TextView) findViewById(R.id.back);
        backButton.setTypeface(Typeface.createFromAsset(getAssets(), "font/material.ttf"));
        backButton.setTextSize(25);
        backButton.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        backButton.setText(getResources().getString(R.string.material_right));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchText = (EditText) findViewById(R.id.search_edit);
        searchText.setTypeface(typeface);
        searchText.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search. Returning false leaves other
                // actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        TextView searchButton = (TextView) findViewById(R.id.search_go);
        searchButton.setTypeface(typeface);
        searchButton.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // The empty text keeps its layout state until a search returns no posts.
        emptyText = (TextView) findViewById(R.id.search_empty);
        emptyText.setTypeface(typeface);
        recyclerView = (RecyclerView) findViewById(R.id.search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PostEightAdapter(context, posts, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks the site for the first page of posts matching the typed words; blank input sends
     * nothing.
     */
    private void search() {
        // Trimmed, so input of only spaces counts as blank and sends nothing.
        String words = searchText.getText().toString().trim();
        if (words.equals(""))
            return;
        HttpTask task = new HttpTask(context, ApiRequests.getPostUrl(), "POST");
        // The other filter arguments are empty arrays and an empty string, so only the typed words
        // narrow the result.
        task.setParams(ApiRequests.getFilterParams(new JSONArray(), words, new JSONArray(), new JSONArray(), "", "newest", 0, pageSize));
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object sender, String result, int statusCode) {
                // Any status but 200 shows "<status> <error text>" and leaves the current results
                // on screen.
                if (statusCode != 200) {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Parsed before the list is cleared, so a parse failure keeps the previous
                    // results.
                    List<Post2> found = ApiResponseParser.parsePostList(context, result);
                    posts.clear();
                    posts.addAll(found);
                    adapter.notifyDataSetChanged();
                    // The empty text shows only when the latest search found nothing.
                    emptyText.setVisibility(posts.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (Exception ex) {
                    Toast.makeText(context, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Object sender, Exception error, int statusCode) {
                // Status 1000 means no connection; search needs the site, so there is no offline list.
                if (statusCode == 1000)
                    Toast.makeText(context, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
            }
        };
        task.execute();
    }
}
