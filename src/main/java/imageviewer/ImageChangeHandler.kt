package imageviewer

import com.stfalcon.imageviewer.viewer.dialog.ImageViewerDialog

class ImageChangeHandler(val dialog: ImageViewerDialog) : (Int) -> Unit
{
    // With no listener set, a page change is ignored and the call just returns Unit.
    override fun invoke(position: Int) = dialog.d.imageChangeListener?.onImageChange(position) ?: Unit
}
