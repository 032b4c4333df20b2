// Stand-in for the media-picker library's (com.melvora, "Lassi") picker screen: a toolbar over the
// gallery (ActivityMediaPickerBinding), with MediaPickerFragment in ftContainer. The images picked are
// returned with RESULT_OK as an ArrayList<MiMedia> under "selected_media"; back cancels.
// With CAMERA_AND_GALLERY the stand-in still offers the gallery only.
package com.melvora.presentation.picker

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.melvora.R
import com.melvora.data.media.MiMedia
import com.melvora.databinding.ActivityMediaPickerBinding

class MediaPickerActivity : AppCompatActivity() {

    val config: PickerConfig by lazy {
        @Suppress("DEPRECATION")
        intent.getSerializableExtra(PickerConfig.EXTRA) as? PickerConfig ?: PickerConfig()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMediaPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setTitle(R.string.lassi_gallery)
        if (config.toolbarColor != 0)
            binding.toolbar.setBackgroundColor(ContextCompat.getColor(this, config.toolbarColor))
        if (config.toolbarResourceColor != 0)
            binding.toolbar.setTitleTextColor(ContextCompat.getColor(this, config.toolbarResourceColor))
        if (config.statusBarColor != 0)
            window.statusBarColor = ContextCompat.getColor(this, config.statusBarColor)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.ftContainer, MediaPickerFragment())
                .commit()
        }
    }

    fun deliver(selected: ArrayList<MiMedia>) {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_MEDIA, selected))
        finish()
    }

    companion object {
        const val EXTRA_SELECTED_MEDIA = "selected_media"
    }
}
