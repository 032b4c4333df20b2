// Stand-in for StfalconImageViewer's ImageLoader (com.stfalcon.imageviewer, not served here): the
// caller loads image into the viewer's ImageView.
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
