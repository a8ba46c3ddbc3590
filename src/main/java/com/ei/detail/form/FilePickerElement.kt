/*
 * Shows a form element that holds one chosen file as a uri. An image view previews the file, and
 * floating buttons let the user pick a file, view it full screen or remove it. Picking opens the
 * attachment bottom sheet, which starts a file-picker activity for either the folder or the
 * camera. The uri it returns replaces fileUri, and updateUI then refreshes the buttons and the
 * preview. A value set from outside is first written to disk, and the form value is rebuilt from
 * that file each time it is read.
 */
package com.ei.detail.form

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.ei.R
import com.ei.controls.preview.EiImagePreviewActivity
import com.ei.detail.ReFormElement
import com.ei.dialogs.AttachmentBottomSheetDialog
import com.ei.dialogs.listener.AttachmentBottomSheetDialogListener
import com.ei.extensions.eiApplication
import com.ei.extensions.getMimeType
import com.ei.extensions.getSnapshotUriOfPdf
import com.ei.extensions.setVisible
import com.ei.extensions.showBottomSheetDialog
import com.ei.utils.FileUtils
import com.ei.utils.Log
import com.ei.utils.safeLet
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import okhttp3.MediaType.Companion.toMediaTypeOrNull

open class FilePickerElement(
    val fragment: Fragment,
    @LayoutRes layoutId: Int,
    private val placeholder: String?,
    value: MediaResult?,
    title: String? = null,
    var attachmentBottomSheetDialog: AttachmentBottomSheetDialog? = null
) : ReFormElement<ImageView, MediaResult>(layoutId, title, value) {

    /**
     * The selected file. Null means nothing is picked, which decides which buttons are visible and
     * makes getElementValue return null.
     */
    private var fileUri: Uri? = null

    /**
     * Subclasses override these to pass a camera overlay and the accepted types to the picker. The
     * overlay's title also labels the element.
     */
    open fun getCameraOverlay(): CameraOverlay? = null
    open fun getMimeTypesRequired(): List<MimeType> = listOf(MimeType.IMAGE)

    private val imageView by elementFindViewById<ImageView>(inputId)
    private val titleTextView by elementFindViewById<TextView>(R.id.title)
    private val pickView by elementFindViewById<FloatingActionButton>(R.id.lisa_form_item_select)
    private val fullScreenView by elementFindViewById<FloatingActionButton>(R.id.lisa_form_item_full_screen)
    private val deleteView by elementFindViewById<FloatingActionButton>(R.id.lisa_form_item_delete)

    /**
     * Does nothing if no bottom sheet was given or the fragment has no activity. Otherwise it sets
     * the folder and camera callbacks again on each tap before showing the sheet.
     */
    private val pickViewListener = View.OnClickListener {
        attachmentBottomSheetDialog?.let { dialog ->
            fragment.activity?.let {
                dialog.dialogListener = (object : AttachmentBottomSheetDialogListener() {
                    override fun onItemFolderClick() {
                        pickFile(false)
                    }

                    override fun onItemCameraClick() {
                        pickFile(true)
                    }
                })
                it.showBottomSheetDialog(dialog)
            }
        }
    }
    private val fullScreenListener = View.OnClickListener {
        // A PDF is opened in an external viewer through FileUtils. Any other type is treated as an
        // image and shown in the preview activity.
        if (fileUri?.run { getMimeType() } == "application/pdf") {
            FileUtils.openFile(fileUri, "application/pdf")
        } else {
            it.context.startActivity(EiImagePreviewActivity.newIntent(fileUri))
        }
    }

    private fun deleteImage() {
        fileUri = null
        updateUI()
    }

    private fun updateUI() {
        // The pick button shows only while nothing is held. The full-screen and delete buttons
        // show only while a file is held.
        val hasImage = fileUri != null

        pickView?.setVisible(!hasImage)
        fullScreenView?.setVisible(hasImage)
        deleteView?.setVisible(hasImage)

        // A PDF is previewed through a snapshot image saved under /scans/. The placeholder is
        // loaded only when this block does not run, that is, when there is no uri or no context.
        safeLet(fileUri, imageView?.context) { fileUri, context ->
            val displayUri = if (fileUri.getMimeType() == "application/pdf") {
                fileUri.getSnapshotUriOfPdf(context, "/scans/")
            } else {
                fileUri
            }
            inputWidget?.setImageURI(displayUri)
        } ?: Picasso.get()?.load(placeholder)?.into(imageView)
    }

    override fun inflateAndFillViewInternal(inflater: LayoutInflater, parentHolder: ViewGroup?): View {
        val v = super.inflateAndFillViewInternal(inflater, parentHolder)
        titleTextView?.text = getCameraOverlay()?.title
        // Shows the placeholder right after inflation, before any value is set.
        Picasso.get()?.load(placeholder)?.into(imageView)
        pickView?.setOnClickListener(pickViewListener)
        deleteView?.setOnClickListener { deleteImage() }
        fullScreenView?.setOnClickListener(fullScreenListener)
        return v
    }

    /**
     * Rebuilt on every call by reading the whole file from disk, so the result follows the current
     * uri rather than the value first passed in.
     */
    override fun getElementValue(): MediaResult? {
        return fileUri?.let { fileUri ->
            MediaResult(
                FileUtils.getBinaryContent(fileUri),
                FileUtils.getFileName(fileUri),
                FileUtils.getMimeType(eiApplication, fileUri).toMediaTypeOrNull()
            )
        }
    }

    override val inputWidget: ImageView? get() {
        return imageView
    }

    /**
     * The incoming bytes are written to a new file under /scans/ and its uri is kept. A null value
     * leaves the current file in place. If saving throws, the error is logged, the previous uri
     * stays, and the UI is still refreshed.
     */
    override fun onElementValueSet(value: MediaResult?) {
        try {
            value?.let {
                fileUri = FileUtils.saveFile("/scans/", it.base64ImageData ?: ByteArray(0))
            }
        } catch (e: Exception) {
            Log.e(e)
        }
        updateUI()
    }

    internal fun pickFile(shouldStartCamera: Boolean) {
        fragment.startActivity(
            EiFilePickerRequestActivity.newIntent(
                fragment,
                shouldStartCamera,
                getCameraOverlay(),
                ArrayList(getMimeTypesRequired())
            ) { fileUri ->
                fileUri?.let {
                    this.fileUri = it
                    updateUI()
                }
            }
        )
    }
}
