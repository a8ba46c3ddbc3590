/*
 * Hosts a ZXing camera view that decodes bar codes and hands the first result back to its
 * activity. createView builds the scanner view inside the layout's holder. fillView registers this
 * fragment as the result handler and starts the camera. onPause unregisters it and stops the
 * camera. A decoded result is sent under EXTRA_BAR_CODE with RESULT_OK, and then the activity
 * finishes.
 */
package com.ei.controls.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ei.R
import com.ei.controls.fragments.ReFragment
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

class EiBarCodeScannerFragment : ReFragment(), ZXingScannerView.ResultHandler {
    private var scannerView: ZXingScannerView? = null

    private fun initPreview() {
        scannerView?.setResultHandler(this)
        scannerView?.startCamera()
    }

    private fun releaseResources() {
        scannerView?.setResultHandler(null)
        scannerView?.stopCamera()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater?.inflate(R.layout.lisa_bar_code_scanner_fragment_layout, container, false)
        (view?.findViewById<View>(R.id.scan_view_holder) as ViewGroup).apply {
            scannerView = ZXingScannerView(this@EiBarCodeScannerFragment.context)
            addView(scannerView)
        }

        return view
    }

    override fun fillView() {
        super.fillView()
        initPreview()
    }

    override fun handleResult(result: Result) {
        Intent().apply {
            putExtra(EXTRA_BAR_CODE, result.text)
            // The text goes back to whoever started the activity for a result, and getBarCode
            // reads it there.
            activity?.setResult(Activity.RESULT_OK, this)
            activity?.finish()
        }
    }

    override fun onPause() {
        super.onPause()
        releaseResources()
    }
}
