package com.pelredor.tripigator.model;

/**
 * Contains tag for click on small side images in trip screen.
 * Tag consists of,
 * isImage : Checks whether it is image of map
 * position : position of image in Arraylist
 */
public class ClickTag {
    /**
     * Set in the constructor and changeable through setImage; callers read it to decide whether
     * position indexes the map image or a side image.
     */
    private boolean isImage;
    /**
     * Index into the list the tag was built from; nothing here checks it against that list's size.
     */
    private int position;

    public ClickTag(boolean isImage, int position) {
        this.isImage = isImage;
        this.position = position;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setImage(boolean image) {
        isImage = image;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
