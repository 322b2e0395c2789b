/*
 * String-building helpers built on Java concatenation and StringBuilder. Concatenation turns a
 * null argument into the text "null", and an int, long, Uri or Fragment is written through its
 * toString. The appending helpers change the StringBuilder passed to them and return the whole
 * text so far.
 */
package app.text.util;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {

    /**
     * sb is changed in place by appending rv's exception label, and the whole accumulated text is returned.
     */
    public static String appendView(RecyclerView rv, StringBuilder sb) {
        // Null adapter, layout or context values print as "null", but a null rv throws before
        // anything is appended.
        sb.append(" " + rv + ", adapter:" + rv.getAdapter() + ", layout:" + rv.getLayoutManager() + ", context:" + rv.getContext());
        return sb.toString();
    }

    /**
     * For example, concatInt("id=", 5) returns "id=5".
     */
    public static String concatInt(String base, int value) {
        return base + value;
    }

    public static String concatLong(String base, long value) {
        return base + value;
    }

    public static String concatUri(String base, Uri uri) {
        return base + uri;
    }

    public static String concatFragment(String base, Fragment fragment, String suffix) {
        return base + fragment + suffix;
    }

    public static String concatTwo(String base, String value) {
        return base + value;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendParserDescription(XmlPullParser parser, StringBuilder sb, String attr) {
        // The parser's position text comes first and attr is appended after it, both to the
        // caller's builder.
        sb.append(parser.getPositionDescription());
        sb.append(attr);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String value) {
        // StringBuilder.append on a null String adds "null" rather than failing.
        return new StringBuilder().append(value);
    }

    public static StringBuilder newBuilderWith(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }
}
