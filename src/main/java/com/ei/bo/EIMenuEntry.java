/*
 * Models one menu entry: title, subtitle, an icon given either as a Drawable or a resource id, a
 * target activity class, extras, intent flags, optional sub-entries and two authentication flags.
 * getIntent turns the stored class, extras and flags into an explicit Intent. Both fireIntent
 * variants build that Intent, pass it to the listener if one is set, and then start it. The
 * listener gets the same Intent object that is launched, so any change it makes takes effect.
 */
package com.ei.bo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.ei.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class EIMenuEntry {

	//DO NOT CHANGE THE KEY VALUE OF THE EXTRA ONCE IT IS STORED !!!
	public final static String singleExtraKey = "single_extra";

	final private String nameExtra = null;

	//The icon to display OR the icon res
	final private Drawable icon;
	/**
	 * Drawable constructors leave this default in place, and resource-id constructors set icon to
	 * null, so each constructor supplies exactly one icon form.
	 */
	private int iconRes = R.drawable.transparent;

	//String to display as title
	private String title;
	//String to display as subtitle
	private String subtitle;

	//declare this entry as selected
	private boolean selected = false;

	private Class<?> activityClass;
	/**
	 * Values must be Serializable because each one goes to Intent.putExtra(String, Serializable).
	 * getExtras hands out this live map, so outside edits change the next Intent. It must not be
	 * null, or addExtra and getIntent throw.
	 */
	private HashMap<String, Serializable> extras = new HashMap<String, Serializable>();
	/**
	 * Starts at 0. addFlags ORs bits in and setFlags replaces them; for example, addFlags(0x4)
	 * then addFlags(0x1) leaves 0x5.
	 */
	private int intentFlags;

	/**
	 * Stays null until setSubEntries is called; hasSubEntries treats null and empty the same.
	 */
	private ArrayList<EIMenuEntry> subEntries;

	/**
	 * Both authentication flags are only stored and reported here; neither fireIntent nor
	 * getIntent reads them.
	 */
	private boolean needsAuthentication=false;
	private boolean needsUnauthentication=false;

	/**
	 * Called synchronously just before launch, with the Intent that is about to be started.
	 */
	public interface EIMenuEntryListener {
		public void onIntentToBeFired(EIMenuEntry menuEntry, Intent intent);
	}

	private EIMenuEntryListener listener = null;

	/**
	 * Chains down to the five-argument form, with both authentication flags defaulting to false.
	 */
	public EIMenuEntry(String title, int iconId, Class<?> activtyClass) {
		this(title, iconId, activtyClass, false);
	}

	public EIMenuEntry(String title, int iconId, Class<?> activtyClass, boolean needsAuthentication) {
		this(title, iconId, activtyClass, needsAuthentication, false);
	}

	public EIMenuEntry(String title, int iconId, Class<?> activtyClass, boolean needsAuthentication, boolean needsUnauthentication) {
		this.title = title;
		this.iconRes = iconId;
		this.activityClass = activtyClass;
		this.needsAuthentication = needsAuthentication;
		this.needsUnauthentication = needsUnauthentication;
		// The final icon field has to be assigned in every constructor, so it is set to null
		// explicitly here.
		this.icon = null;
	}

	public EIMenuEntry(String title, Drawable icon, Class<?> activtyClass) {
		this(title, icon, activtyClass, false);
	}

	public EIMenuEntry(String title, Drawable icon, Class<?> activtyClass, boolean needsAuthentication) {
		this(title, icon, activtyClass, needsAuthentication, false);
	}

	public EIMenuEntry(String title, Drawable icon, Class<?> activtyClass, boolean needsAuthentication, boolean needsUnauthentication) {
		this.title = title;
		this.icon = icon;
		this.activityClass = activtyClass;
		this.needsAuthentication = needsAuthentication;
		this.needsUnauthentication = needsUnauthentication;
	}

	/**
	 * The order is fixed: build the Intent, notify the listener, then start, so the listener sees
	 * the Intent before the activity does.
	 */
	public void fireIntent(Activity activity) {
		Intent intent = getIntent(activity);
		if (getListener() != null) {
			getListener().onIntentToBeFired(this, intent);
		}
		activity.startActivity(intent);
	}

	public Intent getIntent(Activity activity) {
		// An explicit component Intent; the activityClass must be set before this is called.
		Intent intent = new Intent(activity, getActivityClass());

		for (String key : extras.keySet()) {
			intent.putExtra(key, extras.get(key));
		}

		// ORs the stored bits onto whatever flags the Intent already has, which is none for a new
		// Intent.
		intent.addFlags(getFlags());

		return intent;
	}

	public void fireIntent(Activity activity, Bundle bundle) {
		Intent intent = getIntent(activity);
		if (getListener() != null) {
			getListener().onIntentToBeFired(this, intent);
		}
		// Unlike the one-argument form, the bundle is passed as activity start options, not as
		// extras.
		ContextCompat.startActivity(activity, intent, bundle);
	}

	public void addExtra(String key, Serializable serializable) {
		getExtras().put(key, serializable);
	}

	public void addFlags(int flags) {
		intentFlags = intentFlags | flags;
	}

	public Class<?> getActivityClass() {
		return activityClass;
	}

	public String getExtraName() {
		// nameExtra is never assigned, so this always returns null
		return nameExtra;
	}

	public HashMap<String, Serializable> getExtras() {
		return extras;
	}

	public int getFlags() {
		return intentFlags;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getIconRes() {
		return iconRes;
	}

	public EIMenuEntryListener getListener() {
		return listener;
	}

	public ArrayList<EIMenuEntry> getSubEntries() {
		return subEntries;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns false for both a null list and an empty one.
	 */
	public boolean hasSubEntries() {
		return this.getSubEntries() != null && !this.getSubEntries().isEmpty();
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean needsAuthentication() {
		return needsAuthentication;
	}

	public boolean needsUnauthentication() {
		return needsUnauthentication;
	}

	public void setActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	public void setExtras(HashMap<String, Serializable> extras) {
		this.extras = extras;
	}

	public void setFlags(int flags) {
		this.intentFlags = flags;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void setListener(EIMenuEntryListener listener) {
		this.listener = listener;
	}

	public void setNeedsAuthentication(boolean needsAuthentication) {
		this.needsAuthentication = needsAuthentication;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSubEntries(ArrayList<EIMenuEntry> subEntries) {
		this.subEntries = subEntries;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
