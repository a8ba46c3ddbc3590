/*
 * Shows one image full screen. newIntent packs the Uri under IMAGE_URI_EXTRA, and onCreate reads
 * it back, loads it into the ImageView and titles the toolbar with the file name. The toolbar's
 * navigation button closes the screen.
 */
package com.ei.controls.preview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.ei.R
import com.ei.controls.activities.SingleFragmentActivity
import com.ei.extensions.eiApplication
import com.ei.extensions.withParcelableExtra
import java.io.File

class EiImagePreviewActivity : SingleFragmentActivity(R.layout.lisa_image_preview_layout) {

    /**
     * Read once, on first access; null when the extra is absent.
     */
    private val imageUri: Uri? by lazy {
        intent.getParcelableExtra(IMAGE_URI_EXTRA)
    }

    companion object {
        fun newIntent(uri: Uri?): Intent = newIntent(
            eiApplication,
            EiImagePreviewActivity::class.java,
            Bundle().withParcelableExtra(IMAGE_URI_EXTRA, uri)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lisa_image_preview_layout)

        findViewById<ImageView>(R.id.full_screen_image)?.apply {
            setImageURI(imageUri)
        }

        findViewById<Toolbar>(R.id.toolbar)?.apply {
            // Uses the last path segment, e.g. /a/b/photo.jpg gives photo.jpg; a Uri with no path
            // leaves the title unchanged.
            imageUri?.path?.apply {
                title = File(this).name
            }
            setNavigationOnClickListener { finish() }
        }
    }

}
