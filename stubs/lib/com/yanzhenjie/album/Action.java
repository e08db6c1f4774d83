// Stand-in for the Album photo picker library (com.yanzhenjie.album), whose served 2.1.3 has no
// AlbumFile.fileID.
package com.yanzhenjie.album;

public interface Action<T> {
    void onAction(T result);
}
