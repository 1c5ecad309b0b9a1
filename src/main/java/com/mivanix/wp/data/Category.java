package com.mivanix.wp.data;

/**
 * A post category of the site, as "?cats" lists it; parentId is 0 for a top-level category.
 */
public class Category {

    /**
     * The fields are package-private so DatabaseHelper can write them straight into the
     * "categories" columns; count and description have no getters.
     */
    int id;
    String title;
    int parentId;
    int count;
    String description;

    public Category(int id, String title, int parentId, int count, String description) {
        this.id = id;
        this.title = title;
        this.parentId = parentId;
        this.count = count;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getParentId() {
        return parentId;
    }
}
