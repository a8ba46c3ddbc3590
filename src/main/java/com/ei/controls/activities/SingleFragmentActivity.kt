package com.ei.controls.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ei.extensions.addOrReplaceSingleFragment

/**
 * This activity serves as "base" activity for applications that must display only one fragment.
 * @param layoutId the id of the layout representing the structure of the activity, or null to
 * set no layout.
 * @param fragmentClass the class of the [Fragment] handled by the activity (can be null, and defined
 * only in the [Intent] passed to the activity).
 * Note that FragmentClass, if not null, has priority over any defined new intent (ie it would not
 * be possible to change the fragment for this activity if one is already defined on creation).
 * @param activityTitle optional function to set the title of the activity. Can return null (in order
 * to preserve the title set in the manifest) or a String.
 */
open class SingleFragmentActivity(
    @LayoutRes open val layoutId: Int? = null,
    var fragmentClass: Class<out Fragment>? = null,
    private val activityTitle: ((SingleFragmentActivity) -> CharSequence?)? = null
) : AppCompatActivity() {

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With a null layoutId no content view is set.
        layoutId?.let {
            setContentView(it)
        }

        activityTitle?.invoke(this)?.let { title = it }

        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would duplicate it. The constructor's fragmentClass wins over the intent's
        // FRAGMENT_NAME. If both are null, no fragment is added.
        if (savedInstanceState == null) {
            (fragmentClass?.name ?: intent?.extras?.getString(FRAGMENT_NAME))?.let{ fragmentName ->
                val fragment = Fragment.instantiate(
                    this,
                    fragmentName,
                    intent.getBundleExtra(FRAGMENT_BUNDLE)
                )
                addOrReplaceSingleFragment(fragment)
            }
        }
    }

    companion object {
        // keys used to provide arguments to the activity
        /** Optional: Key to give the name of the fragment handled by the activity.
         * put in intent used when invoking [SingleFragmentActivity].
         */
        const val FRAGMENT_NAME = "SingleFragmentActivity.FRAGMENT_NAME"
        /** Optional: Key to give the bundle with the arguments of the Fragment to open when
         * the activity invoked.
         * put in intent used when invoking [SingleFragmentActivity].
         */
        const val FRAGMENT_BUNDLE = "SingleFragmentActivity.FRAGMENT_BUNDLE"

        /**
         * Passes no fragment class, so the fragment must come from the activity's constructor
         * argument.
         */
        fun newIntent(context: Context,
                      activityClass: Class<out SingleFragmentActivity>,
                      activityBundle: Bundle? = null,
                      fragmentBundle: Bundle? = null) = newIntent(context, activityClass, null, activityBundle, fragmentBundle)

        fun newIntent(context: Context,
                      activityClass: Class<out SingleFragmentActivity>,
                      fragmentClass: Class<out Fragment>?,
                      activityBundle: Bundle? = null,
                      fragmentBundle: Bundle? = null
        ): Intent {
            return Intent(context, activityClass).apply {
                // A null fragmentClass stores a null name, so getString yields null and the
                // activity falls back to its own fragmentClass.
                putExtra(FRAGMENT_NAME, fragmentClass?.name)
                // activityBundle is added after FRAGMENT_NAME, so a same-named key in it replaces
                // the name. fragmentBundle comes last and wins for FRAGMENT_BUNDLE.
                activityBundle?.let{ putExtras(it) }
                fragmentBundle?.let{ putExtra(FRAGMENT_BUNDLE, it) }
            }
        }
    }

}
