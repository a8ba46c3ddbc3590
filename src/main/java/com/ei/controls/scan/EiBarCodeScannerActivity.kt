/*
 * Scans a bar code and returns it to a calling fragment. startForResult launches the screen with a
 * fixed request code, wasStartedForResult lets the caller match that code in onActivityResult, and
 * getBarCode reads the scanned text from the result Intent. On creation the screen asks for the
 * camera permission and shows the scanner fragment only once it is granted; a refusal closes the
 * screen without setting a result.
 */
package com.ei.controls.scan

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ei.R
import com.ei.controls.activities.SingleFragmentActivity
import com.ei.controls.fragments.ReFragment
import com.ei.extensions.addOrReplaceSingleFragment
import com.tbruyelle.rxpermissions2.RxPermissions

class EiBarCodeScannerActivity : SingleFragmentActivity(R.layout.lisa_activity_layout_single_fragment) {

    companion object {

        fun getBarCode(data: Intent?): String? = data?.getStringExtra(EXTRA_BAR_CODE)

        fun startForResult(fragment: Fragment?) {
            // Does nothing when the fragment is null or has no activity, and the result is
            // delivered to the fragment rather than to its activity.
            fragment?.apply fragmentScope@{
                activity?.apply {
                    this@fragmentScope.startActivityForResult(
                        Intent(this, EiBarCodeScannerActivity::class.java),
                        BAR_CODE_SCANNER_REQUEST_CODE
                    )
                }
            }
        }

        fun wasStartedForResult(requestCode: Int): Boolean = BAR_CODE_SCANNER_REQUEST_CODE == requestCode
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        RxPermissions(this)
            .requestEach(Manifest.permission.CAMERA)
            .subscribe {
                if (it.granted) {
                    addOrReplaceSingleFragment(ReFragment.instantiate(EiBarCodeScannerFragment::class.java) as Fragment)
                    return@subscribe
                }

                finish()
            }
    }
}
