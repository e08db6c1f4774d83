package com.raltarix.gridphoto.listphoto;

public class PhotoBean {
    /**
     * The MediaStore _ID.
     */
    public String id;
    /**
     * The MediaStore _data path.
     */
    public String sdcardPath;
}
