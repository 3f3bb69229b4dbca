/*
 * Holds one menu entry (an id, a title, image data, and online and iap flags) and converts it to
 * and from a flat JSON object keyed by those five names.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemObject {
    String title;
    String imageData;
    String id;
    boolean online;
    boolean iap;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getImageData() {
        return imageData;
    }

    public String getTitle() {
        return title;
    }

    public void setIap(boolean iap) {
        this.iap = iap;
    }

    public boolean isIap() {
        return iap;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Every key must be present with the right type: a missing or mistyped key, or malformed text,
     * throws JSONException, and the method then returns null.
     */
    public static MenuItemObject fromJson(String json){
        MenuItemObject menuItemObject = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            menuItemObject = new MenuItemObject();
            menuItemObject.setId(jsonObject.getString("id"));
            menuItemObject.setIap(jsonObject.getBoolean("iap"));
            menuItemObject.setOnline(jsonObject.getBoolean("online"));
            menuItemObject.setTitle(jsonObject.getString("title"));
            menuItemObject.setImageData(jsonObject.getString("imageData"));
        } catch (JSONException e) {
            e.printStackTrace();
            // The object was already created before the failing get, so this drops the partly
            // filled one instead of returning it.
            menuItemObject = null;
        }

        return menuItemObject;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null id, title or imageData is left
     * out, and fromJson on that output returns null. On JSONException the result is null.
     */
    public String toJson(){
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",id);
            jsonObject.put("title",title);
            jsonObject.put("imageData",imageData);
            jsonObject.put("online",online);
            jsonObject.put("iap",iap);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }


}
