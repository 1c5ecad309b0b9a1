// Stand-in for the Tapsell SDK's show options (not served by any registry); the app passes the
// defaults only.
package ir.tapsell.sdk;

public class TapsellShowOptions {
}
