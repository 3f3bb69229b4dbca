package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list;

import android.app.Activity;
import android.text.TextPaint;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;

/**
 * One searched element (a text's "content" or a link's "title") of a card, and, through getStringParts, one result
 * row per occurrence of a search word in it. A row keeps the line that holds the match as its shown text; when the
 * match lies too far into that line for the row, the shown text starts at a word just before the match, after "…".
 */
public class SearchItem {
    private static final String ELLIPSIS = "…";

    private Activity activity;
    private String cardId;
    private JSONObject jsonObjectElement;
    private String text;
    private int width;
    private int height;
    private String elementId;

    private String containgText;
    private int indexOfFind;
    private int indexOfFindAbsolute;
    private String wordThatFinded;

    /**
     * width and height are the result row's size in px (BluxListActivity: 481 and 84 units). The row's text is
     * 366/481 of the row wide, 25/84 of its height in size, or 21/84 on two lines for small text.
     */
    public SearchItem(Activity activity, String cardId, JSONObject jsonObjectElement, String text, int width, int height, String elementId) {
        this.activity = activity;
        this.cardId = cardId;
        this.jsonObjectElement = jsonObjectElement;
        this.text = text;
        this.width = width;
        this.height = height;
        this.elementId = elementId;
        this.containgText = text;
    }

    /**
     * One part per occurrence of each non-empty word in the text (case-sensitive, not overlapping), in ascending
     * order of the occurrence's index in the raw text.
     */
    public ArrayList<SearchItem> getStringParts(String[] words) {
        ArrayList<SearchItem> parts = new ArrayList<SearchItem>();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (word == null || word.length() == 0)
                continue;
            int index = text.indexOf(word);
            while (index >= 0) {
                parts.add(getPart(word, index));
                index = text.indexOf(word, index + word.length());
            }
        }
        // Several words can interleave; the item screen's arrows follow this order.
        Collections.sort(parts, new Comparator<SearchItem>() {
            @Override
            public int compare(SearchItem a, SearchItem b) {
                return a.indexOfFindAbsolute - b.indexOfFindAbsolute;
            }
        });
        return parts;
    }

    private SearchItem getPart(String word, int index) {
        SearchItem part = new SearchItem(activity, cardId, jsonObjectElement, text, width, height, elementId);
        int end = index + word.length();
        int lineStart = text.lastIndexOf('\n', index - 1) + 1;
        int lineEnd = text.indexOf('\n', end);
        if (lineEnd < 0)
            lineEnd = text.length();
        int start = getSnippetStart(lineStart, index, end);
        String prefix = start > lineStart ? ELLIPSIS : "";
        // A word that holds a newline keeps its length: the newline becomes a space.
        part.containgText = (prefix + text.substring(start, lineEnd)).replace('\n', ' ');
        part.indexOfFind = prefix.length() + index - start;
        part.indexOfFindAbsolute = index;
        part.wordThatFinded = word;
        return part;
    }

    /**
     * The line's start when the text up to the end of the match fits in two thirds of the row's text room.
     * Otherwise the farthest word start before the match from which "…" and the text up to the match's end still
     * fit there (the nearest word start only has to fit in the whole room), or the match itself.
     */
    private int getSnippetStart(int lineStart, int index, int end) {
        boolean small = "text".equals(jsonObjectElement.optString("type")) && "small".equals(jsonObjectElement.optString("size"));
        TextPaint paint = new TextPaint();
        if (LoadFonts.sansReg != null)
            paint.setTypeface(LoadFonts.sansReg);
        paint.setTextSize(height * (small ? 21f : 25f) / 84f);
        float room = width * 366f / 481f * (small ? 2 : 1);
        float budget = room * 2 / 3;
        if (paint.measureText(text, lineStart, end) <= budget)
            return lineStart;
        float ellipsisWidth = paint.measureText(ELLIPSIS);
        int start = index;
        boolean nearest = true;
        for (int i = index; i > lineStart; i--) {
            if (Character.isWhitespace(text.charAt(i - 1)) && !Character.isWhitespace(text.charAt(i))) {
                if (ellipsisWidth + paint.measureText(text, i, end) > (nearest ? room : budget))
                    break;
                start = i;
                nearest = false;
            }
        }
        return start;
    }

    public String getContaingText() {
        return containgText;
    }

    public int getIndexOfFind() {
        return indexOfFind;
    }

    public int getIndexOfFindAbsolute() {
        return indexOfFindAbsolute;
    }

    public String getWordThatFinded() {
        return wordThatFinded;
    }

    public String getCardId() {
        return cardId;
    }

    public String getElementId() {
        return elementId;
    }

    public JSONObject getJsonObjectElement() {
        return jsonObjectElement;
    }
}
