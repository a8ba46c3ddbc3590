package com.ei.adapters.tabs;

import androidx.fragment.app.Fragment;

import com.ei.adapters.EIPagerAdapter;
import com.ei.adapters.items.TabItem;
import com.ei.controls.activities.EIActivity;

import java.util.ArrayList;

/**
 * EITabsActivityAdapter :
 * - Pager adapter making static pages such as "Tabs".
 *
 */
public class EITabsActivityAdapter extends EIPagerAdapter{

	//CONST_______________________________________________________
	
	protected final EIActivity activity;


    //DATA________________________________________________________
    
	protected final ArrayList<TabItem> tabs = new ArrayList<TabItem>();
	
	
	//CONSTRUCTOR________________________________________________	
	
	
	/**
	 * Constructor deploying the adapter : It's required to have a link between the pager and the tabs
	 * **/
	public EITabsActivityAdapter(EIActivity act) {
		super(act.getSupportFragmentManager());
		
		this.activity = act;
		
		// The provider reads activity and tabs, so it is set after both fields are assigned.
		setPagerProvider(new EITabsActivityProvider());
	}

	/**
	 * Add a tab to the tabs adapter
	 * **/
	public void addTab(TabItem tab) {
		tabs.add(tab);
		notifyDataSetChanged();
	}

    //OVERRIDES________________________________________________________
    
	@Override
    public Fragment getItem(int position) 
	{
    	//Check if the Fragment has been deployed
    	TabItem item = tabs.get(position);
    	// The fragment is built once per tab and cached on the TabItem until the next
    	// notifyDataSetChanged clears it.
    	if(item.getFragment() == null){
    		item.setFragment(super.getItem(position));    		
    	}
    	return item.getFragment();
    }

	/** Reset the fragments of all the tabs, then notify the change **/
	@Override
	public void notifyDataSetChanged()
	{
		//Reset existing fragments
		for(TabItem tab : getTabs()){
    		// Every change, including adding a single tab, drops all cached fragments, so getItem
    		// builds each page again.
    		tab.setFragment(null);
    	}

		super.notifyDataSetChanged();
	}
	
	
	//METHODS____________________________________________________

	public void removeAllTabs() {
		tabs.clear();
		notifyDataSetChanged();
	}
	

	//CLASS PROVIDER_________________________________________________
    
	/**
	 * Class allowing interactions with the Adapter to exchange data with tabs
	 * **/
	public class EITabsActivityProvider implements EIPagerProvider {

		/**
		 * Private, so only this adapter can create its provider.
		 */
		private EITabsActivityProvider() {}
	    
		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Fragment getFragment(int position) {
			// This creates a new instance on every call; getItem caches the result.
			return Fragment.instantiate(activity, tabs.get(position).getClassName(), tabs.get(position).getFragmentArguments());	
		}

		@Override
		public String getTitle(int position) {
			return getTabs().get(position).getTabTitle();
		}
	}
	
	
	//GETTER_____________________________________________________

	public ArrayList<TabItem> getTabs() {
		return tabs;
	}
}
