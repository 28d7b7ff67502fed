package com.cylelor.mocehatstore.NewUI;

/**
 * One navigation drawer entry of DrawerMediaAdapter.
 */
public class DummyModel {

    private int id;
    // The drawer passes "" here and reads it nowhere.
    private String imageUrl;
    private String text;
    private int iconRes;

    public DummyModel(int id, String imageUrl, String text, int iconRes) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.text = text;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }
}
