/*
 * Shows a paged list of posts fetched from the server for the category, tags, post ids and sort
 * order passed in the starting intent. loadPosts sends the filter with the current page index and
 * a page size of 15. Each successful answer is appended to the posts list, the chosen adapter is
 * notified, and the whole list is written to the local database on a background thread. When the
 * request fails with status 1000, the list is rebuilt from the posts stored for the category. A
 * swipe refresh starts again from page 0, and stopping the scroll at the bottom asks for the next
 * page while the last page was full.
 */
package com.mivanix.wp.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mivanix.fab_pro.FabIconDrawable;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.PostEightAdapter;
import com.mivanix.wp.adapter.PostFiveAdapter;
import com.mivanix.wp.adapter.PostFourAdapter;
import com.mivanix.wp.adapter.PostOneAdapter;
import com.mivanix.wp.adapter.PostSevenAdapter;
import com.mivanix.wp.adapter.PostSixAdapter;
import com.mivanix.wp.adapter.PostThreeAdapter;
import com.mivanix.wp.adapter.PostTwoAdapter;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.custome.SpacingItemDecoration;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.data.TermRelation;
import com.mivanix.wp.pref.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ActFilter extends AppCompatActivity {
    /**
     * Number of posts asked for per page. It also serves as the fullness test: the scroll listener
     * asks for another page only when the last answer held exactly this many.
     */
    private static int pageSize = 15;
    /**
     * This flag is static, so it is shared by every instance of this activity. A scroll load sets
     * it to true, and its answer or error, whatever the outcome, sets it back to false.
     */
    private static Boolean loading = false;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Stays empty when the intent has no "cat_id". loadPosts then sends an empty category array.
     */
    String categoryId = "";
    String sortOrder = "";
    /**
     * Both filter arrays start empty. They stay empty if their extra is missing or its string does
     * not parse as a JSON array.
     */
    JSONArray tagsJson = new JSONArray();
    JSONArray idsJson = new JSONArray();
    private Context context;
    private Typeface typeface;
    private RecyclerView recyclerView;
    private Snackbar snackbar;
    private List<Post2> posts = new ArrayList<>();
    private TextView emptyText;
    private AppConfig settings;
    private int viewType;
    private GridLayoutManager gridLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    RelativeLayout emptyLayout;
    /**
     * Zero-based index of the next page to request. It grows only after a 200 answer and is reset
     * to 0 by swipe refresh; for example, value 2 asks for the third page of 15.
     */
    private int pageIndex = 0;
    /**
     * Size of the last page received. Starting at 0 blocks scroll-triggered loads until the first
     * answer arrives. A full page of 15 lets the next scroll load go ahead; a page of 9 stops
     * paging.
     */
    private int lastPageCount = 0;
    private PostFourAdapter compactAdapter;
    private PostThreeAdapter imageAdapter;
    private PostFiveAdapter gridAdapter;
    private PostTwoAdapter cardAdapter;
    private PostSixAdapter textAdapter;
    private PostEightAdapter listAdapter;
    private PostSevenAdapter staggeredAdapter;
    private PostOneAdapter simpleAdapter;


    private LinearLayoutManager linearLayoutManager;


    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast expects each clicked item view to carry its Post2 as the view tag. Any
            // other tag type throws ClassCastException.
            Post2 post = (Post2) v.getTag();
            AppPrefs.putInt(context,
                    "Idpost", post.getId());
            Intent intent = new Intent(context, ActViewPost.class);
            intent.putExtra("id", post.getId());
            // The whole post goes along as a JSON string, next to its id and comment count.
            intent.putExtra("ext_json_post", Post2.toJson(post).toString());
            intent.putExtra("parentList", "mainPost");
            intent.putExtra("commentCount", post.getCommentCount());

            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        LayoutHelper layoutHelper = new LayoutHelper(context);
        // From here on, settings, the database, adapters and the HTTP task all use this localized
        // context.
        context = layoutHelper.getLocalizedContext();
        settings = new AppConfig(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(settings.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        setContentView(R.layout.act_filter);
        typeface = settings.getFontTypeface();
        Intent i = getIntent();
        if (i.hasExtra("cat_id")) {
            categoryId = i.getExtras().getString("cat_id");
        }
        if (i.hasExtra("sort")) {
            sortOrder = i.getExtras().getString("sort");
        }
        if (i.hasExtra("tag")) {
            try {
                // A malformed JSON string is only printed, and tagsJson keeps its empty default.
                tagsJson = new JSONArray(i.getExtras().getString("tag"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (i.hasExtra("ids_post")) {
            try {
                idsJson = new JSONArray(i.getExtras().getString("ids_post"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        String category = "";
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            db.open();
            // The category id is escaped with sqlEscapeString before it goes into the where
            // clause. The title comes from the first matching row. If no row matches, get(0)
            // throws, and any exception in this block sets the title to the back string.
            List<Category> catList = db.getCategories("term_id=" + DatabaseUtils.sqlEscapeString(categoryId));
            category = catList.get(0).getTitle();
            db.close();
        } catch (Exception ex) {
            category = getResources().getString(R.string.back);
        }
        // setupViews must come before initListeners and setupLayoutManager, because it assigns
        // swipeRefresh and recyclerView, which both of them use.
        setupViews(category);
        initListeners();
        viewType = Integer.parseInt(settings.getLvt());
        // The adapter must exist before loadPosts, because the response callback calls
        // refreshAdapter on it.
        setupLayoutManager();
        loadPosts();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        Typeface font = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        FabIconDrawable icon = new FabIconDrawable(context);
        icon.setTypeface(font);
        icon.setColor(Color.parseColor(settings.getActionBarTextColor()));
        icon.setSize(25.0F);
        icon.setText(getResources().getString(R.string.material_right));
        menu.getItem(0).setIcon(icon);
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

    // Notifies the adapter that belongs to the current list style
    private void refreshAdapter(int viewType) {
        // Each case must match the case in setupLayoutManager that built the adapter, since only
        // that adapter field is non-null.
        switch (viewType) {
            case 1:
                simpleAdapter.notifyDataSetChanged();
                break;
            case 2:
                imageAdapter.notifyDataSetChanged();
                break;
            case 3:
                cardAdapter.notifyDataSetChanged();
                break;
            case 4:
                textAdapter.notifyDataSetChanged();
                break;
            case 5:
                compactAdapter.notifyDataSetChanged();
                break;
            case 6:
                gridAdapter.notifyDataSetChanged();
                break;
            case 7:
                staggeredAdapter.notifyDataSetChanged();
                break;
            case 8:
                listAdapter.notifyDataSetChanged();
                break;
            default:
                break;

        }
    }

    private void loadPosts() {
        // The loading snackbar has no timeout. It stays up until the 200 branch calls snackbar.dismiss()
        // on it.
        snackbar = Snackbar.make(findViewById(R.id.actFilter_drawer_layout), R.string.loading, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(typeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and above the snackbar text is forced right to left, whatever layout
            // direction LayoutHelper gives.
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        snackbar.show();
        HttpTask task = new HttpTask(context, ApiRequests.getPostUrl(), "POST");
        JSONArray cats = new JSONArray();
        // The category is sent only when it is not blank. An id made only of spaces counts as
        // blank here, though the offline path still uses categoryId as given.
        if (!categoryId.trim().equals("")) cats.put(categoryId);
        // pageIndex and pageSize go with the filter, so the server chooses the slice: page 0 holds
        // posts 1 to 15, page 1 holds posts 16 to 30.
        task.setParams(ApiRequests.getFilterParams(tagsJson, "", idsJson, cats, "", sortOrder, pageIndex, pageSize));
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object sender, String result, int statusCode) {
                // Cleared first, so a later scroll can start a load whatever happens with this
                // response.
                loading = false;
                try {
                    if (statusCode == 200) {
                        List<Post2> list = ApiResponseParser.parsePostList(context, result);
                        // New posts are appended, not swapped in. Each page adds to the earlier
                        // ones, which is why onRefresh clears the list before calling loadPosts.
                        posts.addAll(list);
                        refreshAdapter(viewType);
                        pageIndex++;
                        // This count decides whether paging continues: 15 lets the next scroll at
                        // the bottom load again, and anything fewer ends paging.
                        lastPageCount = list.size();

                        // The whole accumulated posts list, not only this page, is passed to
                        // savePosts, away from the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DatabaseHelper db = new DatabaseHelper(context);
                                db.open();
                                db.savePosts(posts);
                                db.close();
                            }
                        }).start();
                        loading = false;
                        snackbar.dismiss();

                        // Visibility is updated only in this branch, so the empty layout changes
                        // only after successful answers.
                        if (posts.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    } else
                        Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    // Any exception thrown while parsing or updating in this callback ends here,
                    // and is shown with the status code and the JSON error string.
                    Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.error_parsjson)), Toast.LENGTH_SHORT).show();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onError(Object sender, Exception error, int statusCode) {
                loading = false;
                try {
                    // 1000 is the only status handled as offline. Every other status shows the
                    // code with the internet error message.
                    if (statusCode == 1000) {
                        Toast.makeText(context, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                        // Offline: rebuild the list from the posts stored for this category
                        posts.removeAll(posts);
                        DatabaseHelper db = new DatabaseHelper(context);
                        db.open();
                        // Relations are looked up with the category id as term_taxonomy_id. Each
                        // relation's post id then selects the stored posts, which are appended in
                        // relation order.
                        List<TermRelation> list = db.getTermRelations("term_taxonomy_id = " + DatabaseUtils.sqlEscapeString(categoryId));
                        for (int i = 0; i < list.size(); i++) {
                            posts.addAll(db.getPosts("post_id" + " = " + list.get(i).getPostId()));
                        }
                        db.close();
                        // The offline path leaves pageIndex, lastPageCount and the list visibility
                        // as they were.
                        refreshAdapter(viewType);
                        showOfflineSnackbar();
                    } else
                        Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.error_parsjson)), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    private void initListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The list is cleared before reloading because loadPosts appends. Without this,
                // the first page would follow the old posts.
                posts.clear();
                pageIndex = 0;
                // A new layout manager and adapter are built over the emptied list.
                setupLayoutManager();
                loadPosts();
                // The refresh spinner stops at once; the loading snackbar shows progress instead.
                // lastPageCount is not reset, so its old value still decides scroll loads until
                // the new first page arrives.
                swipeRefresh.setRefreshing(false);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int pastVisiblesItems = 0, visibleItemCount, totalItemCount = 0;
                switch (viewType) {
                    case 1:
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = simpleAdapter.getItemCount();
                        pastVisiblesItems = visibleItemCount;
                        break;
                    case 2:
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = imageAdapter.getItemCount();
                        pastVisiblesItems = visibleItemCount;
                        break;
                    case 3:
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = cardAdapter.getItemCount();
                        pastVisiblesItems = visibleItemCount;
                        break;
                    case 4:
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = textAdapter.getItemCount();
                        pastVisiblesItems = visibleItemCount;
                        break;
                    case 5:
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = compactAdapter.getItemCount();
                        pastVisiblesItems = visibleItemCount;
                        break;
                    case 6:
                        visibleItemCount = gridLayoutManager.getChildCount();
                        totalItemCount = gridAdapter.getItemCount();
                        pastVisiblesItems = visibleItemCount;
                        break;
                    case 7:
                        // The array is sized from staggeredLayoutManager.getSpanCount(), and only indexes 0
                        // and 1 are read. That matches the two spans created in
                        // setupLayoutManager.
                        int[] firstVisibleItems = new int[staggeredLayoutManager.getSpanCount()];
                        firstVisibleItems = staggeredLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                        pastVisiblesItems = Math.max(firstVisibleItems[0], firstVisibleItems[1]);
                        totalItemCount = staggeredAdapter.getItemCount();
                        break;
                    case 8:
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = listAdapter.getItemCount();
                        pastVisiblesItems = visibleItemCount;
                        break;
                    default:
                        // An unknown style has no adapter, so the list cannot scroll and the check
                        // below passes.
                        pastVisiblesItems = 1;
                        break;
                }
                // Load the next page once scrolling stops at the end and the last page was full
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The end is reached when the list can scroll no further down, in every style.
                    if (!recyclerView.canScrollVertically(1)) {
                        // True only when the last page was full: 15 - 15 = 0 loads more, while 15
                        // - 9 = 6 does not.
                        if (pageSize - lastPageCount == 0) {
                            // The static flag stops a second scroll load while one is still
                            // waiting for its answer. The refresh path calls loadPosts without
                            // setting this flag.
                            if (!loading) {
                                Log.i("Place", "Loading<>" + String.valueOf(loading));
                                // Set before the request starts, so further idle events at the
                                // bottom do nothing until onResult or onError clears it.
                                loading = true;
                                loadPosts();
                            }

                        }
                    }
                }

            }
        });
    }

    private void showOfflineSnackbar() {
        // This local snackbar hides the snackbar field by name, so the field keeps pointing at the
        // indefinite loading snackbar.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.actFilter_drawer_layout), getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(typeface);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        snackbar.show();
    }


    /**
     * Called from onCreate and from every swipe refresh. Each call builds a new layout manager and
     * adapter for viewType over posts and attaches both.
     */
    private void setupLayoutManager() {
        switch (viewType) {
            case 1: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                simpleAdapter = new PostOneAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(simpleAdapter);
                break;
            }
            case 2: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                imageAdapter = new PostThreeAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(imageAdapter);
                break;
            }
            case 3: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                cardAdapter = new PostTwoAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(cardAdapter);
                break;
            }
            case 4: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                textAdapter = new PostSixAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(textAdapter);
                break;
            }
            case 5: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                compactAdapter = new PostFourAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(compactAdapter);
                break;
            }
            case 6: {
                gridLayoutManager = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                gridAdapter = new PostFiveAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(gridAdapter);
                break;
            }
            case 7: {
                // Two spans, which the scroll listener's case 7 relies on when it reads indexes 0
                // and 1.
                staggeredLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredLayoutManager);
                staggeredAdapter = new PostSevenAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(staggeredAdapter);
                break;
            }
            case 8: {
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                listAdapter = new PostEightAdapter(context, posts, itemClickListener);
                recyclerView.setAdapter(listAdapter);
                break;
            }

            default:
                break;
        }
    }

    private void setupViews(String category) {
        // swipeRefresh is assigned here, and initListeners uses it right after.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swip);
        // The refresh spinner cycles through these two colors.
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.fab_material_red_500), getResources().getColor(R.color.fab_material_green_500));
        RelativeLayout actFilterView = (RelativeLayout) findViewById(R.id.actFilter_drawer_layout);
        actFilterView.setBackgroundColor(Color.parseColor(settings.getMainBgColor()));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_act_filter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingItemDecoration(5, 5, 5, 5));
        emptyText = (TextView) findViewById(R.id.empty_txt);
        emptyText.setTypeface(typeface);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_rl);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_f);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor(settings.getActionBarTextColor()));
        toolbar.setBackgroundColor(Color.parseColor(settings.getActionBarBgColor()));
        TextView title = (TextView) findViewById(R.id.toolbar_title_act_f);
        title.setText(category);
        title.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        title.setTypeface(typeface);
        recyclerView.setPadding(0, 0, 0, 5);

    }
}
