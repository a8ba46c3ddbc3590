/*
 * Static helpers that store and read one Serializable under the fixed key SINGLE_EXTRA, either in
 * a fragment's arguments Bundle or in an activity's Intent. A value written with
 * getSingleExtraBundle or newIntentWithSingleExtra is read back by the matching getter.
 */
package com.ei.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;

import java.io.Serializable;

public class EIBundle {

	public static final String SINGLE_EXTRA = "single_extra";

	/**
	 * Create a {@link Bundle} holding a {@link Serializable} under {@link #SINGLE_EXTRA}
	 *
	 * @see #getSingleExtraFromActivity(EIActivity)
	 * @see #getSingleExtraFromFragment(EIFragment)
	 */
	public static Bundle getSingleExtraBundle(Serializable extra) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(SINGLE_EXTRA, extra);
		return bundle;
	}

	@Nullable
	public static Serializable getSingleExtraFromFragment(@NonNull EIFragment fragment) {
		Bundle bundle = fragment.getArguments();
		// Returns null when the fragment was given no arguments.
		return bundle != null ? bundle.getSerializable(SINGLE_EXTRA) : null;
	}

	@Nullable
	public static Serializable getSingleExtraFromActivity(@NonNull EIActivity activity) {
		// Reads the Intent that started the activity.
		return activity.getIntent().getSerializableExtra(SINGLE_EXTRA);
	}

	/**
	 * Add a {@link Serializable} to the intent with key {@link #SINGLE_EXTRA}
	 *
	 * @see #getSingleExtraFromActivity(EIActivity)
	 * @see #getSingleExtraFromFragment(EIFragment)
	 */
	public static Intent newIntentWithSingleExtra(Context context, Class<?> cls, Serializable extra) {
		Intent intent = new Intent(context, cls);
		// Goes through addSingleExtraToIntent so both write paths use the same key.
		return addSingleExtraToIntent(intent, extra);
	}

	public static Intent addSingleExtraToIntent(Intent intent, Serializable extra) {
		intent.putExtra(SINGLE_EXTRA, extra);
		// Returns the same Intent it was given, so calls can be chained.
		return intent;
	}

}
