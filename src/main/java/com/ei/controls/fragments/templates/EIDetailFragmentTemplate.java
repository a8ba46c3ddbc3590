package com.ei.controls.fragments.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.detail.EIDetailElement;
import com.ei.detail.EIDetailFooterNote;
import com.ei.detail.EIDetailImageButton;
import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Detail screen built from four lists kept apart from the views: detail elements (inside
 * eiDetail), text buttons, image buttons and footer notes. Each add or remove updates its list
 * first. It touches the views only when the matching holder exists and an activity is attached.
 * onCreateMainView later inflates whatever the lists hold, so items added before the view exists
 * still appear.
 */
public abstract class EIDetailFragmentTemplate extends EIFragment implements EIFragmentCommonInterface 
{
	private ViewGroup detailHolder;
	private ViewGroup buttonHolder;
	private final EIDetailElement eiDetail;
	private final Vector<EIDetailElement> eiDetailButtons;
	
	private final Vector<EIDetailImageButton> eiDetailImageButtons;
	
	private final Vector<EIDetailFooterNote> eiDetailFooterNotes;
	
	private ViewGroup emptyViewHolder = null;
	
	public EIDetailFragmentTemplate()
	{
		// eiDetail serves only as a container; its sub-element list is where the detail elements
		// added here are kept.
		eiDetail = new EIDetailElement(null, null, 0);
		eiDetailButtons = new Vector<EIDetailElement>();
		eiDetailImageButtons = new Vector<EIDetailImageButton>();
		eiDetailFooterNotes = new Vector<EIDetailFooterNote>();
	}

    /**
     * The empty view shows only while there are no detail elements and no text buttons; image
     * buttons and footer notes do not count. It is posted to the UI thread because it changes
     * visibility. With no activity attached it does nothing, and onCreateMainView runs it again
     * once the view exists.
     */
    private void displayOrHideEmptyView()
	{
		if (getEIActivity() != null)
		{
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (eiDetail.getSubElements().isEmpty() && eiDetailButtons.isEmpty())
					{
						showEmptyView();
					}
					else
					{
						hideEmptyView();
					}
				}
			});
		}
	}

	/**
	 * Show and hide do nothing when the layout has no empty_holder_VG view.
	 */
	private void hideEmptyView()
	{
		if(emptyViewHolder!=null)
		{
			emptyViewHolder.setVisibility(View.GONE);
		}
	}
	
	private void showEmptyView() 
	{
		if(emptyViewHolder!=null)
		{
			emptyViewHolder.setVisibility(View.VISIBLE);
		}
	}

	public void addEIDetailButton(final EIDetailElement eiDetailButton)
	{
		eiDetailButtons.add(eiDetailButton);
		
		if(buttonHolder != null && getEIActivity() != null)
		{
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					buttonHolder.addView(eiDetailButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
				}
			});
		}
		displayOrHideEmptyView();
	}
	
	/**
	 * <p>Add the specified {@link EIDetailElement} to this {@link EIDetailFragmentTemplate}'s {@link ViewGroup}.</p>
	 *  
	 * <p><strong>Note that Detail views with sticky header (defined by {@link #hasStickyHeader()}) cannot handle multiple
	 * EIDetailElements.</strong></p>
	 * 
	 * @param eiDetailElement An {@link EIDetailElement} to add to this Fragment.
	 */
	public EIDetailElement addEIDetailElement(final EIDetailElement eiDetailElement)
	{
		// The rejection applies only once the view exists and detailHolder already has a child of
		// any kind. A rejected element is not stored, and null is returned.
		if(hasStickyHeader() && detailHolder != null && detailHolder.getChildCount() != 0)
		{
			Log.w("Trying to add multiple EIDetailElements to a Detail view with sticky header.");
			return null;
		}
		
		eiDetail.addSubElement(eiDetailElement);
		if(detailHolder != null && getEIActivity() != null)
		{
			//inflateAndFillView changes the UI and needs to be run on the UI thread
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
				}
			});
		}
		displayOrHideEmptyView();
		return eiDetailElement;
	}
	
	public void addEIDetailFooterNote(final EIDetailFooterNote eiDetailFooterNote)
	{
		eiDetailFooterNotes.add(eiDetailFooterNote);

		if(detailHolder != null && getEIActivity() != null)
		{
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					detailHolder.addView(eiDetailFooterNote.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
				}
			});
		}
		displayOrHideEmptyView();
	}
	
	public void addEIDetailImageButton(final EIDetailImageButton eiDetailButton)
	{
		eiDetailImageButtons.add(eiDetailButton);
		
		if(buttonHolder != null && getEIActivity() != null)
		{
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					buttonHolder.addView(eiDetailButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
				}
			});
		}
		displayOrHideEmptyView();
	}


	/**
	 * Holders are found by fixed ids, so a layout from getDetailLayout must provide holder_VG and
	 * button_holder_VG; empty_holder_VG is optional.
	 */
	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup savedInstanceState)
	{
		//inflate layout
		View rootView = inflater.inflate(getDetailLayout(), savedInstanceState, false);
		detailHolder = (ViewGroup)rootView.findViewById(R.id.holder_VG);
		buttonHolder = (ViewGroup)rootView.findViewById(R.id.button_holder_VG);
		emptyViewHolder = (ViewGroup)rootView.findViewById(R.id.empty_holder_VG);
		
        View emptyView = getEmptyView();
        if (emptyViewHolder != null && emptyView != null)
        {
            // A view inflated with a null parent keeps no layout params from its XML root, so
            // MATCH_PARENT is set here to make it fill the holder.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyViewHolder.addView(emptyView, lp);
            displayOrHideEmptyView();
        }
		
		// On creation, detail elements come before footer notes and text buttons before image
		// buttons. Items added later are appended at the end of their holder whatever their kind.
		for (EIDetailElement eiDetailElement : eiDetail.getSubElements())
		{
			detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
		}
		
		for (EIDetailFooterNote eiDetailFooterNote : eiDetailFooterNotes)
		{
			detailHolder.addView(eiDetailFooterNote.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
		}
		

		for (EIDetailElement detailButtonElement : eiDetailButtons)
		{
			buttonHolder.addView(detailButtonElement.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
		}
		
		for (EIDetailElement detailButtonElement : eiDetailImageButtons)
		{
			buttonHolder.addView(detailButtonElement.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
		}
		
		
		return rootView;
	}

	public void removeAllEIDetailButton()
	{
		// Walks from the end because each removal takes an entry out of this same vector; the
		// lower indices still to visit stay valid.
		for(int i = eiDetailButtons.size() - 1; i >= 0; i--) removeEIDetailButton(eiDetailButtons.get(i));
	}
	
	public void removeAllEIDetailElement()
	{
		ArrayList<EIDetailElement> tmpSubEIDetail = eiDetail.getSubElements();
		// Walks from the end so each removal leaves the remaining lower indices in place.
		for(int i = tmpSubEIDetail.size() - 1; i >= 0; i--) removeEIDetailElement(tmpSubEIDetail.get(i));
	}
	
	public void removeAllEIDetailFooterNote()
	{
		for(int i = eiDetailFooterNotes.size() - 1; i >= 0; i--) removeEIDetailFooterNote(eiDetailFooterNotes.get(i));
	}
	
	public void removeAllEIDetailImageButton()
	{
		for(int i = eiDetailImageButtons.size() - 1; i >= 0; i--) removeEIDetailImageButton(eiDetailImageButtons.get(i));
	}
	
	public void removeEIDetailButton(final EIDetailElement eiDetailButton)
	{
		// The list changes at once, but the view comes off later on the UI thread, found through
		// the element's inflated view.
		eiDetailButtons.remove(eiDetailButton);
		
		if(buttonHolder != null && getEIActivity() != null)
		{
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					buttonHolder.removeView(eiDetailButton.getInflatedView());
				}
			});
		}
		displayOrHideEmptyView();
	}
	
	public void removeEIDetailElement(final EIDetailElement eiDetailElement)
	{
		eiDetail.getSubElements().remove(eiDetailElement);
		
		if(detailHolder != null && getEIActivity() != null)
		{
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					detailHolder.removeView(eiDetailElement.getInflatedView());
				}
			});
		}
		displayOrHideEmptyView();
	}
	
	public void removeEIDetailFooterNote(final EIDetailFooterNote eiDetailFooterNote)
	{
		eiDetailFooterNotes.remove(eiDetailFooterNote);
		
		if(detailHolder != null && getEIActivity() != null)
		{
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					detailHolder.removeView(eiDetailFooterNote.getInflatedView());
				}
			});
		}
		displayOrHideEmptyView();
	}
	
	public void removeEIDetailImageButton(final EIDetailImageButton eiDetailButton)
	{
		eiDetailImageButtons.remove(eiDetailButton);
		
		if(buttonHolder != null && getEIActivity() != null)
		{
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					buttonHolder.removeView(eiDetailButton.getInflatedView());
				}
			});
		}
		displayOrHideEmptyView();
	}

	/**
	 * Replaces the given old EIDetailElement with the new EIDetailElement
	 * 
	 * @param oldeiDetailElement
	 *            A previous EIDetailElement
	 * @param neweiDetailElement
	 *            The new EIDetailElement
	 */
	public void replaceEIDetailElement(final EIDetailElement oldeiDetailElement, final EIDetailElement neweiDetailElement)
	{
		// get old EIDetail position
		int pos = eiDetail.getSubElements().indexOf(oldeiDetailElement);
		
		// remove old EIDetail
		eiDetail.getSubElements().remove(oldeiDetailElement);

		// add new EIDetail
		eiDetail.getSubElements().add(pos, neweiDetailElement);

		// The list index is read before removal and the new element goes in at that index;
		// replacing c in [a, b, c, d] with e gives [a, b, e, d]. The view index is read separately
		// from the holder's children, which may also include footer notes.
		if(detailHolder != null && getEIActivity() != null)
		{
			// inflateAndFillView changes the UI and needs to be run on the UI thread
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// get the old element view position
					int position = detailHolder.indexOfChild(oldeiDetailElement.getInflatedView());

					// remove the old view
					detailHolder.removeView(oldeiDetailElement.getInflatedView());

					// add view of the new element at the old position
					detailHolder.addView(neweiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder), position);
				}
			});
		}
		displayOrHideEmptyView();
	}
	
	/**
	 * Allows manually adding the specified {@link EIDetailElement} into the specified position 
	 * within this {@link EIDetailFragmentTemplate}'s {@link ViewGroup}.
	 * 
	 * <p><strong>Note that Detail views with sticky header (defined by {@link #hasStickyHeader()}) cannot handle multiple
	 * EIDetailElements.</strong></p>
	 * 
	 * @param eiDetailElement An {@link EIDetailElement} to add to this Fragment.
	 * @param position The position to add this detail element to.
	 */
	public void addEIDetailElement(final EIDetailElement eiDetailElement, final int position)
	{
		if(hasStickyHeader() && detailHolder != null && detailHolder.getChildCount() != 0)
		{
			Log.w("Trying to add multiple EIDetailElements to a Detail view with sticky header.");
			return;
		}
		
		// The same position is used for the sub-element list and for the child index in
		// detailHolder; position 0 puts the element first in both.
		eiDetail.getSubElements().add(position, eiDetailElement);

		if(detailHolder != null && getEIActivity() != null)
		{
			// inflateAndFillView changes the UI and needs to be run on the UI thread
			getEIActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder), position);
				}
			});
		}
		displayOrHideEmptyView();
	}
	
	/**
	 * Defines if the current detail view has a sticky header, in which case it holds a single detail element.
	 * False by default.
	 * 
	 * @return True if the detail view has a sticky header, false otherwise.
	 */
	public boolean hasStickyHeader()
	{
		//This section is optional, you can override it at will
		return false;
	}
	
	/**
	 * Allows changing the layout of the main element
	 * 
	 * @return The Detail layout
	 */
	public int getDetailLayout()
	{
		//This section is optional, you can override it at will
		return R.layout.lisa_detail_layout;
	}
	
	public EIDetailElement getEiDetail()
	{
		return eiDetail;
	}
	
	/**
	 * The default empty view is a progress bar inflated without a parent. It uses getActivity, so
	 * it needs an attached activity.
	 */
	public View getEmptyView()
    {
        return getActivity().getLayoutInflater().inflate(R.layout.lisa_progressbar, null);
    }

}
