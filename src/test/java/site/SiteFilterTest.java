package site;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SiteFilterTest {

    /**
     * The "id" of each post in the answer, in the order given.
     */
    private static List<Integer> ids(SiteStore store, String in) throws Exception {
        JSONArray posts = store.posts(new JSONObject(in)).getJSONArray("post");
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) out.add(posts.getJSONObject(i).getInt("id"));
        return out;
    }

    /** A parent category takes in its children's posts; pages (from 0) follow each other, newest first. */
    @Test
    public void categoryWithChildrenIsPagedNewestFirst() throws Exception {
        SiteStore store = SiteStore.load(SiteServer.findSeed());
        // The JSON is left open after "page": so the loop appends the page number and the closing
        // brace. For example, page 1 ends with "page":1}.
        String in = "{\"filter\":{\"cat_id\":[\"3\"],\"tag\":[],\"post_id\":[]},\"sort\":\"newest\",\"count\":2,\"page\":";
        List<Integer> all = new ArrayList<>();
        // Two posts a page over pages 0 to 2: 2 + 2 + 1 gives the five ids.
        for (int page = 0; page < 3; page++) all.addAll(ids(store, in + page + "}"));
        assertEquals(Arrays.asList(11, 12, 14, 15, 16), all);
        // A filter with only a search, and no sort, count or page.
        assertEquals(Arrays.asList(13), ids(store, "{\"filter\":{\"search\":\"%D8%AA%DB%8C%D9%85+%D9%85%D9%84%DB%8C\"}}"));
    }
}
