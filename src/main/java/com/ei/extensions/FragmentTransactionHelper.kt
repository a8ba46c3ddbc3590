package com.ei.extensions

import android.os.Build
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionSet
import com.ei.controls.common.EIFragmentAnimator
import com.ei.controls.fragments.EIFragment
import com.ei.utils.Log

internal object FragmentTransactionHelper {

    /**
     * Replaces [layoutId] contents with another [Fragment], falling back to adding it
     * if the replace fails.
     *
     * Applying animations
     * @param animator replace animator; its max duration is also set as the out animation
     * duration of the [EIFragment] currently shown in [layoutId]
     *
     * Without an [animator], a [parentFragment] gets the minimal nested transaction duration.
     *
     * For shared element animations (devices below API 29 only), pass in a hashmap of
     * [View] to transition name values to [sharedElements]
     */
    fun getAddOrReplaceTransaction(fragmentManager: FragmentManager,
                                   fragment: Fragment, addToBackStack: Boolean = false, layoutId: Int,
                                   parentFragment: Fragment? = null, tag: String? = null, animator: EIFragmentAnimator? = null
                                   ,sharedElements:HashMap<View,String>?=null,sharedElementTransition: TransitionSet?=null): FragmentTransaction {


                val transaction: FragmentTransaction =
                        fragmentManager.beginTransaction()
                //Setting fragment transactions
                if (animator != null) {
                    animator.applyToTransaction(transaction, fragment)

                    // Looked up before this transaction is committed, so it is the fragment
                    // currently shown in layoutId, which will animate out.
                    val topFragment = fragmentManager.findFragmentById(layoutId)
                    if(topFragment is EIFragment){
                        topFragment.setOutAnimationDuration(animator.getMaxAnimationDuration())
                    }
                } else if (parentFragment != null) {
                    // Only used when no animator is given; an animator takes precedence over the
                    // nested minimum.
                    EIFragmentAnimator.applyMinDurationNestedTransaction(transaction,parentFragment)
                }

                //Shared elements for devices < API 29 (Q)
                if (Build.VERSION.SDK_INT < 29) {
                    // The same transition serves both entering and returning.
                    sharedElementTransition?.let {
                        fragment.sharedElementEnterTransition =it
                        fragment.sharedElementReturnTransition =it
                    }

                    sharedElements?.let { elements ->

                            elements.forEach { (k, v) ->
                                transaction.addSharedElement(k, v)
                            }
                        }
                    }

            // Lets the FragmentManager reorder and merge redundant operations across pending
            // transactions.
            transaction.setReorderingAllowed(true)
            // If replace throws, the fragment is added on top of the existing contents instead.
            try {
                transaction.replace(layoutId, fragment)
                Log.d("Replacing fragment with $fragment")
            } catch (e: Exception) {
                transaction.add(layoutId, fragment)
                Log.d("Adding fragment with $fragment")
            }
            // tag becomes the back stack entry name; null is accepted.
            if (addToBackStack) transaction.addToBackStack(tag)

                // Returned uncommitted; the caller must commit it.
                return transaction
    }


}
