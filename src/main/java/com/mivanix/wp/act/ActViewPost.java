/*
 * Shows one post in a scrolling screen. onCreate builds and styles the views, reads the favorite
 * and liked lists from preferences, then fills the screen in one of four ways chosen by the
 * parentList extra: from post JSON in the intent (bindPost, bindLegacyPost) or from a network
 * fetch by id or slug that ends in showPost. Each fill path sets currentPost, renders the body
 * HTML into the video-capable WebView, loads the header image with Picasso, builds the gallery
 * pager and hides the comment button when comments are closed. The listeners wired afterwards read
 * currentPost, actions and currentParams, so they act on whichever post was shown last. Likes,
 * visit counts, comments and paid custom-field actions go through HttpTask requests whose
 * callbacks update the views, while favorites and likes are saved as JSON arrays under preference
 * keys.
 */
package com.mivanix.wp.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.github.clans.fab.FloatingActionButton;
import com.mivanix.fab_pro.FabIconDrawable;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.NetworkUtils;
import com.mivanix.wp.api.PostHtmlUtils;
import com.mivanix.wp.api.RecyclerItemTouchListener;
import com.mivanix.wp.api.customtab.CustomTabHelper;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.adapter.DownloadListAdapter;
import com.mivanix.wp.adapter.FragmentAdapter;
import com.mivanix.wp.adapter.PostOneAdapter2;
import com.mivanix.wp.adapter.SectionFragment;
import com.mivanix.wp.ads.TapsellConfig;
import com.mivanix.wp.ads.view.TapsellBannerLayout;
import com.mivanix.wp.ads.view.TapsellInterstitial;
import com.mivanix.wp.custome.DrawableFactory;
import com.mivanix.wp.custome.IconDrawable;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.custome.SettingsDialog;
import com.mivanix.wp.custome.SpacingItemDecoration;
import com.mivanix.wp.custome.VideoChromeClient;
import com.mivanix.wp.custome.VideoEnabledWebView;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.pref.AppPrefs;
import com.mivanix.wp.share.ImageShareHelper;
import com.mivanix.wp.share.PermissionHelper;
import com.valreria.download.FileDownloadTask;
import com.valreria.download.DownloadDialogFragment;
import com.valreria.download.MetaItem;
import com.valreria.download.SaleMeta;
import com.valreria.player.Act_Video;
import com.valreria.register.Act.Act_Payment;
import com.valreria.register.Act.Login;
import com.valreria.register.Act.MsmetaDialog;
import com.valreria.register.Act.PaymentDialog;
import com.valreria.register.data.CustomerInfo;
import com.valreria.register.data.VipStatus;
import com.valreria.register.http.RegisterRequests;

import com.squareup.picasso.Picasso;

import ir.talriza.client.AdListener;
import ir.talriza.client.AdView;
import ir.talriza.client.Banner;

import app.features.flags.FeatureFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description  Single Post
 */
public class ActViewPost extends AppCompatActivity {
    /**
     * Starts as the activity itself and is replaced in onCreate by LayoutHelper's localized
     * context. Most toasts, preference reads and database calls in the callbacks use it.
     */
    private Context postContext;
    /**
     * Text sent by the share-link row. bindPost and showPost set it to the post link, and the
     * legacy path sets the marker NO_LINK.
     */
    String shareLink;
    /**
     * Configuration built from the localized context. It supplies colors, fonts, the date and
     * author display switches, comment and share switches, and the post ad switch.
     */
    private AppConfig appSettings;
    /**
     * Sale metadata built from the post's postOption. Its getMeta object is keyed by action type
     * and is read on a custom-field tap to find that action's price requirements.
     */
    SaleMeta fieldData;
    /**
     * Set to null after destroy in onBackPressed and again in onDestroy, so code that runs later
     * must not assume it is present.
     */
    private VideoEnabledWebView webView;
    /**
     * Handles fullscreen video from the page and gets the first chance at the back key once the
     * overlay is closed.
     */
    private VideoChromeClient chromeClient;
    private CollapsingToolbarLayout collapsingToolbar;
    TextView shareLinkIcon;
    TextView downloadPicIcon;
    TextView sharePicIcon;
    TextView shareTextIcon;
    private Typeface textTypeface, iconTypeface;
    TextView shareLinkButton;
    LinearLayout shareLinkLayout;
    private LinearLayout likeLayout;
    TextView sharePicButton;
    LinearLayout sharePicLayout;
    private RelativeLayout barLayout;
    TextView shareTextButton;
    LinearLayout shareTextLayout;
    TextView downloadPicButton;
    LinearLayout shareLayout;
    LinearLayout downloadPicLayout;
    RelativeLayout mainLayout;
    /**
     * Post id from the "id" extra. Bundle.getInt gives 0 when the extra is missing. It feeds
     * loadPostById and the comment button.
     */
    int postId;
    private AppBarLayout appBar;
    private FloatingActionButton commentFab;
    private FloatingActionButton shareFab;
    private AppCompatImageView postImage;
    AppCompatImageView likeIcon, favoriteIcon, settingsIcon;
    TextView titleText;
    private TextView likeCountText, authorText, categoryText, visitCountText;
    private RecyclerView customFieldList;
    ViewPagerIndicator pagerIndicator;
    private ViewPager mediaPager;
    RelativeLayout loaderLayout;
    /**
     * True only when the post's comment status is "open" and the config shows comments. The app
     * bar listener shows or hides the comment button only while this is true.
     */
    Boolean commentEnabled = false;
    private FabIconDrawable fabMenu;
    private AppCompatImageView plymetaImage;
    RelativeLayout contentLayout;
    AppPrefs prefs;
    ProgressBar progressBar;
    /**
     * Comment status of the shown post, forwarded to ActComments so that screen knows whether new
     * comments are allowed.
     */
    private String commentStatus;
    private Button previewButton;
    /**
     * Custom-field actions of the current post, with the preview item taken out. Positions in this
     * list match the rows of customFieldList, and openAction uses them as indexes.
     */
    List<MetaItem> actions = new ArrayList<>();
    NestedScrollView contentScrollView;
    /**
     * Parameters of the tapped action: label under the key "lable", post id, post title, action
     * type and, when priced, the sale fields. They go to the payment and download dialogs and are
     * rebuilt on each priced tap and on each file action.
     */
    JSONObject currentParams = new JSONObject();
    /**
     * Source of the post: "mainPost", "appPost", "notification" or "slug". Any other value leaves
     * the screen unfilled.
     */
    String parentList;
    /**
     * Empty unless the intent carries a "slug" extra. It is used only for the "slug" source.
     */
    String slug = "";

    /**
     * Both lists are loaded in onCreate before any bind path runs and are matched against the
     * current post by id only.
     */
    List<Post2> favoriteList = new ArrayList<>();
    List<Post2> likedList = new ArrayList<>();
    /**
     * Body and detail text size. It starts at 15 and is replaced in applyTextSize by a positive
     * post_txt_size preference.
     */
    int textSize = 15;
    /**
     * Action of type pishnamayesh. When set, the preview button is visible and opens this action's
     * key as a video.
     */
    MetaItem previewMeta = null;
    /**
     * Action for the plymeta image. Its click returns immediately while this is null.
     */
    MetaItem plymetaAction = null;

    /**
     * True while the share bar and main overlay are hidden. toggleBars flips it, and onBackPressed
     * reads it first.
     */
    boolean barsHidden = true;

    /**
     * The post on screen. Listeners, applyTextSize and the like and favorite handlers all read it,
     * and it stays null until a bind path succeeds.
     */
    Post2 currentPost = null;
    /**
     * Price requirements of the tapped action, read from fieldData under SaleMeta.singleKey and
     * SaleMeta.vipKey. Both are 0 for free actions. A flag of 1 lets an active VIP time open the
     * action, and a level of 1 lets a purchase of that action type open it.
     */
    int requiredLevel = 0;
    int requiredFlag = 0;


    /**
     * Fills the screen from the older Post JSON format in the ext_json_post extra. It converts
     * that post into a Post2 so the rest of the class can use currentPost. It sends no visit
     * count, always hides the like row and sets no custom-field actions.
     */
    private void bindLegacyPost(){
        Post pvo = null;

        // Any failure, including a missing extra, leaves the post null, and the method returns
        // without touching the views.
        try {
            pvo =  Post.fromJson(getIntent().getExtras().getString("ext_json_post"));
        }catch (Exception ex){}

        if (pvo == null)
            return;
        // An empty JSON object is passed as the option data because the legacy format carries
        // none.
        currentPost = new Post2(pvo.getId(), pvo.getAuthor(), pvo.getDate(), pvo.getContent(),
                pvo.getTitle(), pvo.getCommentCount(), pvo.getCommentStatus(), pvo.getImage(), "{}");

        // A favorite shows the filled star. Otherwise an outline star tinted with the action bar
        // text color is drawn, only on Lollipop and later; earlier versions keep the layout's
        // image.
        if (isFavorite(currentPost)) {
            favoriteIcon.setImageResource(R.drawable.ic_star_black_24dp);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                IconDrawable drawable = IconDrawable.with(this);
                drawable.color(appSettings.getActionBarTextColor());
                drawable.icon(R.drawable.ic_star_border_black_24dp);
                drawable.tint();
                favoriteIcon.setImageDrawable(drawable.build());
            }
        }
        likeLayout.setVisibility(View.GONE);

        // Kept so the comment list screen can be told whether new comments are accepted.
        commentStatus = pvo.getCommentStatus();

        // Category names come from the local database for this post id, joined by commas. The date
        // line is added only when the config enables post dates.
        String postDetial =
                getResources().getString(R.string.category) +
                        getCategoryNames(pvo.getId());

        if (appSettings.isShowPostDate())
            postDetial +=
                    "\n" + getResources().getString(R.string.date) + appSettings.convertDate(pvo.getDate());

        categoryText.setText(postDetial);
        authorText.setText(getResources().getString(R.string.author) + pvo.getAuthor());

        // The author line is hidden when the name is blank or the literal text "null", even if
        // initViews showed it.
        if (pvo.getAuthor().trim().equals("") ||
                pvo.getAuthor().trim().equals("null") ||
                pvo.getAuthor() == null) {
            authorText.setVisibility(View.GONE);
        }

        // Replaces "max-width" with "width" in the post HTML, wraps it with the configured font,
        // title and size 15, and loads it with an empty base URL. onResume reloads it with the
        // saved size.
        String fontFileName = appSettings.getFontFileName();
        String content = pvo.getContent();
        String qoutedTag = "max-width";
        String modifiedContent = content.replaceAll(qoutedTag, "width");
        String htmlResult = PostHtmlUtils.buildFontHtml(fontFileName, modifiedContent, pvo.getTitle(), "15");
        webView.loadDataWithBaseURL("", htmlResult, "text/html", "utf-8", "");
        pvo.getTitle();

        // An empty image URL falls back to the first thumbnail found in the content.
        String postPic = pvo.getImage() ;
        if (postPic.equals("")) {
            postPic = PostHtmlUtils.getThumbnailUrl(pvo);
        }
        // An exception thrown while starting the Picasso load puts the launcher icon in the header
        // instead.
        try {
            Picasso.with(ActViewPost.this)
                    .load(postPic)
                    .into(postImage);
        } catch (Exception ignored) {
            postImage.setImageResource(R.drawable.ic_launcher);

        }

        // Gallery images are taken from the content HTML, not from the header image.
        setupMediaPager(pvo.getContent(), pvo.getTitle());

        // Comments count as enabled only when both the post and the config allow them.
        if (pvo.getCommentStatus().equals("open") && appSettings.isComShown())
            commentEnabled = true;
        else
            commentEnabled = false;

        // Removes the coordinator behavior and app bar anchor from the comment button before
        // hiding it, so the coordinator no longer positions it.
        if (!commentEnabled) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) commentFab.getLayoutParams();
            params.setBehavior(null);
            params.setAnchorId(View.NO_ID);
            commentFab.setLayoutParams(params);
            commentFab.setVisibility(View.GONE);
        }
        // The share-link row then sends this marker text.
        shareLink="NO_LINK";
    }

    /**
     * Fills the screen from a Post2 JSON in the ext_json_post extra. It sets the favorite and like
     * icons, requests the visit count, and fills the details line, body, header image, gallery,
     * comment button, share link and custom-field list.
     */
    private void bindPost(){
        try {
            // A parse failure or missing extra leaves currentPost null, and the method returns
            // before any view is changed.
            this.currentPost = Post2.fromJson(getIntent().getExtras().getString("ext_json_post"));
        }catch (Exception ex){}

        if (currentPost == null)
            return;

        if (isFavorite(currentPost)) {
            favoriteIcon.setImageResource(R.drawable.ic_star_black_24dp);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                IconDrawable drawable = IconDrawable.with(this);
                drawable.color(appSettings.getActionBarTextColor());
                drawable.icon(R.drawable.ic_star_border_black_24dp);
                drawable.tint();
                favoriteIcon.setImageDrawable(drawable.build());
            }
        }

        //Count This Show
        countView(currentPost);

        // The visit count is shown only when the config gives a visit label.
        if (!appSettings.getPostMetaVisitText().equals("")) {
            visitCountText.setVisibility(View.VISIBLE);
        } else {
            visitCountText.setVisibility(View.GONE);
        }

        // The like row appears only when the config gives a like meta key. The count shown is the
        // post's post_like meta until a like request replaces it.
        if (appSettings.getMetaLike().equals(""))
            likeLayout.setVisibility(View.GONE);
        else {
            likeLayout.setVisibility(View.VISIBLE);

            // A liked post shows the filled heart. Otherwise a tinted outline heart is drawn on
            // Lollipop and later.
            if (isLiked(currentPost)) {
                likeIcon.setImageResource(R.drawable.ic_favorite_black_24dp);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    IconDrawable drawable = IconDrawable.with(this);
                    drawable.color(appSettings.getActionBarTextColor());
                    drawable.icon(R.drawable.ic_favorite_border_black_24dp);
                    drawable.tint();
                    likeIcon.setImageDrawable(drawable.build());
                }
            }

            likeCountText.setText(String.valueOf(
                    currentPost.getMeta("post_like")));

        }

        commentStatus = currentPost.getCommentStatus();

        // Unlike the other two paths, a space separates the category label from the names here.
        String postDetial =
                getResources().getString(R.string.category) + " " +
                        getCategoryNames(currentPost.getId());

        if (appSettings.isShowPostDate())
            postDetial +=
                    "\n" +
                            getResources().getString(R.string.date) +
                            appSettings.convertDate(currentPost.getDate());

        categoryText.setText(postDetial);
        authorText.setText(getResources().getString(R.string.author) + currentPost.getAuthor());

        if (currentPost.getAuthor().trim().equals("") ||
                currentPost.getAuthor().trim().equals("null") ||
                currentPost.getAuthor() == null) {
            authorText.setVisibility(View.GONE);
        }

        // Same content step as the legacy path: "max-width" is replaced by "width" before
        // wrapping, and the text size starts at 15.
        String bodyHtml = PostHtmlUtils.buildFontHtml(
                appSettings.getFontFileName(),
                currentPost.getContent().replaceAll("max-width", "width"),
                currentPost.title,
                "15");
        webView.loadDataWithBaseURL("", bodyHtml, "text/html", "utf-8", "");
        currentPost.getTitle();

        // Image fallback chain: the post image, then the first thumbnail in the content, then the
        // config's default image. For example, an empty image and a content with no images end up
        // on the default URL.
        String postPic = currentPost.getImage();

        if (postPic.equals(""))
            postPic = PostHtmlUtils.getThumbnailUrl(currentPost);
        if (postPic.trim().equals(""))
            postPic = appSettings.getDefaultImageUrl();
        // A Picasso exception shows the launcher icon instead.
        try {
            Picasso.with(ActViewPost.this)
                    .load(postPic)
                    .into(postImage);
        } catch (Exception ignored) {
            postImage.setImageResource(R.drawable.ic_launcher);

        }

        setupMediaPager(currentPost.getContent(), currentPost.getTitle());

        // Same rule as the legacy path: only "open" posts with comments shown in the config enable
        // the button.
        if (currentPost.getCommentStatus().equals("open") && appSettings.isComShown())
            commentEnabled = true;
        else
            commentEnabled = false;

        if (!commentEnabled) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) commentFab.getLayoutParams();
            params.setBehavior(null);
            params.setAnchorId(View.NO_ID);
            commentFab.setLayoutParams(params);
            commentFab.setVisibility(View.GONE);
        }

        // The share-link row sends this link.
        shareLink = currentPost.getLink();

        // The list returned by the post is then changed in place by the removal below.
        actions = currentPost.getMetaItems();

        // The loop keeps the last item of type pishnamayesh, so with two such items only the
        // second becomes the preview.
        for (MetaItem item:actions) {
            if (item.type.equals("pishnamayesh"))
                previewMeta = item;
        }

        // Taking the preview out of actions keeps it off the custom-field list, so list positions
        // line up with the adapter rows.
        if (previewMeta != null) {
            previewButton.setVisibility(View.VISIBLE);
            actions.remove(previewMeta);
        }
        else
            previewButton.setVisibility(View.GONE);

        /** Loading CustomFields **/
        fieldData = new SaleMeta(currentPost.postOption);

        // The custom-field list gets its adapter only while the F-wp-custome-field flag is on.
        // Otherwise it stays empty.
        if (FeatureFlags.isEnabled("F-wp-custome-field"))
            customFieldList.setAdapter(new DownloadListAdapter(this,actions));

    }

    /**
     * Fills the screen from a post fetched by loadPostById or loadPostBySlug, with the same steps
     * as bindPost.
     */
    private void showPost(Post2 mPost){

        // Assigned before the null check, so a null argument also clears currentPost.
        this.currentPost = mPost;

        if (currentPost == null)
            return;

        if (isFavorite(currentPost)) {
            favoriteIcon.setImageResource(R.drawable.ic_star_black_24dp);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                IconDrawable drawable = IconDrawable.with(this);
                drawable.color(appSettings.getActionBarTextColor());
                drawable.icon(R.drawable.ic_star_border_black_24dp);
                drawable.tint();
                favoriteIcon.setImageDrawable(drawable.build());
            }
        }

        //Count This Show
        countView(currentPost);

        // Shown when a visit label is configured. countView's callback can still hide it.
        if (!appSettings.getPostMetaVisitText().equals("")) {
            visitCountText.setVisibility(View.VISIBLE);
        } else {
            visitCountText.setVisibility(View.GONE);
        }

        if (appSettings.getMetaLike().equals(""))
            likeLayout.setVisibility(View.GONE);
        else {
            likeLayout.setVisibility(View.VISIBLE);

            if ( isLiked(currentPost)) {
                likeIcon.setImageResource(R.drawable.ic_favorite_black_24dp);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    IconDrawable drawable = IconDrawable.with(this);
                    drawable.color(appSettings.getActionBarTextColor());
                    drawable.icon(R.drawable.ic_favorite_border_black_24dp);
                    drawable.tint();
                    likeIcon.setImageDrawable(drawable.build());
                }
            }

            likeCountText.setText(String.valueOf(
                    currentPost.getMeta("post_like")));

        }

        commentStatus = currentPost.getCommentStatus();

        String postDetial =
                getResources().getString(R.string.category) +
                        getCategoryNames(currentPost.getId());

        if (appSettings.isShowPostDate())
            postDetial +=
                    "\n" +
                            getResources().getString(R.string.date) +
                            appSettings.convertDate(currentPost.getDate());

        categoryText.setText(postDetial);
        authorText.setText(getResources().getString(R.string.author) + currentPost.getAuthor());

        if (currentPost.getAuthor().trim().equals("") ||
                currentPost.getAuthor().trim().equals("null") ||
                currentPost.getAuthor() == null) {
            authorText.setVisibility(View.GONE);
        }

        // The content is wrapped at size 15 and reloaded with the saved size on the next onResume.
        String bodyHtml = PostHtmlUtils.buildFontHtml(
                appSettings.getFontFileName(),
                currentPost.getContent(),
                currentPost.title,
                "15");
        webView.loadDataWithBaseURL("", bodyHtml, "text/html", "utf-8", "");
        currentPost.getTitle();

        // An empty image falls back to the first thumbnail in the content.
        String postPic = currentPost.getImage();

        if (postPic.equals(""))
            postPic = PostHtmlUtils.getThumbnailUrl(currentPost);

        try {
            Picasso.with(ActViewPost.this)
                    .load(postPic)
                    .into(postImage);
        } catch (Exception ignored) {
            postImage.setImageResource(R.drawable.ic_launcher);

        }

        // The gallery pager is rebuilt from this post's content.
        setupMediaPager(currentPost.getContent(), currentPost.getTitle());

        if (currentPost.getCommentStatus().equals("open") && appSettings.isComShown())
            commentEnabled = true;
        else
            commentEnabled = false;

        if (!commentEnabled) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) commentFab.getLayoutParams();
            params.setBehavior(null);
            params.setAnchorId(View.NO_ID);
            commentFab.setLayoutParams(params);
            commentFab.setVisibility(View.GONE);
        }

        shareLink = currentPost.getLink();

        // Actions of the fetched post replace any earlier list. The preview item is then found and
        // removed as in bindPost.
        actions = currentPost.getMetaItems();

        for (MetaItem item:actions) {
            if (item.type.equals("pishnamayesh"))
                previewMeta = item;
        }

        if (previewMeta != null) {
            previewButton.setVisibility(View.VISIBLE);
            actions.remove(previewMeta);
        }
        else
            previewButton.setVisibility(View.GONE);
        /** Loading CustomFields **/
        fieldData = new SaleMeta(currentPost.postOption);

        // The custom-field adapter is built only while the F-wp-custome-field flag is on.
        if (FeatureFlags.isEnabled("F-wp-custome-field"))
            customFieldList.setAdapter(new DownloadListAdapter(this,actions));

    }


    /**
     * Flips barsHidden and shows or hides the share bar and main overlay together. Callers set
     * barsHidden first to force a direction: setting it true and calling shows both, and setting
     * it false and calling hides both.
     */
    private void toggleBars() {
        if (barsHidden) {
            shareLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            barsHidden = false;
        } else {
            shareLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);
            barsHidden = true;
        }
    }

    /**
     * Any exception thrown while a touch is dispatched is swallowed and the event is reported as
     * unhandled, so a failing child view does not end the activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Back steps run in order: close the open overlay, let the chrome client leave fullscreen
     * video, step back in the WebView history, and only then destroy the WebView and leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        // Notify the VideoEnabledWebChromeClient, and handle it ourselves if it doesn't handle it
        if (!barsHidden) {
            // Closes the overlay and brings back the share button without leaving the screen.
            barsHidden = true;
            mainLayout.setVisibility(View.GONE);
            shareFab.setVisibility(View.VISIBLE);
            return;
        } else {
            // A true result means the chrome client handled the press itself.
            if (!chromeClient.onBackPressed()) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // The WebView is destroyed and dropped before the normal back action, so
                    // onDestroy later finds it already null.
                    if (webView != null) {
                        webView.destroy();
                        webView = null;
                    }
                    super.onBackPressed(); // Normal back action
                }
            }
        }
    }

    /**
     * Setup order matters: the localized context and config come first because initViews reads
     * colors and fonts, initViews comes before the bind paths that fill its views, and the
     * listeners are wired after the post is bound.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait. Only the fullscreen video listener opens rotation
        // temporarily.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        postContext = this;
        // AppConfig is built from the localized context, so its strings and dates follow the app's
        // chosen locale.
        LayoutHelper helper = new LayoutHelper(postContext);
        postContext = helper.getLocalizedContext();
        appSettings = new AppConfig(postContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSettings.getActionBarBgColor()));
            // The decor view takes its layout direction from LayoutHelper, on Lollipop and later
            // only.
            getWindow().getDecorView().setLayoutDirection(helper.getLayoutDirection());
        }

        setContentView (R.layout.act_view);

        // A launch carrying FLAG_ACTIVITY_REORDER_TO_FRONT finishes at once, before any extras are
        // read or requests sent.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            finish(); return;
        }

        // Fonts must be ready before initViews, which applies textTypeface and iconTypeface to its
        // text views.
        prefs = new AppPrefs();
        textTypeface = appSettings.getFontTypeface();
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        // Bundle.getInt returns 0 for a missing extra. A missing commentCount therefore makes the
        // comment button open the new-comment dialog instead of the list.
        postId = getIntent().getExtras().getInt("id");
        int commentCount = getIntent().getExtras().getInt("commentCount");
        parentList = getIntent().getExtras().getString("parentList");

        // The slug is read only when present, so loadPostBySlug gets an empty string otherwise.
        if (getIntent().hasExtra("slug")) {
            slug = getIntent().getExtras().getString("slug");
        }
        // Views are looked up here. Every bind path below writes to them, so this must come first.
        initViews();

        //Load favorite and liked posts
        favoriteList = Post2.listFromJson(AppPrefs.getString(postContext, "pref_jsonfav", ""));
        likedList = Post2.listFromJson(AppPrefs.getString(postContext, "pref_jsonlike", ""));

        // Only the listed sources fill the screen, and any other string falls to default with no
        // post shown. A null parentList throws at the switch.
        switch (parentList){
            case "mainPost": bindPost(); break;
            case "appPost" : bindLegacyPost(); break;
            // The network sources show the loader and call showPost later from the response
            // callback.
            case "notification":
                loadPostById(postId);
                break;
            case "slug":  {
                loadPostBySlug(slug);
            } break;

            default: break;
        }

        // Sets the status bar color again after the content is bound, on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSettings.getActionBarBgColor()));
        }

        // The id and comment count from the intent are captured by the comment button listener, so
        // it uses these values even for posts loaded by slug.
        setupListeners(postId, commentCount);

        /** Ad Banners **/
        try {
            // Any exception while building the banner ad is ignored so the post still shows.
            initBannerAd();
        } catch (Exception ignored) {
        }

        // Both ad helpers run after setupListeners. The interstitial needs mainLayout, which
        // initViews has set.
        initTapsellBanner();
        initTapsellAd();
        /** Ad Banners **/

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the reference is dropped here. The WebView is destroyed in onBackPressed.
        if (webView != null) {
            webView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume and from the settings dialog, so a changed text size is applied
        // when the screen returns.
        applyTextSize();

    }

    /**
     * Requests posts filtered by slug, newest first, from offset 0 with a page size of 10, and
     * shows the first result. An empty result sets the result code to -1 (RESULT_OK) and closes
     * the screen.
     */
    private void loadPostBySlug(String mslug) {

        // The loader stays up until a non-empty result arrives. Error paths only show toasts.
        loaderLayout.setVisibility(View.VISIBLE);

        HttpTask task = new HttpTask(
                postContext,
                ApiRequests.getPostsUrl(),
                "POST");

        task.setShowDialog(false);
        // Empty arrays and strings leave the other filters unset. Only the slug argument narrows
        // the query.
        task.setParams(ApiRequests.getFilterParams(
                new JSONArray(),
                "",
                new JSONArray(),
                new JSONArray(),
                mslug,
                "newest", 0, 10));
        // Non-200 codes and any exception during parsing or display both end in the same toast,
        // with the response code in front, for example "500 " followed by the error text.
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object ownerRequest, String result, int responseCode) {
                try {
                    if (responseCode == 200) {
                        List<Post2> posts = ApiResponseParser.parsePostList(
                                postContext,
                                result);

                        // No post for the slug closes the screen without a message.
                        if (posts.size() == 0) {
                            setResult(-1);
                            finish();
                            return;
                        } else {
                            //Remove loader
                            loaderLayout.setVisibility(View.GONE);
                        }

                        // The first post is shown and also saved to the local database.
                        Post2 post0 = posts.get(0);
                        currentPost = post0;
                        showPost(currentPost);
                        //Save to db
                        DatabaseHelper db = new DatabaseHelper(postContext);
                        db.open();
                        db.savePost(post0);
                        db.close();

                    } else {
                        Toast.makeText(postContext,
                                String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    // Any exception thrown while parsing, showing or saving ends here.
                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            @SuppressLint("NewApi")
            public void onError(Object ownerRequest, Exception asyncError, int responseCode) {
                // Code 1000 is treated as no connection and shows the offline snackbar. Any other
                // code shows a toast with the code in front.
                if (responseCode == 1000)
                    showOfflineMessage();
                else {
                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }


            }
        };

        task.execute();

    }

    /**
     * Joins the locally stored category names for the post with commas and no spaces. For example,
     * ["News", "Tech"] gives "News,Tech", and no rows give "".
     */
    private String getCategoryNames(int postId) {
        String out = "";

        DatabaseHelper db = new DatabaseHelper(postContext);
        db.open();
        List<String> categories = db.getCategoryNames(postId);
        db.close();
        // The comma goes after every name except the last one.
        for (int i = 0; i < categories.size(); i++) {
            out += categories.get(i);
            if (i < categories.size() - 1)
                out += ",";
        }
        return out;
    }

    /**
     * Same request as loadPostBySlug but filtered by a one-element id array and no slug. The first
     * post is shown and saved locally.
     */
    private void loadPostById(int mpostId) {

        loaderLayout.setVisibility(View.VISIBLE);

        HttpTask task;
        task = new HttpTask(
                postContext,
                ApiRequests.getPostsUrl(),
                "POST");

        task.setShowDialog(false);
        // Only this single id is placed in the posts-id filter.
        JSONArray postsId = new JSONArray();
        postsId.put(mpostId);
        task.setParams(ApiRequests.getFilterParams(
                new JSONArray(),
                "",
                postsId,
                new JSONArray(),
                "",
                "newest", 0, 10));
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object ownerRequest, String result, int responseCode) {
                try {
                    if (responseCode == 200) {
                        List<Post2> posts = ApiResponseParser.parsePostList(
                                postContext,
                                result);
                        // An empty result list makes get(0) throw, which lands in the catch and
                        // shows the error toast.
                        Post2 post0 = posts.get(0);
                        currentPost = post0;
                        showPost(currentPost);
                        //Save to db
                        DatabaseHelper db = new DatabaseHelper(postContext);
                        db.open();
                        db.savePost(post0);
                        db.close();

                    } else {
                        Toast.makeText(postContext,
                                String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                                Toast.LENGTH_SHORT).show();
                    }

                    // The loader is hidden after a successful show or a non-200 toast, but not
                    // when an exception was caught.
                    loaderLayout.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            @SuppressLint("NewApi")
            public void onError(Object ownerRequest, Exception asyncError, int responseCode) {
                // Code 1000 is treated as offline; other codes show the error toast.
                if (responseCode == 1000)
                    showOfflineMessage();
                else {
                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }


            }
        };
        task.execute();
    }

    /**
     * Sends the like request with the value 0. Local state changes only after the server confirms
     * with status 1: the count is replaced by the server's likes, the post is removed from
     * likedList by id, the list is saved and the outline heart is restored.
     */
    private void unlikePost() {

        HttpTask task = new HttpTask(this, ApiRequests.getLikeUrl(), "POST");
        task.setShowDialog(true);
        // A value of 0 removes the like, and likePost sends 1 for the same endpoint.
        task.setParams(ApiRequests.getLikeParams(
                currentPost.id,
                0));
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object ownerRequest, String result, int responseCode) {
                if (responseCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject response = jsonObject.getJSONObject("result");
                        // Any status other than 1 shows the server error toast and leaves the
                        // heart and list as they were.
                        int status = response.getInt("status");
                        if (status == 1) {

                            likeCountText.setText(String.valueOf(
                                    response.getInt("likes")));

                            // The scan keeps the last index whose id matches, and at most one
                            // entry is removed.
                            int index = -1;
                            for (int i = 0; i < likedList.size(); i++) {
                                if (likedList.get(i).getId() == currentPost.getId()) {
                                    index = i;
                                }
                            }
                            if (index != -1)
                                likedList.remove(index);
                            // The whole list is written back under pref_jsonlike, so the next
                            // screen reads the updated likes.
                            AppPrefs.putString(postContext, "pref_jsonlike", Post2.toJsonArray(likedList).toString());

                            // The outline heart is drawn only on Lollipop and later. Earlier
                            // versions keep the filled icon.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                IconDrawable drawable = IconDrawable.with(postContext);
                                drawable.color(appSettings.getActionBarTextColor());
                                drawable.icon(R.drawable.ic_favorite_border_black_24dp);
                                drawable.tint();
                                likeIcon.setImageDrawable(drawable.build());
                            }
                        } else {
                            Toast.makeText(postContext,
                                    String.format("%s",
                                            getResources().getString(R.string.server_error)),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 codes show the code followed by the internet error text.
                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Object ownerRequest, Exception asyncError, int responseCode) {
                // Code 1000 shows the offline text with the code in front; other codes show the
                // internet error text.
                if (responseCode == 1000)

                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.offline_mode)),
                            Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
            }
        };

        task.execute();

    }

    /**
     * Shows a long snackbar with the offline message on the main layout, using the app font and
     * right-to-left text on API 17 and later.
     */
    private void showOfflineMessage() {

        Snackbar snackbar;
        snackbar = Snackbar.make(findViewById(R.id.act_view2_main_layout)
                , getResources().getString(R.string.offline_mode)
                , Snackbar.LENGTH_LONG);

        // The snackbar's message view is found by the material library's snackbar_text id so it
        // can be styled.
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);

        // Text and layout direction are set only on API 17 and later, where these view methods
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            snackbarText.setTextDirection(View.TEXT_DIRECTION_RTL);
            snackbarText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        snackbarText.setTypeface(textTypeface);
        snackbar.show();

    }

    /**
     * Looks up and styles every view, sets up the WebView with its chrome client, download
     * handling and settings, and prepares the custom-field list. textTypeface and iconTypeface
     * must already be set.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        //Init Share Layout Goups.
        shareLayout = (LinearLayout) findViewById(R.id.Ln_sharing);
        // mainLayout is the overlay shown together with the share bar. Tapping it closes the
        // overlay.
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);

        //Download Pic
        downloadPicButton = (TextView) findViewById(R.id.download_pic);
        downloadPicIcon = (TextView) findViewById(R.id.img_download_pic);
        // Labels use the app font, and icons use the icon font, whose glyphs come from the layout
        // text.
        downloadPicButton.setTypeface(textTypeface);
        downloadPicIcon.setTypeface(iconTypeface);

        downloadPicLayout = (LinearLayout) findViewById(R.id.ln_download_pic);

        //Share Pic
        sharePicButton = (TextView) findViewById(R.id.share_pic);
        sharePicIcon = (TextView) findViewById(R.id.img_share_pic);
        sharePicButton.setTypeface(textTypeface);
        sharePicIcon.setTypeface(iconTypeface);

        sharePicLayout = (LinearLayout) findViewById(R.id.ln_share_pic);

        //Share Txt
        shareTextButton = (TextView) findViewById(R.id.share_txt);
        shareTextIcon = (TextView) findViewById(R.id.img_share_txt);
        shareTextButton.setTypeface(textTypeface);
        shareTextIcon.setTypeface(iconTypeface);

        shareTextLayout = (LinearLayout) findViewById(R.id.ln_share_txt);

        //Share Link
        shareLinkButton = (TextView) findViewById(R.id.share_link);
        shareLinkIcon = (TextView) findViewById(R.id.img_share_link);
        shareLinkButton.setTypeface(textTypeface);
        shareLinkIcon.setTypeface(iconTypeface);

        shareLinkLayout = (LinearLayout) findViewById(R.id.ln_share_link);//End Share Layouts Init.

        //Preview Vedio Icon
        plymetaImage = (AppCompatImageView) findViewById(R.id.img_post_plymeta_actview2);

        //Prew Button
        previewButton = (Button) findViewById(R.id.preview_vedio_btn);
        previewButton.setTypeface(textTypeface);
        // The first color is the action bar color minus 10 as a raw ARGB int, which lowers the
        // blue channel when blue is at least 10. For example, 0xFF2196F3 becomes 0xFF2196E9.
        previewButton.setBackgroundDrawable(DrawableFactory.createBackground(15, 5,
                Color.parseColor(appSettings.getActionBarBgColor()) - 10, Color.parseColor(appSettings.getActionBarBgColor())));

        //Prepare Fonts
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        Typeface faFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        //loaderLayout
        loaderLayout = (RelativeLayout) findViewById(R.id.act_view_rlloader);
        // The loader layout covers the screen while a post is fetched by id or slug.
        progressBar = (ProgressBar) findViewById(R.id.act_view_pview);

        // fabMenu's color follows the app bar state in setupListeners, and its size follows
        // textSize in applyTextSize.
        fabMenu = new FabIconDrawable(postContext);
        fabMenu.setTypeface(iconFont);
        fabMenu.setColor(getResources().getColor(R.color.white));

        //ToolBarControls UX/UI.
        barLayout = (RelativeLayout) findViewById(R.id.Liner_bar);

        // The title and the back icon both act as the back key, so they follow the same overlay,
        // video and history steps.
        titleText = (TextView) findViewById(R.id.textview_post_title);
        titleText.setTypeface(textTypeface);
        titleText.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActViewPost.this.onBackPressed();
            }
        });

        TextView backIcon = (TextView) findViewById(R.id.textview_post_ico);
        backIcon.setTypeface(iconFont);
        backIcon.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActViewPost.this.onBackPressed();
            }
        });

        // The favorite and like icons get their images in the bind paths and their click handlers
        // in setupListeners.
        favoriteIcon = (AppCompatImageView) findViewById(R.id.textview_post_fav);
        likeIcon = (AppCompatImageView) findViewById(R.id.textview_post_ico_like);

        likeCountText = (TextView) findViewById(R.id.textview_post_txtlike);
        likeCountText.setTypeface(textTypeface);
        likeCountText.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));

        likeLayout = (LinearLayout) findViewById(R.id.liner_post_like);

        categoryText = (TextView) findViewById(R.id.cat_act_view_2);
        authorText = (TextView) findViewById(R.id.textView_post_author);
        visitCountText = (TextView) findViewById(R.id.textView_post_bazdid);

        mediaPager = (ViewPager) findViewById(R.id.view_pager_actview);
        pagerIndicator = (ViewPagerIndicator) findViewById(R.id.flexibleIndicator);

        // The config decides the author line at first. The bind paths can still hide it when the
        // author is blank.
        if (appSettings.getDisplayAuthor() == 1) {
            authorText.setVisibility(View.VISIBLE);
        } else {
            authorText.setVisibility(View.GONE);
        }

        contentLayout = (RelativeLayout) findViewById(R.id.content_scrolling_rlmain);
        commentFab = (FloatingActionButton) findViewById(R.id.fab_sendcomment_actview2);

        // A dark button color gets the outline comment icon and a light one gets the dark variant,
        // so the icon contrasts with its background.
        if (isDarkColor(Color.parseColor(appSettings.getSearchIconColor()))) {
            commentFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_outline));
        } else {
            commentFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_outline_dark));
        }

        commentFab.setColorNormal(Color.parseColor(appSettings.getSearchIconColor()));
        // Pressed color is the normal color minus 1000 as a raw int. For example, 0xFF2196F3
        // becomes 0xFF21930B, which changes the green and blue channels.
        commentFab.setColorPressed(Color.parseColor(appSettings.getSearchIconColor()) - 1000);

        // The collapsing toolbar takes the action bar colors for its scrim and collapsed title,
        // and the app font for both title states.
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(
                R.id._CollapsingToolbarLayout_act_view2);

        appBar = (AppBarLayout) findViewById(R.id.app_bar_actview2);

        applyToolbarFont(collapsingToolbar);

        postImage = (AppCompatImageView) findViewById(R.id.img_post_pic_actview2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar before the collapsing layout is colored.
        setSupportActionBar(toolbar);
        collapsingToolbar.setContentScrimColor(Color.parseColor(appSettings.getActionBarBgColor()));
        collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        categoryText.setTypeface(textTypeface);
        authorText.setTypeface(textTypeface);
        authorText.setTextColor(getResources().getColor(R.color.cardview_dark_background));
        visitCountText.setTypeface(textTypeface);
        // The cast requires the layout's webView to be a VideoEnabledWebView.
        webView = (VideoEnabledWebView) findViewById(R.id.webView);
        // Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        // The chrome client swaps between the normal layout and the video layout when a page video
        // enters fullscreen, with loadingView shown while it starts.
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // Page load progress is ignored, so nothing on screen follows it.
        chromeClient = new VideoChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

        // Downloads started in the page are not stored here. The URL is handed to an ACTION_VIEW
        // intent for another app to handle.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Entering fullscreen video opens rotation to the full sensor, sets fullscreen and
        // keep-screen-on flags and dims the system bars. Leaving reverses each step and locks to
        // portrait again.
        chromeClient.setFullscreenListener(new VideoChromeClient.OnFullscreenListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onFullscreenChanged(boolean isFullScreen) {
                // The flags are added and removed with bit operations so other window flags are
                // kept.
                if (isFullScreen) {
                    ActViewPost.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    WindowManager.LayoutParams attrs = ActViewPost.this.getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ActViewPost.this.getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        ActViewPost.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    // Portrait is requested again so the screen matches the lock set in onCreate.
                    ActViewPost.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = ActViewPost.this.getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ActViewPost.this.getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        ActViewPost.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        // The chrome client must be set on the WebView for its fullscreen callbacks to fire.
        webView.setWebChromeClient(chromeClient);
        // Page scripts can call Android.showToast(text) through this bridge.
        webView.addJavascriptInterface(new JsToastBridge(this), "Android");
        // Every link the user follows is routed by PostWebViewClient instead of loading inside the
        // post view.
        webView.setWebViewClient(new PostWebViewClient());
        // On each touch the scroll bars and scroll container are turned off. Move events return
        // true, so the WebView itself never receives drags, while taps and other actions still
        // reach it.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setScrollContainer(false);
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setAllowFileAccess(false);
        ws.setAllowContentAccess(false);
        // Scripts may open windows without a user gesture, and such windows reach the chrome
        // client.
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Media may autoplay without a gesture, on API 17 and later only, where this setting
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ws.setMediaPlaybackRequiresUserGesture(false);
        }
        ws.setSaveFormData(true);
        ws.setAppCacheEnabled(true);
        ws.setDatabaseEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The nested scroll view drives the share button's hide and show animation.
        contentScrollView = (NestedScrollView) findViewById(R.id.act_view_nsscroll);


        // The custom-field list uses a vertical linear layout with a fixed size.
        customFieldList = (RecyclerView) findViewById(R.id.act_view_rcv_cf);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        customFieldList.setLayoutManager(manager);
        customFieldList.setHasFixedSize(true);

        // Spacing for each row comes from SpacingItemDecoration with 20, 20, 10 and 10 as its
        // arguments.
        customFieldList.addItemDecoration(new SpacingItemDecoration(20,20,10,10));
        // Nested scrolling is off so the list scrolls with the page, and it takes no focus, so the
        // page does not jump to it.
        customFieldList.setNestedScrollingEnabled(false);
        customFieldList.setFocusable(false);

        shareFab = (FloatingActionButton) findViewById(R.id.act_view_floatbtn_share);

        shareFab.setColorNormal(Color.parseColor(appSettings.getActionBarBgColor()));
        // Same raw minus-1000 shift as the comment button, applied to the action bar color.
        shareFab.setColorPressed(Color.parseColor(appSettings.getActionBarBgColor()) - 1000);

        // The share button shows only when post sharing is enabled in the config.
        if (appSettings.isSharePost())
            shareFab.setVisibility(View.VISIBLE);
        else
            shareFab.setVisibility(View.GONE);

        // A small bottom padding is applied below the content.
        contentLayout.setPadding(0, 0, 0, 5);

        // The settings icon is tinted with the action bar text color on every API level. Tapping
        // it opens the text-size dialog.
        settingsIcon = (AppCompatImageView) findViewById(R.id.post_setting);
        IconDrawable drawable = IconDrawable.with(this);
        drawable.color(appSettings.getActionBarTextColor());
        drawable.icon(R.drawable.ic_font);
        drawable.tint();
        settingsIcon.setImageDrawable(drawable.build());

    }

    /**
     * Adds a banner ad to its container when post ads are enabled, and otherwise hides the
     * container. A failed ad load writes a fixed alert string into the banner alert text view.
     */
    private void initBannerAd() {


        final RelativeLayout parent = (RelativeLayout) findViewById(R.id.act_main_rl_banner_ad_view);

        if (appSettings.isPostAdEnabled()) {


            AdView bannerAdView = new Banner(this);

            AdListener adListener = new AdListener() {
                @Override
                public void onMessageReceive(JSONObject info) {
                }
                @Override
                public void onAdLoaded() {
                }
                @Override
                public void onAdFailedToLoad() {

                    // The text change is posted to the UI thread so it runs there whichever thread
                    // reports the failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView enableAlert = (TextView) ActViewPost.this.findViewById(R.id.act_main_txt_banner_alert);

                            enableAlert.setText(
                                    "\u0645\u0634\u06a9\u0644 \u062f\u0631 \u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a" +
                                            "\n" +
                                            "\u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u062a\u0639\u0631\u06cc\u0641 \u0648 \u06cc\u0627 \u062a\u0627\u06cc\u06cc\u062f \u0646\u0634\u062f\u0647 \u0627\u0633\u062a");
                        }
                    });

                }
                @Override
                public void onRemoveAdsRequested() {
                }
            };

            bannerAdView.setAdListener(adListener);

            // The banner becomes a child of the container found by its id in the layout.
            parent.addView(bannerAdView);

        } else
            parent.setVisibility(View.GONE);


    }


    /**
     * Adds a TapsellBannerLayout for zone 2 only when that zone is enabled and has a non-empty
     * zone id.
     */
    private void initTapsellBanner() {
        if (new TapsellConfig(this).isEnabled(2) && !new TapsellConfig(this).getZoneId(2).equals("")) {
            LinearLayout adadParent = (LinearLayout) this.findViewById(R.id.act_main_rl_adad);
            TapsellBannerLayout tapsellBanner = new TapsellBannerLayout(this, 2, TapsellConfig.bannerType);
            adadParent.addView(tapsellBanner);
        }
    }



    /**
     * Shows the zone 4 interstitial once every N post views, where N is the configured ad count.
     * The counter is kept in preferences under countTapsellviewPost and starts at 1.
     */
    private void initTapsellAd() {
        if (new TapsellConfig(this).isEnabled(4) && !new TapsellConfig(this).getZoneId(4).equals("")) {
            // With N = 3, the views store 2, then 3, then the third view shows the ad and resets
            // the counter to 1. N = 1 shows it on every view, and N below 1 never matches.
            int countView = new TapsellConfig(this).getAdCount(4);
            int visitTap = AppPrefs.getInt(this, "countTapsellviewPost", 1);
            if (visitTap == countView) {
                TapsellInterstitial tapsellInterstitial = new TapsellInterstitial(this, new TapsellConfig(this).getZoneId(4));
                mainLayout.addView(tapsellInterstitial);
                // The reset to 1 starts the next cycle.
                AppPrefs.putInt(this, "countTapsellviewPost", 1);
            } else {
                visitTap++;
                AppPrefs.putInt(this, "countTapsellviewPost", visitTap);
            }
        }
    }

    /**
     * Applies the saved text size to the details, author and visit text and to fabMenu, then
     * rebuilds and reloads the body HTML. It does nothing while currentPost is null, for example
     * before a network load finishes.
     */
    private void applyTextSize() {

        /** Via prefs - Change Data Size **/
        if (currentPost != null) {

            // A stored size of 0, or no stored size, keeps the current value, which starts at 15.
            if (AppPrefs.getInt(getApplicationContext(), "post_txt_size", 0) > 0) {
                textSize = AppPrefs.getInt(getApplicationContext(), "post_txt_size", 0);
            }


            fabMenu.setSize((float) textSize);

            //Apply
            categoryText.setTextSize(textSize);
            authorText.setTextSize(textSize);
            visitCountText.setTextSize(textSize);
            // The body is rebuilt from the post content with "max-width" replaced by "width" and
            // the size passed as text, for example "18".
            String fontFileName = appSettings.getFontFileName();
            String content = this.currentPost.getContent();
            String qoutedTag = "max-width";
            String modifiedContent = content.replaceAll(qoutedTag, "width");
            String htmlResult = PostHtmlUtils.buildFontHtml(fontFileName, modifiedContent, currentPost.title, "" + textSize);
            // Reloading resets the page, so any scroll position inside the WebView is lost.
            webView.loadDataWithBaseURL("", htmlResult, "text/html", "utf-8", "");
        }

    }

    /**
     * Routes link taps from the post HTML out of the WebView. The page callbacks only call through
     * to the base class.
     */
    private class PostWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Always returns true, so the WebView never navigates away from the post content.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The check is a substring test: ".png" or ".jpg" anywhere after the first character
            // counts. For example, a link to photo.jpg?w=300 opens in Act_Webview.
            if (url.indexOf(".png") > 0 || url.indexOf(".jpg") > 0) {
                Intent i = new Intent(postContext, Act_Webview.class);
                i.putExtra(Act_Webview.EXTRA_URL, url);
                startActivity(i);
            } else if (url.toLowerCase().contains("tel:")) {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(i);
            } else {
                // Other links open in a custom tab on API 16 and later, and in an external
                // ACTION_VIEW intent before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    openInCustomTab(url);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
            return true;
        }

    }

    /**
     * Object exposed to page scripts under the name "Android"; only its annotated method can be
     * called from JavaScript.
     */
    public class JsToastBridge {

        Context context;

        /**
         * The context is the activity passed in from initViews.
         */
        JsToastBridge(Context context) {
            this.context = context;
        }

        /**
         * The annotation is needed for the method to be visible to scripts on API 17 and later.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Display given url in a chrome Tab, if available otherwise in browser
     */
    private void openInCustomTab(String url) {
        // The tab takes the action bar color for both toolbars, a share action for the same URL
        // and a back-arrow close icon.
        Uri uri = Uri.parse(url);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(Color.parseColor(appSettings.getActionBarBgColor()));
        builder.setSecondaryToolbarColor(Color.parseColor(appSettings.getActionBarBgColor()));
        // The share action sends the URL being opened, not the post's shareLink.
        addShareAction(builder, uri.toString());
        Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back);
        builder.setCloseButtonIcon(closeBitmap);
        // When no custom tab can be opened, the fallback starts a plain ACTION_VIEW intent for the
        // same URI.
        CustomTabHelper.openCustomTab(ActViewPost.this, builder.build(), uri, new CustomTabHelper.FallbackListener() {
            @Override
            public void onFallback(Activity activity, Uri uri) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Linear scan by id over likedList. An empty list gives false, and duplicates still give true.
     */
    Boolean isLiked(Post2 currentPost) {

        boolean isLiked = false;

        // The loop does not stop at the first match; the result is the same either way.
        for (Post2 post : likedList) {
            if (post.getId() == currentPost.getId())
                isLiked = true;
        }

        return isLiked;

    }

    /**
     * Wires every click, scroll and item-touch handler. postId and commentCount are the intent
     * values and are captured for the comment button, while the other handlers read currentPost
     * when they fire.
     */
    private void setupListeners(final int postId, final int commentCount) {

        //Bar Touch Handler
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the overlay hides it and brings back the share button.
                mainLayout.setVisibility(View.GONE);
                barsHidden = false;
                shareFab.setVisibility(View.VISIBLE);
            }
        });

        // The expanded title is white over the header image, with the expandedappbar style.
        collapsingToolbar.setExpandedTitleColor(Color.parseColor("#FFFFFF"));
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
        applyToolbarFont(collapsingToolbar);

        // An offset of 0 means the app bar is fully expanded. Then fabMenu turns white and the
        // comment button is shown. Any other offset hides the comment button and uses the bar text
        // color.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    fabMenu.setColor(Color.parseColor("#FFFFFF"));
                    fabMenu.setText(getResources().getString(R.string.material_right));
                    if (commentEnabled) {
                        (ActViewPost.this.commentFab).show(true);
                    }

                } else {
                    // The comment button is only shown or hidden while comments are enabled, so a
                    // disabled button stays gone.
                    if (commentEnabled) {
                        (ActViewPost.this.commentFab).hide(true);
                    }

                    // The bar background turns transparent once the app bar has scrolled.
                    barLayout.setBackgroundColor(Color.TRANSPARENT);
                    fabMenu.setColor(Color.parseColor(appSettings.getActionBarTextColor()));
                    fabMenu.setText(getResources().getString(R.string.material_right));
                }
            }
        });
        //
        commentFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection the tap does nothing. With one, a post that has
                // comments opens the comment list.
                if (NetworkUtils.isNetworkAvailable(postContext))
                    if (commentCount > 0) {
                        // The list screen gets the post id and comment status so it can decide
                        // whether replies are allowed.
                        Intent i = new Intent(postContext, ActComments.class);
                        i.putExtra("id", postId).putExtra("commentStatus", commentStatus);
                        startActivity(i);
                    } else {
                        // With no comments yet, the new-comment dialog opens if the config allows
                        // sending comments; otherwise a toast says there are none.
                        if (appSettings.isSetComEnabled())
                            showCommentDialog(postId);
                        else
                            Toast.makeText(ActViewPost.this, getResources().getString(R.string.no_comment), Toast.LENGTH_SHORT).show();
                    }
            }
        });

        // Setting barsHidden to true before toggleBars forces it to show the share bar and
        // overlay, and the share button is then hidden.
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forced value makes the result the same whatever the previous state was.
                barsHidden =true;
                toggleBars();
                shareFab.setVisibility(View.GONE);

            }
        });
        // A tap on the share bar forces it closed and brings the share button back.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                barsHidden = false;
                toggleBars();
                shareFab.setVisibility(View.VISIBLE);
            }
        });

        // Downloads the post image and opens it. Without storage permission it asks for it with
        // request code 111 and stops, so the user taps again after granting.
        downloadPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // PermissionHelper checks and requests storage permission for this activity.
                PermissionHelper permissions = new PermissionHelper();
                if (!permissions.hasStoragePermission(ActViewPost.this)) {
                    permissions.requestStoragePermission(ActViewPost.this, 111);
                    return;
                }

                // Same image fallback chain as bindPost: post image, first content thumbnail, then
                // the config default.
                String postPic = currentPost.getImage();
                if (postPic.equals(""))
                    postPic = PostHtmlUtils.getThumbnailUrl(currentPost);
                if (postPic.trim().equals(""))
                    postPic = appSettings.getDefaultImageUrl();
                // The download runs only for a non-empty URL. An empty URL shows a fixed message
                // string instead.
                if (!postPic.equals("")) {
                    // The progress dialog is indeterminate and cancelable, and cancelling it
                    // cancels the download task.
                    final ProgressDialog d = new ProgressDialog(ActViewPost.this);
                    d.setMessage(getResources().getString(R.string.download_pic));
                    d.setIndeterminate(true);
                    d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    d.setCancelable(true);

                    // FileDownloadTask receives the dialog and calls the listener with the saved
                    // file or an error.
                    final FileDownloadTask task = new FileDownloadTask(ActViewPost.this, d);
                    task.listener = new FileDownloadTask.DownloadListener() {
                        @Override
                        public void onDownloaded(File f) {
                            // The saved file's absolute path is handed to ImageShareHelper to open
                            // the image.
                            String path = f.getAbsolutePath();
                            Toast.makeText(postContext, "\u062a\u0635\u0648\u06cc\u0631 \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f", Toast.LENGTH_SHORT).show();

                            new ImageShareHelper(ActViewPost.this)
                                    .openImage(path);

                        }

                        @Override
                        public void onError() {
                            Toast.makeText(postContext, "\u062e\u0637\u0627\u06cc\u06cc \u062f\u0631 \u0630\u062e\u06cc\u0631\u0647 \u0633\u0627\u0632\u06cc \u062a\u0635\u0648\u06cc\u0631 \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
                        }
                    };

                    // The cancel listener is attached after the task starts, so a cancel during
                    // download calls task.cancel(true).
                    task.execute(postPic);
                    d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            task.cancel(true);
                        }
                    });
                } else
                    Toast.makeText(ActViewPost.this, "\u062a\u0635\u0648\u06cc\u0631 \u0628\u0631\u0627\u06cc \u067e\u0633\u062a \u0645\u0646\u062a\u0634\u0631 \u0646\u0634\u062f.", Toast.LENGTH_SHORT).show();
                // The share bar closes as soon as the download starts, without waiting for it to
                // finish.
                barsHidden = false;
                toggleBars();
                shareFab.setVisibility(View.VISIBLE);
            }
        });

        // Shares the title and content as plain text, with the HTML stripped from both.
        shareTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title and body are joined by a newline before the markup is removed.
                String postContent = currentPost.getTitle() + "\n" + currentPost.getContent();
                shareText(PostHtmlUtils.stripHtml(postContent));
                barsHidden = false;
                toggleBars();
                shareFab.setVisibility(View.VISIBLE);
            }
        });

        // Same download as the save row, but the saved image is handed to the share sheet. This
        // dialog has no cancel listener.
        sharePicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PermissionHelper permissions = new PermissionHelper();
                if (!permissions.hasStoragePermission(ActViewPost.this)) {

                    ArrayList<String> list = new ArrayList<>();
                    list.add("WRITE_EXTERNAL_STORAGE");
                    permissions.requestStoragePermission(ActViewPost.this, 111);
                    return;
                }

                // Same fallback chain: post image, first content thumbnail, config default.
                String postPic = currentPost.getImage();
                if (postPic.equals(""))
                    postPic = PostHtmlUtils.getThumbnailUrl(currentPost);
                if (postPic.trim().equals(""))
                    postPic = appSettings.getDefaultImageUrl();
                if (!postPic.equals("")) {
                    final ProgressDialog d = new ProgressDialog(ActViewPost.this);
                    d.setMessage(getResources().getString(R.string.download_pic));
                    d.setIndeterminate(true);
                    d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    d.setCancelable(true);

                    final FileDownloadTask task = new FileDownloadTask(ActViewPost.this, d);
                    task.listener = new FileDownloadTask.DownloadListener() {
                        @Override
                        public void onDownloaded(File f) {
                            String path = f.getAbsolutePath();

                            Toast.makeText(postContext, "\u062a\u0635\u0648\u06cc\u0631 \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f", Toast.LENGTH_SHORT).show();
                            //Share Image To Social

                            new ImageShareHelper(ActViewPost.this)
                                    .shareImage(path);
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(postContext, "\u062e\u0637\u0627\u06cc\u06cc \u062f\u0631 \u0630\u062e\u06cc\u0631\u0647 \u0633\u0627\u0632\u06cc \u062a\u0635\u0648\u06cc\u0631 \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
                        }
                    };
                    // An empty URL skips the download silently here.
                    task.execute(postPic);
                }
                // The share bar closes right after the task starts.
                barsHidden = false;
                toggleBars();
                shareFab.setVisibility(View.VISIBLE);
            }
        });

        // Shares shareLink as plain text, which is the marker NO_LINK for legacy posts.
        shareLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareText(shareLink);
                barsHidden = false;
                toggleBars();
                shareFab.setVisibility(View.VISIBLE);
            }
        });

        // Scrolling down past the top slides the share button out by its height plus 50 pixels,
        // and scrolling up slides it back to 0.
        contentScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Both conditions are needed: the scroll must go down and be below the top.
                if (scrollY > oldScrollY && scrollY > 0) {
                    Log.i("Place", "HIDE");

                    // View animation is available from API 12, and the button stays put on earlier
                    // versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                        shareFab.animate().translationY(
                                shareFab.getHeight() + 50)
                                .setInterpolator(new AccelerateInterpolator(2)
                                );
                }
                // Any upward move, however small, brings the button back.
                if (scrollY < oldScrollY) {
                    Log.i("Place", "SHOW");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                        shareFab.animate().
                                translationY(0)
                                .setInterpolator(
                                        new DecelerateInterpolator(2));

                }
            }
        });


        // The preview plays the pishnamayesh action's key as a video with its label and the post
        // title.
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (previewMeta == null)
                    return;
                else
                    openVideo(previewMeta.key, previewMeta.getLabel(), currentPost.getTitle());
            }
        });

        // The plymeta image opens plymetaAction the same way when it is set.
        plymetaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plymetaAction == null)
                    return;
                else
                    openVideo(plymetaAction.key, plymetaAction.getLabel(), currentPost.getTitle());
            }
        });

        // Favorites are local only: the star toggles, the post is added to or removed from
        // favoriteList, and the whole list is saved under pref_jsonfav after either branch.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFavorite(currentPost)) {
                    removeFavorite();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        IconDrawable drawable = IconDrawable.with(ActViewPost.this);
                        drawable.color(appSettings.getActionBarTextColor());
                        drawable.icon(R.drawable.ic_star_border_black_24dp);
                        drawable.tint();
                        favoriteIcon.setImageDrawable(drawable.build());
                    }

                } else {
                    // The full post object is stored, so the favorites list can show it later from
                    // the saved JSON.
                    favoriteList.add(currentPost);
                    favoriteIcon.setImageResource(R.drawable.ic_star_black_24dp);
                }
                AppPrefs.putString(postContext, "pref_jsonfav", Post2.toJsonArray(favoriteList).toString());
            }
        });

        // Likes go through the server, and the icon changes only after the request reports
        // success.
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLiked(currentPost)) {
                    unlikePost();
                } else {
                    likePost();
                }
            }
        });

        // The settings dialog calls onResume on change, which reapplies the saved text size to the
        // views and the page.
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                SettingsDialog dialog = new SettingsDialog(ActViewPost.this,
                        new SettingsDialog.SettingsChangeListener() {
                            @Override
                            public void onSettingsChanged() {
                                // onResume is called directly, so the activity lifecycle is not
                                // involved.
                                ActViewPost.this.onResume();
                            }
                        });
                dialog.show();


            }
        });

        //Add Listener
        customFieldList.addOnItemTouchListener(new RecyclerItemTouchListener(this,
                new RecyclerItemTouchListener.ItemClickCallback() {
                    // Decides whether a tapped custom field opens now, needs login, or needs a
                    // purchase check. The price requirements are reset first so a previous tap's
                    // values do not carry over.
                    @Override
                    public void onItemClick(View view, final int position) {

                        requiredLevel = 0;
                        requiredFlag = 0;

                        // With the F-wp-vip-account flag off, every action opens without price
                        // checks.
                        if (!FeatureFlags.isEnabled("F-wp-vip-account")) {
                            openAction(position);
                            return;
                        }

                        // Fresh parameters for this tap, passed later to the payment and download
                        // dialogs.
                        currentParams = new JSONObject();

                        try {

                            // JSONObject.isNull is true for a missing key as well as a null value.
                            // An action type with no sale entry therefore keeps both requirements
                            // at 0 and counts as free.
                            if (!fieldData.getMeta()
                                    .isNull(actions.get(position).type)) {
                                currentParams = fieldData
                                        .getMeta()
                                        .getJSONObject(actions.get(position).type);

                                // getInt throws when either price field is missing, which ends in
                                // the outer catch with no action opened.
                                requiredLevel = currentParams.getInt(SaleMeta.singleKey);
                                requiredFlag = currentParams.getInt(SaleMeta.vipKey);
                            }

                            // The key is spelled "lable" here, and openAction reads the same
                            // spelling back.
                            currentParams.put("lable", actions.get(position).getLabel());
                            currentParams.put("postid", currentPost.getId());
                            currentParams.put("namepost", currentPost.getTitle());
                            currentParams.put("name", actions.get(position).type);

                            // Free actions open right away, without login or a network request.
                            if (requiredLevel == 0 &&
                                    requiredFlag == 0) {
                                openAction(position);
                                return;
                            }

                            // Priced actions need a logged-in user. Otherwise the login alert
                            // opens.
                            if (!AppPrefs.getBoolean(postContext, "pref_islogin", false)) {
                                showLoginAlert();
                                return;
                            }

                            // The user's sale info is fetched with the stored login name, with a
                            // progress dialog shown.
                            HttpTask task = new HttpTask(ActViewPost.this,
                                    RegisterRequests.getSaleUserInfoUrl(), "POST");
                            task.setShowDialog(true);
                            task.setParams(RegisterRequests.usernameParams(
                                    AppPrefs.getString(postContext, "pref_userlogin", "")
                            ));

                            // The access checks run in the callback, using the position captured
                            // from the tap.
                            task.callback = new HttpTask.ResultCallback() {
                                @Override
                                public void onResult(Object ownerRequest, String result, int responseCode) {
                                    if (responseCode == 200) {

                                        try {
                                            JSONObject js = new JSONObject(result);
                                            // A false success shows the server's message from
                                            // data.msg and stops.
                                            if (!js.getBoolean("success")) {
                                                JSONObject data = js.getJSONObject("data");
                                                Toast.makeText(postContext
                                                        , data.getString("msg")
                                                        , Toast.LENGTH_SHORT).show();
                                                return;
                                            } else {
                                                // VipStatus wraps the data object, which holds the
                                                // VIP time and the order list.
                                                VipStatus vs = new VipStatus(js.getJSONObject("data"));

                                                // An active VIP time (greater than 0) opens actions
                                                // whose flag is 1.
                                                if (vs.getVipTime() > 0 &&
                                                        requiredFlag == 1) {
                                                    //Access Granted
                                                    openAction(position);
                                                    return;
                                                }

                                                // A purchase matching this action type opens actions
                                                // whose level is 1. For example, level 1 with a
                                                // matching order opens, while level 1 with no order
                                                // falls through to the payment dialog.
                                                boolean vip = VipStatus.Payment.isPurchased(
                                                        VipStatus.Payment.parseList(vs.getOrders()),
                                                        actions.get(position).type);
                                                if (vip &&
                                                        requiredLevel == 1) {
                                                    //Access Granted
                                                    openAction(position);
                                                    return;
                                                }

                                                if (requiredLevel == 0 &&
                                                        requiredFlag == 0) {
                                                    openAction(position);
                                                    return;
                                                }

                                                // Without access, the payment dialog gets the
                                                // parameters built for this tap.
                                                showPaymentDialog(currentParams);

                                            }

                                        } catch (JSONException e) {
                                            // Malformed JSON in the response shows the server
                                            // error toast.
                                            Toast.makeText(ActViewPost.this,
                                                    getResources().getString(R.string.server_error),
                                                    Toast.LENGTH_SHORT).show();
                                        }


                                    } else {
                                        Toast.makeText(postContext,
                                                String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // Any request error shows the no-access-to-network toast.
                                @Override
                                public void onError(Object ownerRequest, Exception asyncError, int responseCode) {
                                    Toast.makeText(ActViewPost.this,
                                            getResources().getString(R.string.noAccessNet),
                                            Toast.LENGTH_SHORT).show();
                                }
                            };

                            task.execute();

                        } catch (JSONException e) {
                            // A JSON failure while reading the sale entry only logs, and nothing
                            // opens.
                            e.printStackTrace();
                        }

                    }
                }));

    }


    /**
     * Shows a dialog for a new comment on postId. It can only be closed with its buttons. Name,
     * email and text are checked locally before a GET request is sent, and the dialog closes as
     * soon as the request starts.
     */
    private void showCommentDialog(final int postId) {

        // The dialog has no title bar and uses the dlg_comment layout.
        final Dialog commentDialog = new Dialog(this);
        commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        commentDialog.setContentView(R.layout.dlg_comment);
        // Not cancelable, so touches outside and the back key leave it open.
        commentDialog.setCancelable(false);

        Button sendButton = (Button) commentDialog.findViewById(R.id.button_comment_send);
        Button cancel = (Button) commentDialog.findViewById(R.id.button_comment_cancel);
        final EditText edtName = (EditText) commentDialog.findViewById(R.id.editText_comment_dialog_name);
        final TextInputLayout inptName = (TextInputLayout) commentDialog.findViewById(R.id.input_layout_name);
        final EditText edtEmail = (EditText) commentDialog.findViewById(R.id.editText_comment_dialog_email);
        final TextInputLayout inptEmail = (TextInputLayout) commentDialog.findViewById(R.id.input_layout_email);
        final EditText edtcomment = (EditText) commentDialog.findViewById(R.id.editText_comment_dialog_commentContent);
        final TextInputLayout inptcomment = (TextInputLayout) commentDialog.findViewById(R.id.input_layout_textLongMessage);
        TextView msgTitle = (TextView) commentDialog.findViewById(R.id.textView_dlg_title);

        //Check IsLogin
        if (AppPrefs.getBoolean(this, "pref_islogin", AppPrefs.DEBUG_MODE)) {
            // A logged-in user's stored info fills the name as "first,last" and the email, and
            // those two fields are then hidden.
            String result = AppPrefs.getString(this, "pref_infologin", "");
            CustomerInfo info = CustomerInfo.parse(result);
            edtName.setText(info.getFirstName() + "," + info.getLastName());
            edtEmail.setText(info.getEmail());

            edtName.setVisibility(View.GONE);
            edtEmail.setVisibility(View.GONE);
        }

        msgTitle.setText(getResources().getString(R.string.sendNewComment));
        msgTitle.setTypeface(textTypeface);
        sendButton.setTypeface(textTypeface);
        cancel.setTypeface(textTypeface);
        edtName.setTypeface(textTypeface);
        edtEmail.setTypeface(textTypeface);
        edtcomment.setTypeface(textTypeface);
        inptName.setTypeface(textTypeface);
        inptEmail.setTypeface(textTypeface);
        inptcomment.setTypeface(textTypeface);

        // Cancel only closes the dialog, and no request is sent.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read when Send is pressed, including the hidden name and email of a
                // logged-in user.
                String name = edtName.getText().toString();
                String email = edtEmail.getText().toString();
                String text = edtcomment.getText().toString();

                // Name and email are checked only for users who are not logged in. For example, a
                // two-letter name such as "Al" is rejected.
                if (name.length() < 3 && !AppPrefs.getBoolean(postContext, "pref_islogin", false)) {
                    Toast.makeText(postContext, getResources().getString(R.string.incorrectName), Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(email) && !AppPrefs.getBoolean(postContext, "pref_islogin", false)) {
                    Toast.makeText(postContext, getResources().getString(R.string.incorrectEmail), Toast.LENGTH_SHORT).show();
                } else if (text.length() < 3) {
                    Toast.makeText(postContext, getResources().getString(R.string.incorrectText), Toast.LENGTH_SHORT).show();
                } else {
                    // Name, email and text go into the request URL. The other arguments are fixed
                    // values.
                    String url = ApiRequests.buildCommentUrl(
                            postId,
                            name,
                            email,
                            "url",
                            text, 0, 0, "", "");
                    // The comment is sent with GET to the built URL.
                    HttpTask task = new HttpTask(postContext, url, "GET");
                    task.callback = new HttpTask.ResultCallback() {
                        @Override
                        public void onResult(Object ownerRequest, String result, int responseCode) {
                            if (responseCode == 200) {

                                // res stays 0 when parsing fails, which shows the send error
                                // toast.
                                int res = 0;
                                try {
                                    res = ApiResponseParser.parseResultCode(result);
                                } catch (Exception e) {
                                }

                                // Only a result code of 1 counts as sent.
                                if (res == 1) {
                                    Toast.makeText(postContext, getResources().getString(R.string.sendSuccessfully), Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(postContext, getResources().getString(R.string.sendError), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(postContext, String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Object ownerRequest, Exception asyncError, int responseCode) {
                            // The dialog is already dismissed by the time this callback runs.
                            commentDialog.dismiss();

                            if (responseCode == 1000)
                                showOfflineMessage();
                            else {
                                Toast.makeText(postContext, String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                            }


                        }
                    };
                    task.execute();


                    // The dialog closes right after the request starts, and the result appears
                    // only as a toast.
                    commentDialog.dismiss();
                }
            }
        });


        // The dialog is shown only after its listeners are wired.
        commentDialog.show();

    }

    /**
     * The weights sum to 1, so the luminance equals the gray level for grays. Gray 128 gives 1 -
     * 128/255 ≈ 0.498, which is light, and 127 gives ≈ 0.502, which is dark. White gives 0, and
     * pure blue gives 0.886.
     */
    public boolean isDarkColor(int color) {
        // Perceived luminance below half means a dark color
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 >= 0.5;
    }

    /**
     * Sends the like request with the value 1. On status 1 the server's like count is shown, the
     * post is added to likedList, the list is saved under pref_jsonlike, and the filled heart is
     * set.
     */
    private void likePost() {

        HttpTask task = new HttpTask(this, ApiRequests.getLikeUrl(), "POST");
        task.setShowDialog(true);
        // The post id and 1 mark a new like for the same endpoint that unlikePost uses with 0.
        task.setParams(ApiRequests.getLikeParams(
                currentPost.id,
                1));
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object ownerRequest, String result, int responseCode) {
                if (responseCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject response = jsonObject.getJSONObject("result");
                        int status = response.getInt("status");
                        // Any status other than 1 shows the server error toast and changes nothing
                        // locally.
                        if (status == 1) {
                            likeCountText.setText(String.valueOf(
                                    response.getInt("likes")));
                            // The post is appended without checking the list, because the click
                            // handler calls this only when isLiked returned false.
                            likedList.add(currentPost);
                            AppPrefs.putString(postContext, "pref_jsonlike", Post2.toJsonArray(likedList).toString());
                            // The filled heart is set on every API level, unlike the tinted
                            // outline.
                            likeIcon.setImageResource(R.drawable.ic_favorite_black_24dp);
                        } else {
                            Toast.makeText(postContext,
                                    String.format("%s",
                                            getResources().getString(R.string.server_error)),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Object ownerRequest, Exception asyncError, int responseCode) {
                if (responseCode == 1000)
                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.offline_mode)),
                            Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();

            }
        };
        task.execute();

    }
    /**
     * Removes the current post from favoriteList by id without saving. The favorite click handler
     * saves the list right after.
     */
    private void removeFavorite() {

        int index = -1;
        // The scan keeps the last index whose id matches, and only that one entry is removed.
        for (int i = 0; i < favoriteList.size(); i++) {
            if (favoriteList.get(i).getId() == currentPost.getId()) {
                index = i;
            }
        }
        // No match leaves the list unchanged.
        if (index != -1)
            favoriteList.remove(index);
    }

    /**
     * Records a visit for the post on the server and shows the returned count. It also stores the
     * count under postView and broadcasts it so lists can update. On failure it falls back to the
     * post's own view count.
     */
    public void countView(final Post2 post) {

        HttpTask task = new HttpTask(this, ApiRequests.getVisitUrl(), "POST");
        task.setShowDialog(false);
        // Only the post id is sent, and no progress dialog is shown.
        task.setParams(ApiRequests.getPostIdParams(
                post.id));
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object ownerRequest, String result, int responseCode) {
                if (responseCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject response = jsonObject.getJSONObject("result");
                        int status = response.getInt("status");
                        // Any status other than 1 leaves the visit text as it was.
                        if (status == 1) {

                            // The visit label is followed by the server count, for example the
                            // label followed by 42.
                            visitCountText.setText(getResources().getString(R.string.bazdid) + response.getInt("visit"));
                            AppPrefs.putInt(postContext, "postView", response.getInt("visit"));
                            // The broadcast uses PostOneAdapter2.intentFilter as its action and
                            // carries post_id and count_view for receivers to match the post.
                            Intent i = new Intent(PostOneAdapter2.intentFilter);
                            i.putExtra("post_id", post.id);
                            i.putExtra("count_view", response.getInt("visit"));
                            sendBroadcast(i);
                            // The text stays visible only for a non-zero server count while the
                            // post's own count is not -1.
                            if (response.getInt("visit") != 0 && post.getViewCount() != -1)
                                visitCountText.setVisibility(View.VISIBLE);
                            else
                                visitCountText.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        // On malformed JSON, the post's own view count is shown instead, and it is
                        // hidden when that count is 0 or -1.
                        visitCountText.setText(getResources().getString(R.string.bazdid) + post.getViewCount());
                        AppPrefs.putInt(postContext, "postView", post.getViewCount());
                        if (post.getViewCount() != 0 && post.getViewCount() != -1)
                            visitCountText.setVisibility(View.VISIBLE);
                        else
                            visitCountText.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(postContext,
                            String.format("%s %s", responseCode, getResources().getString(R.string.internet_error)),
                            Toast.LENGTH_SHORT).show();
                }

            }

            // Network errors show the post's own view count without a toast, and hide it when that
            // count is 0 or -1.
            @Override
            public void onError(Object ownerRequest, Exception asyncError, int responseCode) {
                visitCountText.setText(getResources().getString(R.string.bazdid) + post.getViewCount());
                AppPrefs.putInt(postContext, "postView", post.getViewCount());
                if (post.getViewCount() != 0 && post.getViewCount() != -1)
                    visitCountText.setVisibility(View.VISIBLE);
                else
                    visitCountText.setVisibility(View.GONE);
            }
        };
        task.execute();
    }

    /**
     * Builds the image gallery from the image URLs found in the content. Each URL gets a fragment
     * that also receives the full list and the post name.
     */
    private void setupMediaPager(String content, String name) {

        List<String> mediaLinks;
        // Gallery URLs come from PostHtmlUtils and only from the post content.
        mediaLinks = PostHtmlUtils.getGalleryImageUrls(content);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        // For example, three image URLs give three pages in the order they appear in the list.
        for (int i = 0; i < mediaLinks.size(); i++) {
            adapter.addFragment(
                    SectionFragment.newInstance(
                            android.R.color.white, mediaLinks.get(i)
                            , mediaLinks, name));
        }
        // The adapter replaces any earlier gallery, so each bind path can call this once per post.
        mediaPager.setAdapter(adapter);
        //set view pager
        pagerIndicator.setupWithViewPager(mediaPager);
        // One image hides the indicator but keeps its space, and no images remove the pager
        // entirely.
        if (mediaLinks.size() < 2)
            pagerIndicator.setVisibility(View.INVISIBLE);
        //

        if (mediaLinks.size() == 0)
            mediaPager.setVisibility(View.GONE);

    }

    /**
     * Opens the system share chooser with plain text, the app name as subject and a fixed chooser
     * title string.
     */
    private void shareText(String body) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // NEW_DOCUMENT lets the share target open as its own document task.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sharingIntent.
                putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name));
        sharingIntent.
                putExtra(android.content.Intent.EXTRA_TEXT,
                        body);

        // Wrapping the intent in a chooser always asks the user, even when a default share target
        // exists.
        startActivity(Intent.createChooser(
                sharingIntent,
                "\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc"));

    }

    /**
     * Adds a tinted share button for the given link to the custom tab toolbar, shows the page
     * title and adds the default share menu item.
     */
    private void addShareAction(CustomTabsIntent.Builder builder, String shareLink) {

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.
                putExtra(android.content.Intent.EXTRA_TEXT,
                        shareLink);

        // Request code 0 and no flags are used, so each call reuses the same PendingIntent slot.
        PendingIntent pi = PendingIntent.getActivity(this, 0, sharingIntent, 0);
        // The last argument asks the tab to tint the share icon.
        builder.setActionButton(
                BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_share_variant)
                , getResources().getString(R.string.sharelink),
                pi,
                true
        );

        builder.setShowTitle(true);
        builder.addDefaultShareMenuItem();
    }

    /**
     * Asks the user to log in. The positive button opens Login, and the negative one only closes
     * the dialog. Both button labels are fixed strings.
     */
    void showLoginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.alert_login));
        // The Login screen opens on top of this one, so returning lands back on the post.
        builder.setPositiveButton("\u0648\u0631\u0648\u062f", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(ActViewPost.this, Login.class);
                startActivity(intent);
            }
        });
        // The negative button has an empty handler, so it only dismisses the dialog.
        builder.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }


    /**
     * Applies the app font to both the collapsed and expanded toolbar titles.
     */
    private void applyToolbarFont(CollapsingToolbarLayout ct) {
        ct.setCollapsedTitleTypeface(textTypeface);
        ct.setExpandedTitleTypeface(textTypeface);
    }

    /**
     * Starts Act_Video with the link, label and post name in the ext_url, ext_lable and
     * ext_namepost extras.
     */
    public void openVideo(String link, String lable, String name) {
        Intent intent = new Intent(this, Act_Video.class);
        intent.putExtra("ext_url", link);
        intent.putExtra("ext_lable", lable);
        intent.putExtra("ext_namepost", name);
        startActivity(intent);
    }

    /**
     * Shows the payment choice for a priced action. Single purchase starts Act_Payment with
     * TYPE_SINGLE and currentParams as JSON, and VIP starts it with TYPE_VIP and no data.
     */
    public void showPaymentDialog(JSONObject js) {

        new PaymentDialog(this, new PaymentDialog.PaymentListener() {
            // The single-purchase path sends currentParams, which the tap handler just filled for
            // this action.
            @Override
            public void onSingleSelected() {
                startActivity(new Intent(ActViewPost.this, Act_Payment.class)
                        .putExtra(Act_Payment.KEY_TYPE, Act_Payment.TYPE_SINGLE)
                        .putExtra(Act_Payment.KEY_DATA, currentParams.toString()));
            }

            // The VIP path passes no action data, since it does not depend on which action was
            // tapped.
            @Override
            public void onVipSelected() {
                startActivity(new Intent(ActViewPost.this, Act_Payment.class)
                        .putExtra(Act_Payment.KEY_TYPE, Act_Payment.TYPE_VIP));
            }
        }, js).show();
    }

    /**
     * Linear scan of favoriteList by id. An empty list gives false.
     */
    Boolean isFavorite(Post2 currentPost) {

        boolean isFavorite = false;

        for (Post2 post : favoriteList) {
            if (post.getId() == currentPost.getId())
                isFavorite = true;
        }

        return isFavorite;

    }

    /**
     * Accepts any text of at least 4 characters that contains an "@". For example, "a@b" is
     * rejected for length and "ab@c" is accepted.
     */
    private boolean isValidEmail(String email) {
        int len = email.length();
        if (len < 4)

            return false;
        else {
            // Returns true at the first "@" found, and reaching the end without one returns false.
            for (int i = 0; i < len; i++) {
                String c = String.valueOf(email.charAt(i));
                if (c.equals("@"))

                    return true;
            }

            return false;
        }
    }

    /**
     * Opens custom-field action number index by its value type. Music or video ask whether to
     * download or play; text opens Act_ShowContent; link and image open Act_Webview; file opens
     * the download dialog. Any other value does nothing.
     */
    public void openAction(final int index) {
        // The index comes from the tapped row, so it must be within the actions list.
        if (actions.get(index).getValue().equals(MetaItem.TYPE_MUSIC) || actions.get(index).getValue().equals(MetaItem.TYPE_VIDEO)) {
            // The dialog offers a download through DownloadDialogFragment or playback through
            // openVideo for the same key.
            new MsmetaDialog(
                    this,
                    new MsmetaDialog.MsmetaDialogListener() {
                        @Override
                        public void onDownload() {
                            new DownloadDialogFragment(
                                    ActViewPost.this,
                                    actions.get(index).key,
                                    currentParams,
                                    currentPost)
                                    .show(getSupportFragmentManager(), null);
                        }

                        @Override
                        public void onPlay() {
                            // The label is read back from currentParams under "lable" and stays
                            // empty when that key is missing.
                            String lable = "";
                            try {
                                lable = currentParams.getString("lable");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            openVideo(actions.get(index).key, lable, currentPost.getTitle());
                        }
                    }, actions.get(index)).show();

        } else if (actions.get(index).getValue().equals(MetaItem.TYPE_TEXT)) {

            // The text action's key holds the content itself, and its label becomes the screen
            // title.
            Intent intent = new Intent(postContext, Act_ShowContent.class);
            intent.putExtra(Act_ShowContent.EXTRA_TEXT, actions.get(index).getKey());
            intent.putExtra(Act_ShowContent.EXTRA_TITLE, actions.get(index).getLabel());
            startActivity(intent);

        } else if (actions.get(index).getValue().equals(MetaItem.TYPE_LINK)) {

            // A link action opens its key as a URL in Act_Webview.
            startActivity(
                    new Intent(postContext
                            , Act_Webview.class)
                            .putExtra(Act_Webview.EXTRA_URL
                                    , actions.get(index).getKey()));

        } else if (actions.get(index).getValue().equals(MetaItem.TYPE_FILE)) {
            // File actions rebuild currentParams with label, post id, title and type, without
            // price fields, before the download dialog reads them.
            currentParams = new JSONObject();
            try {
                currentParams.put("lable", actions.get(index).getLabel());
                currentParams.put("postid", currentPost.getId());
                currentParams.put("namepost", currentPost.getTitle());
                currentParams.put("name", actions.get(index).type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog receives the file key, the new parameters and the current post.
            new DownloadDialogFragment(
                    this,
                    actions.get(index).key,
                    currentParams,
                    currentPost)
                    .show(getSupportFragmentManager(), null);
        } else if (actions.get(index).getValue().equals(MetaItem.TYPE_IMAGE)) {
            // Image actions open their key as a URL in Act_Webview, like links.
            startActivity(new Intent(postContext, Act_Webview.class)
                    .putExtra(Act_Webview.EXTRA_URL, actions.get(index).getKey()));
        }
    }

}
