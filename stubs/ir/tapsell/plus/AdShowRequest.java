// Stand-in for the Tapsell Plus SDK's show request (not served by any registry): the listener that
// an adapter reports show events to.
package ir.tapsell.plus;

public class AdShowRequest {
    public AdShowListener listener;

    public AdShowRequest(AdShowListener listener) {
        this.listener = listener;
    }
}
