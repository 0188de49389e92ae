package com.obrinix.obriNix.model;

/**
 * One photo of the user's album. pending is the server's code as text: "1" pending, "0" the
 * profile photo, "2" approved, "9" neither.
 */
public class AlbumObject {

    private String image;
    private String name;
    private String pending;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPending() {
        return pending;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }
}
