package imageviewer

import com.stfalcon.imageviewer.viewer.dialog.ImageViewerDialog

class DismissAction(val dialog: ImageViewerDialog) : () -> Unit
{
    // Dismissal always goes to dismiss() on dialog.a and takes no arguments.
    override fun invoke() = dialog.a.dismiss()
}
