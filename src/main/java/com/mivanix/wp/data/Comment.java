package com.mivanix.wp.data;

/**
 * A comment on a post; parentId is the comment it answers, 0 for none. replyText holds the
 * preview of that parent as the comment list shows it.
 */
public class Comment {

    int commentId;
    int postId;
    String author;
    String date;
    String content;
    int parentId;
    /**
     * Not set by the constructor and not stored by DatabaseHelper: it stays null until the list
     * code fills it.
     */
    public String replyText;

    /**
     * date is kept as the text it came as and is not parsed.
     */
    public Comment(int commentId, int postId, String author, String date, String content, int parentId) {
        this.commentId = commentId;
        this.postId = postId;
        this.author = author;
        this.date = date;
        this.content = content;
        this.parentId = parentId;
    }

    public int getCommentId() {
        return commentId;
    }

    public int getPostId() {
        return postId;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public int getParentId() {
        return parentId;
    }
}
