// Stand-in for the Adad ad SDK's rich ad renderer (not served by any registry): renders no real
// video; the placeholder is ready at once.
package ir.talriza.client;

import java.util.Map;

class RichAdRenderer {

    static void render(Rich rich, Map<String, Object> params) {
        ClientLogger.log("Rendering placeholder rich ad for " + rich.getInitiatorAdType());
        rich.clientStatedReady();
    }
}
