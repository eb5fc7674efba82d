/*
 * Holds one Integer image value, which stays null until setImagePath sets it.
 */
package com.talrifen.levillagio;

public class ImageBean {

    private Integer imagePath;

    public void setImagePath(Integer imagePath) {
        this.imagePath = imagePath;
    }

    public Integer getImagePath() {
        return imagePath;
    }

}
