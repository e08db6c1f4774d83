// Stand-in for the Album photo picker library (com.yanzhenjie.album), whose served 2.1.3 has no
// AlbumFile.fileID.
package com.yanzhenjie.album;

public class AlbumFile {
    /**
     * The MediaStore _ID of the picked image.
     */
    public long fileID;
}
