package com.mivanix.wp.data;

/**
 * Links a cached post to one of its categories (term_taxonomy_id holds the category id).
 */
public class TermRelation {

    int postId;
    /**
     * Holds the category id; nothing here checks that either id exists.
     */
    int termTaxonomyId;

    public TermRelation(int postId, int termTaxonomyId) {
        this.postId = postId;
        this.termTaxonomyId = termTaxonomyId;
    }

    public int getPostId() {
        return postId;
    }
}
