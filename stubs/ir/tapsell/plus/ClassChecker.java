// Stand-in for the Tapsell Plus SDK's class checker (not served by any registry): tells whether an
// ad network's SDK is in the app.
package ir.tapsell.plus;

public class ClassChecker {

    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
