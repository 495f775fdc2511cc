/*
 * A TextView that turns a list of StringPair entries into one line of their keys. The joined
 * string is looked up by the list itself in a map shared by every instance, so binding the same
 * list again skips rebuilding it.
 */
package com.norvizo.watchfield.view.praise;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点赞人列表：昵称用顿号连成一行文字
 * The joined text of each list is cached until clearPraiseWidgetCache.
 */
public class PraiseWidget extends TextView {

    /**
     * Lookup uses the list's equals and hashCode. StringPair does not override equals, so two
     * lists match only if they hold the same pair objects in the same order.
     */
    private static final Map<List<StringPair>, String> textCache = new HashMap<List<StringPair>, String>();

    public PraiseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataByArray(List<StringPair> pairs) {
        String text = textCache.get(pairs);
        if (text == null) {
            StringBuilder names = new StringBuilder();
            // A null list is cached as well, since HashMap allows a null key, and it shows empty
            // text.
            if (pairs != null) {
                for (StringPair pair : pairs) {
                    if (names.length() > 0) {
                        names.append("、");
                    }
                    // A null nickname still adds a separator, so keys A, null, B give "A、、B".
                    names.append(pair.key == null ? "" : pair.key);
                }
            }
            text = names.toString();
            textCache.put(pairs, text);
        }
        setText(text);
    }

    public static void clearPraiseWidgetCache() {
        textCache.clear();
    }
}
