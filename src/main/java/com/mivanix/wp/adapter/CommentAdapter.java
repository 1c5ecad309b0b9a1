/*
 * Shows comments in a RecyclerView and lets the user reply to one through a dialog that sends the
 * reply over HTTP. onBindViewHolder draws a letter avatar and fills in the author, date and text.
 * For a comment with a parent id it looks the parent up in the local database and shows a short
 * "reply to" quote. The reply button opens showReplyDialog if the network was available when the
 * adapter was built, and a snackbar otherwise. The dialog checks name, email and text, builds a
 * comment URL and runs an HttpTask whose callback reports the result in toasts.
 */
package com.mivanix.wp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.github.clans.fab.FloatingActionButton;
import com.mivanix.wp.CustomeViews.view.shape.TextDrawable;
import com.mivanix.wp.CustomeViews.view.textdrawable.util.AvatarStyle;
import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.NetworkUtils;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.data.Comment;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.pref.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    /**
     * settings is static so CommentHolder, a static nested class, can read it; each new adapter
     * overwrites it for all instances.
     */
    private Context context;
    private static com.mivanix.wp.api.AppConfig settings;

    private AvatarStyle avatarStyle = AvatarStyle.DEFAULT;

    /**
     * The adapter's own list; binding writes each reply item's replyText back into it.
     */
    private List<Comment> comments;
    /**
     * Rebuilt on each bind of a reply comment; only its first element is read.
     */
    private List<Comment> replies;

    /**
     * Sampled once in the constructor, so the reply button follows this value, not the current
     * network state.
     */
    private boolean online;

    /**
     * Static so CommentHolder's constructor can apply it; the font of the most recently built
     * adapter is used by every holder.
     */
    private static Typeface typeface;
    /**
     * Overwritten on every bind: 0 for a top-level comment, otherwise the parent id used in the
     * lookup below.
     */
    private int replyId;
    private String summary;

    /**
     * Anchor view for the offline snackbar.
     */
    private View rootView;

    public CommentAdapter(Context context, List<Comment> mComments, View rootView) {
        this.rootView = rootView;
        this.comments = mComments;
        this.context = context;

        // Must be set before any CommentHolder is created, because the holder's constructor reads
        // settings and typeface.
        settings = new AppConfig(context);
        Typeface userIconTypeface = Typeface.createFromAsset(context.getAssets(),
                "font/" + "fontawesome-webfont.ttf");
        typeface = settings.getFontTypeface();
        online = NetworkUtils.isNetworkAvailable(context);
    }

    private void showOfflineMessage () {
        final Snackbar snackbar = Snackbar.make(rootView, this.context.getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        // Applies the app font to the snackbar's own text view so it matches the rest of the
        // screen.
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(typeface);
        snackbar.show();
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        // An empty author name gives an avatar without a letter.
        String firstLetter = comments.get(position).getAuthor().isEmpty() ? "" : String.valueOf(comments.get(position).getAuthor().charAt(0));

        // Builds a 100x100 round avatar from the first letter and the style colour; for example,
        // author "abc" gives an "a" avatar.
        TextDrawable.TextDrawableBuilder builder = TextDrawable.builder()
                .toConfig();
        builder.setFont(typeface);
        builder.setWidth(100);
        builder.setHeight(100);
        TextDrawable avatarDrawable = builder.toStart().buildRound(firstLetter, avatarStyle.getColor());
        holder.avatar.setImageDrawable(avatarDrawable);

        holder.author.setText(comments.get(position).getAuthor());
        holder.date.setText(settings.convertDate(comments.get(position).getDate()));
        holder.content.setText(comments.get(position).getContent());
        // A parent id of 0 marks a top-level comment, so the quote area is hidden.
        if (comments.get(position).getParentId() == 0) {
            holder.replyLayout.setVisibility(View.GONE);
            holder.content.setText(comments.get(position).getContent());
            replyId = 0;
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            replyId = comments.get(position).getParentId();
            DatabaseHelper db = new DatabaseHelper(context);
            db.open();
            replies = new ArrayList<Comment>();
            // The parent is fetched with a where-clause built from replyId; for replyId 42 the
            // clause is comment_id='42'.
            replies.addAll(db.getComments("comment_id='" + replyId + "'"));
            db.close();
            // If the parent isn't in the local database, the quote shows the text-removed string
            // instead.
            if (replies.size() > 0) {
                // The quote reads "<ansTo> : <parent author>", then a newline and the start of the
                // parent text cut down by summarize.
                summary = summarize(replies.get(0).getContent());
                comments.get(position).replyText = context.getResources().getString(
                        R.string.ansTo)
                        + " : "
                        + replies.get(0).getAuthor()
                        + "\n"
                        + summary;
                holder.replyContent.setText(comments.get(position).replyText);
            } else {
                comments.get(position).replyText = context.getResources().getString(
                        R.string.textRemoved)
                        + "\n";
                holder.replyContent.setText(comments.get(position).replyText);
            }

        }

        // show Reply dialog
        holder.replyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (online) {
                    showReplyDialog(comments.get(position).getPostId(), position);
                } else {
                    showOfflineMessage();
                }
            }
        });
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_comment, parent, false);
        return new CommentHolder(view);
    }

    /**
     * Returns true only when the string has at least four characters and contains an '@'. Shorter
     * strings return false without a scan; for example, "a@b" gives false and "a@bc" gives true.
     */
    private boolean containsMention(String string) {
        boolean contains = false;
        int length = string.length();
        if (length < 4)
            return false;
        else {
            for (int i = 0; i < length; i++) {
                String temp = String.valueOf(string.charAt(i));
                if (temp.equals("@")) {
                    return true;
                }
            }
        }
        return contains;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Builds a dialog from dlg_comment to answer the comment at position. That comment's id
     * becomes the reply's parent id and post_id the target post, and nothing is sent until the
     * send button passes its checks.
     */
    public void showReplyDialog(final int post_id, final int position) {
        final int parent_id;

        parent_id = comments.get(position).getCommentId();
        final Dialog dlg = new Dialog(context);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dlg_comment);
        // Not cancelable, so only the cancel button or a send that starts a request closes it.
        dlg.setCancelable(false);
        Button p_sendComment = (Button) dlg.findViewById(R.id.button_comment_send);
        Button p_cancelComment = (Button) dlg.findViewById(R.id.button_comment_cancel);

        final EditText edt_name = (EditText) dlg.findViewById(R.id.editText_comment_dialog_name);
        TextInputLayout inputLayoutName = (TextInputLayout) dlg.findViewById(R.id.input_layout_name);
        final EditText edt_email = (EditText) dlg.findViewById(R.id.editText_comment_dialog_email);
        TextInputLayout inputLayoutEmail = (TextInputLayout) dlg.findViewById(R.id.input_layout_email);
        final EditText edtAddText = (EditText) dlg.findViewById(R.id.editText_comment_dialog_commentContent);
        TextInputLayout inputLayoutTextMessage = (TextInputLayout) dlg.findViewById(R.id.input_layout_textLongMessage);

        if (AppPrefs.getBoolean(context, "pref_islogin", AppPrefs.DEBUG_MODE)) {
            //is logged in true so get user name & email
            String infoCustomerJson = AppPrefs.getString(context, "pref_infologin", "");
            // Customer data comes from the JSON stored under pref_infologin. The name is filled as
            // "first,last", and both fields are hidden but still hold text, so the send checks
            // still pass.
            com.valreria.register.data.CustomerInfo info = com.valreria.register.data.CustomerInfo.parse(infoCustomerJson);
            edt_name.setText(info.getFirstName() + "," + info.getLastName());
            edt_email.setText(info.getEmail());
            edt_name.setVisibility(View.GONE);
            edt_email.setVisibility(View.GONE);
        }

        TextView dialogTitle = (TextView) dlg.findViewById(R.id.textView_dlg_title);
        dialogTitle.setText(context.getResources().getString(R.string.ansTo) + " : "
                + comments.get(position).getAuthor());
        dialogTitle.setTypeface(typeface);
        dlg.setTitle(": " + dialogTitle);

        inputLayoutName.setTypeface(typeface);
        inputLayoutEmail.setTypeface(typeface);
        inputLayoutTextMessage.setTypeface(typeface);
        p_sendComment.setTypeface(typeface);
        p_cancelComment.setTypeface(typeface);
        edt_name.setTypeface(typeface);
        edt_email.setTypeface(typeface);
        edtAddText.setTypeface(typeface);

        p_cancelComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        p_sendComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = edt_name.getText().toString();
                String email = edt_email.getText().toString();
                String commentText = edtAddText.getText().toString();

                // The checks run in order: name of at least 3 characters, email accepted by
                // containsMention, then text of at least 3 characters. Only the first failing
                // check shows a toast.
                if (name.length() < 3) {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.incorrectName), Toast.LENGTH_SHORT).show();
                } else if (!containsMention(email)) {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.incorrectEmail), Toast.LENGTH_SHORT).show();
                } else if (commentText.length() < 3) {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.incorrectText), Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable(context)) {

                        // The reply goes out as a GET request whose URL carries every field;
                        // parent_id links it to the comment being answered.
                        String url = ApiRequests.buildCommentUrl(post_id, name, email, "url", commentText, parent_id, 0, "", "");
                        HttpTask task = new HttpTask(context, url, "GET");
                        task.callback = new HttpTask.ResultCallback() {
                            @Override
                            public void onResult(Object tag, String response, int responseCode) {
                                // Success needs both HTTP 200 and a parsed result code of 1; if
                                // parsing fails, resultCode stays 0 and a send error is shown.
                                if (responseCode == 200) {
                                    int resultCode = 0;
                                    try {
                                        resultCode = ApiResponseParser.parseResultCode(response);
                                    } catch (Exception ignored) {
                                    }

                                    if (resultCode == 1) {
                                        Toast.makeText(context, context.getResources().getString(R.string.sendSuccessfully), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.sendError), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, String.format("%s %s", String.valueOf(responseCode), context.getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Object tag, Exception e, int responseCode) {
                                // Error code 1000 shows the offline snackbar; any other code is
                                // shown in a toast before the internet-error text, for example
                                // "500 <internet_error>".
                                if (responseCode == 1000) {
                                    showOfflineMessage();
                                } else {
                                    Toast.makeText(context, String.format("%s %s", String.valueOf(responseCode), context.getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        task.execute();

                        // The dialog closes as soon as the request starts, so the result is
                        // reported only through toasts or the snackbar.
                        dlg.dismiss();
                    } else {
                        showOfflineMessage();
                    }
                }
            }
        });

        dlg.show();
    }

    /**
     * Finds the row views once and applies the shared font. The reply button shows only when
     * settings allow comments; otherwise it is INVISIBLE, so it keeps its space in the layout.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {
        TextView author, date, content, replyContent;
        FloatingActionButton replyButton;
        RelativeLayout replyLayout;
        AppCompatImageView avatar;

        CommentHolder(View itemView) {
            super(itemView);
            author = (TextView) itemView.findViewById(R.id.textView_comment_author);
            date = (TextView) itemView.findViewById(R.id.textView_comment_date);
            content = (TextView) itemView.findViewById(R.id.textView_CommentContent);
            replyContent = (TextView) itemView.findViewById(R.id.textView_ReplayCommentContent);
            replyButton = (FloatingActionButton) itemView.findViewById(R.id.fab_replayIcon);
            avatar = (AppCompatImageView) itemView.findViewById(R.id.show_letter_author);
            replyLayout = (RelativeLayout) itemView.findViewById(R.id.replay_layout_comment);

            author.setTypeface(typeface);
            date.setTypeface(typeface);
            content.setTypeface(typeface);
            replyContent.setTypeface(typeface);
            if (settings.isSetComEnabled()) {
                replyButton.setVisibility(View.VISIBLE);
            } else {
                replyButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Splits on single spaces and adds each word plus a space up to index 5, then appends "..."
     * once the sixth word is reached, even if it is the last. For example, "a b c d e f g" gives
     * "a b c d e f ..." and "a b" gives "a b ".
     */
    public String summarize(String text) {
        String result = "";
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++) {
            result += words[i] + " ";
            if (i == 5) {
                result += "...";
                break;
            }
        }
        return result;
    }
}
