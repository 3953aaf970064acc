package com.lanviro.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * ArrayAdapter that allow items in the list to have a selected state which is displayed
 * in the UI. 
 * 
 * This adapter will assign a unique id to each item, taken from the hash code of its
 * string, so all items must be the same if you wish to retain selection on updating
 * the adapter.
 */
public class SelectableArrayAdapter extends ArrayAdapter<StateListItem> {
	
	int mCurrSelected = -1;
	private Map<Long, Integer> mIdToPosition;
	int imageResource;

	/**
	 * 
	 * Constructor, you must pass it the context resource id and a String Array 
	 *
	 * @param context		appContext
	 * @param resource		resource id
	 * @param items			items to display
	 * @param imageId       id of the drawable to use as background of selected cell           
	 */
	public SelectableArrayAdapter(Context context, int resource, String[] items, int imageId) {
		super(context, resource);
		init();
		for (int i = 0; i < items.length; i++) {
			add(items[i]);
		}
		setSelectable(items.length > 0 ? 0 : -1);
		imageResource=imageId;
	}
	


	private void init(){
		mIdToPosition = new HashMap<Long, Integer>();
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView currView = (TextView) super.getView(position, convertView, parent);
		StateListItem currItem = getItem(position);

		if(currItem.isItemSelected){
			currView.setBackgroundResource(imageResource);
			currView.setTextColor(Color.WHITE);
		} else {
			currView.setBackgroundResource(0);
			currView.setTextColor(Color.BLACK);
		}
		return currView;
	}
	
	/**
	 * Wraps the string in a StateListItem and adds it to the adapter
	 * @param object
	 */
	public void add(String object) {
		StateListItem newItem = new StateListItem(object, object.hashCode());
		mIdToPosition.put((long)object.hashCode(), getCount());
		super.add(newItem);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#remove(java.lang.Object)
	 */
	@Override
	public void remove(StateListItem object) {
		int pos = getPosition(object);
		super.remove(object);
		mIdToPosition.remove(object.id);
		if (pos == -1)
			return;
		// The items after it move up one place, and the selection moves with its item.
		for (int i = pos; i < getCount(); i++)
			mIdToPosition.put(getItem(i).id, i);
		if (mCurrSelected == pos)
			mCurrSelected = -1;
		else if (mCurrSelected > pos)
			mCurrSelected--;
	}
	
	
	/**
	 * If pos is -1 nothing will be selected
	 * @param pos
	 */
	public long setSelectable(int pos){
		if (mCurrSelected != -1)
			getItem(mCurrSelected).isItemSelected = false;
		if (pos != -1) {
			getItem(pos).isItemSelected = true;
		}
		mCurrSelected = pos;
		this.notifyDataSetChanged();
		return getSelectedId();
	}

	
	/**
	 * Returns position of the selected object -1 if nothing is selected
	 * @return
	 */
	public int getSelectedPosition(){
		return mCurrSelected;
	}
	
	/**
	 * sets the selected item by its unique id; an id not in the adapter selects nothing
	 * @param id
	 * @return
	 */
	public long setSelectableId(long id){
		Integer pos = mIdToPosition.get(id);
		return setSelectable(pos != null ? pos : -1);
	}
	

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    /**
     * Returns the id of the selected item, 
     * will return -1 if no item is selected
     * @return the id of the selected item
     */
    public long getSelectedId(){
    	return (mCurrSelected == -1) ? -1 : getItemId(mCurrSelected);
    }
	

}
