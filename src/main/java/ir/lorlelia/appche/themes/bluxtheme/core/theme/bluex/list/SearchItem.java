package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;

// SKELETON: to be written
public class SearchItem {
    public SearchItem(Activity activity, String cardId, JSONObject jsonObjectElement, String text, int width, int height, String elementId) {
    }

    public ArrayList<SearchItem> getStringParts(String[] words) { return new ArrayList<>(); }
    public String getContaingText() { return null; }
    public int getIndexOfFind() { return 0; }
    public int getIndexOfFindAbsolute() { return 0; }
    public String getWordThatFinded() { return null; }
    public String getCardId() { return null; }
    public String getElementId() { return null; }
    public JSONObject getJsonObjectElement() { return null; }
}
