/*
 * Uses Jsoup to turn post HTML into display pieces: a thumbnail address, a plain-text excerpt,
 * gallery image addresses, and full HTML pages with inline CSS for a web view. The two
 * getThumbnailUrl overloads apply identical logic to Post2 and Post. Excerpt building runs
 * extractSummary, limitWords and stripHtml in sequence.
 */
package com.mivanix.wp.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.model.Post2;

public class PostHtmlUtils {
    /**
     * Prefers the item's image field, which must be non-null, and falls back to the first <img> in
     * the content; with no <img>, the empty image value is returned. absUrl resolves against the
     * parse base URI, and none is given here, so a relative src comes back empty.
     */
    public static String getThumbnailUrl(Post2 item) {
        if (!item.getImage().equals(""))
            return item.getImage();
        Element e = Jsoup.parse(item.getContent()).select(
                "img").first();
        if (e == null) {
            return item.getImage();
        } else {
            String s = e.absUrl("src");
            return encodeUrl(s);
        }
    }

    public static String getExcerpt(Post2 item) {
        return stripHtml(extractSummary(item.getContent()));
    }

    /**
     * Uses the same allow list as ApiRequests.encodeUrl: structure characters and '%' pass
     * through, so already-escaped addresses are not escaped twice, while spaces become %20.
     */
    public static String encodeUrl(String url) {
        return Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }

    /**
     * Text before a <!--more--> marker is the summary as it stands, with no word limit. Without
     * the marker, the whole text is cut by limitWords.
     */
    private static String extractSummary(String cs) {
        if (cs.contains("<!--more-->")) {
            return stripHtml(cs.substring(0, cs.indexOf("<!--more-->")));
        } else {
            cs = stripHtml(cs);
            return limitWords(cs);
        }
    }

    /**
     * Splits on single spaces and stops after the 21st piece (index 20), appending "...". For
     * example, 30 words give the first 21, each followed by a space, then "...". Shorter input
     * comes back whole with one trailing space, and consecutive spaces produce empty pieces that
     * count toward the limit.
     */
    public static String limitWords(String cs) {
        String str[] = cs.split(" ");
        String res = "";
        for (int i = 0; i < str.length; i++) {
            res += str[i] + " ";
            if (i == 20) {
                return res + "...";
            }
        }

        return res;
    }

    public static String stripHtml(String in) {
        Document html = Jsoup.parse(in);
        return html.text();
    }

    /**
     * Caps every element at 98% width with automatic height, so wide images scale down inside the
     * page.
     */
    public static String wrapHtmlPage(String in) {
        return "<html> \n" +
                "<head> \n" +
                "<style type=\"text/css\"> \n" +
                "body { \n" +
                "width:98%; \n" +
                "height: 98%; \n" +
                "float:right} \n" +
                "*{ \n" +
                "margin-left: 0; \n" +
                "margin-right: 0; \n" +
                "max-width: 98%; \n" +
                "height: auto; \n" +
                "} \n" +
                "</style> \n" +
                "</head> \n" +
                "<body> \n"
                + in +
                "</body> \n" +
                "</html> \n";
    }

    public static String getThumbnailUrl(Post item) {
        if (!item.getImage().equals(""))
            return item.getImage();
        Element e = Jsoup.parse(item.getContent()).select(
                "img").first();
        if (e == null) {
            return item.getImage();
        } else {
            String s = e.absUrl("src");
            return encodeUrl(s);
        }
    }

    /**
     * Collects the raw src of every <img> under elements with class "gallery", in document order,
     * without resolving it, then passes each through encodeUrl.
     */
    public static List<String> getGalleryImageUrls(String html) {
        List<String> images = new ArrayList<>();
        Document doc = Jsoup.parse(html);
        Elements galleryElements = doc.getElementsByClass("gallery");
        for (Element e : galleryElements) {
            Elements imgElements = e.getElementsByTag("img");

            for (Element img : imgElements) {
                String src = img.attr("src");
                images.add(encodeUrl(src));
            }
        }
        return images;
    }

    public static String buildFontHtml(String fontFileName, String content,
                                       String title, String fontSize) {
        // The title size is fontSize plus 5 pixels when fontSize parses as an integer, so "14"
        // gives 19. Any other text, such as "14px", keeps the default of 20.
        int titleFontSize = 20;
        try {
            titleFontSize = Integer.parseInt(fontSize) + 5;
        } catch (NumberFormatException e) {
        }
        ;
        if (title.length() > 0) {
            content = "<p style=\"font-size:" + titleFontSize + "px\">" + title + "</p>"
                    + content;
        }
        content = "<div style=\"float:none;margin:0 auto\">" + content + "</div>";
        // The font is loaded from the app's assets under font/, and the page is always
        // right-to-left.
        return "<html> \n" + "<head> \n" + "<style type=\"text/css\"> \n"
                + "@font-face {" + "font-family: MyFont;"
                + "src: url('file:///android_asset/font/" + fontFileName + "');"
                + "} \n" + "body { \n" + "font-family: MyFont; \n"
                + "font-size: " + fontSize + "; \n"
                + "direction: rtl; \n" + "padding-right: 0; \n"
                + "padding-left: 0; \n" + "width:100%; \n"
                + "background-color: #ffffff;\n"
                + "} \n" + "*{ \n" + "margin-left: 0; \n" + "margin-right: 0; \n"
                + "max-width: 99%; \n" + "height: auto; \n" + "} \n" + "</style> \n"
                + "</head> \n" + "<body> \n" + content + "</body> \n" + "</html> \n";
    }

    /**
     * Direction is ltr only when direction equals LayoutHelper.DIRECTION_LTR; any other value
     * gives rtl.
     */
    public static String buildDirectionalHtml(int direction, String fontPath, String body, String fontSize) {
        return "<html><head><style type=\"text/css\">"
                + "@font-face {" +
                "font-family: MyFont;" +
                "src: url('file:///android_asset/font/" + fontPath + "');" +
                "}" +
                "body {" +
                "font-family: MyFont;" +
                "font-size: " + fontSize + ";" +
                "direction: " + (direction == LayoutHelper.DIRECTION_LTR ? "ltr" : "rtl") + ";" +
                "padding-right: 0;" +
                "padding-left: 0;" +
                "width:98%;" +
                "background-color: white;" +
                "}" +
                "* {" +
                "margin-left: 2;" +
                "margin-right: 2;" +
                "max-width: 98%;" +
                "height: auto;" +
                "}" +
                "</style>" +
                "</head><body>" +
                body +
                "</body></html>";
    }
}
