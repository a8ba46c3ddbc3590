package com.ei.controls.fragments.templates;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ei.R;
import com.ei.adapters.EIListAdapter;
import com.ei.adapters.EIListAdapterInterface;
import com.ei.adapters.items.EIListItem;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.listener.EIListListener;
import com.ei.utils.Log;

import java.util.ArrayList;

/**
 * Grid screen backed by an EIListAdapter created on first use. Its initial items come from
 * getItems(), and later changes go through the methods here, each followed by onItemsSet.
 */
public abstract class EIGridViewTemplate extends EIFragment implements EIListAdapterInterface, AdapterView.OnItemClickListener
{
	private ImageView imgView;
	private GridView gridView;
	private EIListAdapter adapter;

	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup parent)
	{
		//inflate layout
		View rootView = inflater.inflate(getGridLayout(), parent, false);
		// findViewById gives null when the layout lacks main_IV, so getImgView can return null.
		// main_GV is required because it is used right away.
		imgView = (ImageView)rootView.findViewById(R.id.main_IV);
		gridView = (GridView) rootView.findViewById(R.id.main_GV);
		// The adapter is both the data source and the scroll listener; if no earlier call created
		// it, it is created here.
		gridView.setAdapter(getGridAdapter());
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(getGridAdapter());

		return rootView;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View rootView, int position, long id)
	{
		// Represented object for the selected element.
		Object representedObject = ((EIListItem)parent.getItemAtPosition(position)).getRepresentedObject();
		
		itemWasSelected(representedObject);
	}
	
	/**
	 * An abstract method which details functionality when clicking on an element within the grid view.
	 * 
	 * @param representedObject The object represented by the clicked element.
	 */
	abstract public void itemWasSelected(Object representedObject);

	/**
	 * Calls gridAdapter method addItem, includes error handling.
	 * 
	 * @param newItem The item that should be added to the grid adapter.
	 */
	public void addItem(EIListItem newItem)
	{
		// Exceptions from the adapter or from onItemsSet are logged and swallowed. When the
		// adapter throws, onItemsSet is not called.
		try
		{
			//Add the item
			getGridAdapter().addItem(newItem);
			
			//Use callback in case something needs to be done after adding the items
			onItemsSet(getGridAdapter().getItems());
		}
		catch(Exception e)
		{
			Log.e("Unable to add items.");
		}
	}
	
	/**
	 * Calls gridAdapter method addItems, includes error handling.
	 * 
	 * @param newItems Array of new items to add.
	 */
	public void addItems(ArrayList<EIListItem> newItems)
	{
		try
		{
			//Add the items
			getGridAdapter().addItems(newItems);
			
			//Use callback in case something needs to be done after adding the items
			onItemsSet(getGridAdapter().getItems());
		}
		catch(Exception e)
		{
			Log.e("Unable to add items.");
		}
	}
	
	/**
	 * Calls the adapter's setItems method, includes error handling.
	 * 
	 * @param newItems Array of new items to set.
	 */
	public void replaceItems(ArrayList<EIListItem> newItems)
	{
		// setItems replaces the contents instead of appending; errors are handled as in addItem.
		try
		{
			//Set the items
			getGridAdapter().setItems(newItems);
			
			//Use callback in case something needs to be done after setting the items
			onItemsSet(getGridAdapter().getItems());
		}
		catch(Exception e)
		{
			Log.e("Unable to replace items.");
		}
	}
	
	/**
	 * Method called after the adapter's items are created, added, replaced, removed or cleared.
	 * 
	 * @param newlySetItems Parameterized collection with all the items in the adapter after the change.
	 */
	public void onItemsSet(ArrayList<EIListItem> newlySetItems)
	{
		//Use this method in order to do stuff when items are set in the grid view
	}
	
	public void removeItem(EIListItem item)
	{
		try
		{
			//Remove the item
			getGridAdapter().removeItem(item);
			
			//Use callback in case something needs to be done after removing the item
			onItemsSet(getGridAdapter().getItems());
		}
		catch(Exception e)
		{
			Log.e("Unable to remove items.");
		}
	}
	
	public void clearItems()
	{
		try
		{
			//Clear all items
			getGridAdapter().clearItems();
			
			//Use callback in case something needs to be done after clearing the items
			onItemsSet(getGridAdapter().getItems());
		}
		catch(Exception e)
		{
			Log.e("Unable to add items.");
		}
	}

	/**
	 * Retrieves the grid view's adapter, creating it on first use.
	 * @return The grid view's adapter
	 */
	public EIListAdapter getGridAdapter()
	{
		if(adapter == null)
		{
			// getItems is read only here, on first creation. Once the adapter exists, what
			// getItems returns no longer matters.
			adapter = new EIListAdapter(getItems(), this);
			// The adapter is assigned before onItemsSet runs, so an override that calls
			// getGridAdapter receives this same adapter instead of creating another.
			onItemsSet(adapter.getItems());
		}
		
		return adapter;
	}
	
	/**
	 * @return False by default, sticky sections are not used.
	 */
	@Override
	public boolean useStickySections()
	{
		//This section is optional, you can override it at will
		return false;
	}

	/**
	 * Returns the view used as sticky header.
	 * @return Null by default.
	 */
	@Override
	public View getStickyHeaderView()
	{
		//This section is optional, you can override it at will
		return null;
	}

	/**
	 * Sets a {@link View} as the sticky header view. Does nothing by default.
	 * @param stickyHeaderView {@link View} to be used as the sticky header.
	 */
	@Override
	public void setStickyHeaderView(View stickyHeaderView)
	{
		//This section is optional, you can override it at will
	}

	/**
	 * Sets an offset for the sticky header. Does nothing by default.
	 * @param offset offset of the sticky header.
	 */
	@Override
	public void setStickyHeaderViewOffset(int offset)
	{
		//This section is optional, you can override it at will
	}
	
	/**
	 * The layout to use for this grid view. Can be overridden to specify a custom layout.
	 * @return R.layout.lisa_grid_layout
	 */
	public int getGridLayout()
	{
		return R.layout.lisa_grid_layout;
	}
	
	/**
	 * Retrieves the {@link ImageView} from the grid view layout.
	 * @return {@link ImageView}
	 */
	public ImageView getImgView()
	{
		return imgView;
	}
	
	/**
	 * Retrieves the {@link GridView} from the grid view layout.
	 * @return {@link GridView}
	 */
	public GridView getGridView()
	{
		return gridView;
	}
	
	/**
	 * Sets the Element Listener.
	 * 
	 * @param elementListener The element listener to use for the items of this adapter.
	 */
	public void setEIListListener(EIListListener elementListener) 
	{
		getGridAdapter().setListener(elementListener);
	}
	
	/**
	 * Sends a notification to the grid adapter stating that the data has changed.
	 */
	public void notifyDataSetChanged()
	{
		getGridAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Sets the pagination error mode on the grid adapter and refreshes the grid view.
	 * 
	 * @param errorMode Specifies how to handle the display of an error message. 
	 */
	public void setPaginationOnErrorMode(String errorMode)
	{
		getGridAdapter().setPaginationOnErrorMode(errorMode);
		// Refreshes so the grid redraws with the new mode.
		getGridAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Restores the adapter's pagination to its default state and refreshes the grid view.
	 */
	public void restorePagination()
	{
		getGridAdapter().restorePagination();
		getGridAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Sets the scroll listener on the grid adapter.
	 * @param listener The OnScrollListener to use within the grid view.
	 * @return True if the adapter is available and the listener was set, false otherwise.
	 */
	public boolean setOnScrollListener(AbsListView.OnScrollListener listener)
	{
		boolean isSet = false;
		
		// getGridAdapter creates the adapter when it is missing, so this branch is always taken
		// and the method always returns true.
		if(getGridAdapter() != null)
		{
			// The listener is set on the adapter; the grid view keeps the adapter as its own
			// scroll listener.
			getGridAdapter().setOnScrollListener(listener);
			isSet = true;
		}
		
		return isSet;
	}

	/**
	 * Empty by default, so the grid starts with no items until some are added.
	 */
	public ArrayList<? extends EIListItem> getItems()
	{
		//This section is optional, you can override it at will
		return new ArrayList<EIListItem>();
	}

	@Override
	public Class<?> getFilterClass()
	{
		//This section is optional, you can override it at will
		return null;
	}

	@Override
	public Drawable getDisclosureIcon()
	{
		//This section is optional, you can override it at will
		return null;
	}
}
