// Stand-in for com.danikula.videocache.CacheListener (AndroidVideoCache), which no Maven registry
// serves: told how much of a URL is in the cache.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {

    /** Called on the main thread; cacheFile is the partial file until percentsAvailable is 100. */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
