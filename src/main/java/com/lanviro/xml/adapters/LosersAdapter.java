/*
 * Turns each LosersModel into a list row showing ticker, full name, price, movement and percent
 * movement. Recycled rows are reused through a ViewHolder kept in the row's tag. Price and
 * movement are divided by 100 before they are formatted as rand amounts. The colour and sign of
 * the movement follow the percent text, with a separate case for a zero move.
 */
package com.lanviro.xml.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanviro.R;
import com.lanviro.xml.models.LosersModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class LosersAdapter extends ArrayAdapter<LosersModel>{
	
	private ArrayList<LosersModel> losersItems;
	private Activity activity;
	
	 public LosersAdapter(Activity context, int textViewResourceId, ArrayList<LosersModel> objects) {
		  super(context, textViewResourceId, objects);
		  this.losersItems = objects;
		  this.activity = context;
		 }
	
	  /**
	   * Holds the five text views of one inflated row; it is stored as that row's tag and read
	   * back when the row is reused.
	   */
	  private class ViewHolder {
		   TextView txtTicker;
		   TextView txtFullName;
		   TextView txtPercentMove;
		   TextView txtMovement;
		   TextView txtPrice;
		  }
	  
	  public View getView(int position, View convertView, ViewGroup parent) {
		   ViewHolder holder = null;
		   // position must lie within the list given to the constructor, or ArrayList.get throws.
		   LosersModel losersItem = losersItems.get(position);
		   
		   LayoutInflater inflater = activity.getLayoutInflater();

		   // df always shows a sign and is used for the movement. dfn has no plus sign and is used
		   // for the price.
		   DecimalFormat df = new DecimalFormat("+R#,##0.00; -R#,##0.00"); 
		   DecimalFormat dfn = new DecimalFormat("R#,##0.00; -R#,##0.00"); 
		   
		   if (convertView == null) {
		    convertView = inflater.inflate(R.layout.losersitem, null);
		      
		    holder = new ViewHolder();
		    holder.txtTicker = (TextView) convertView.findViewById(R.id.lose_ticker);
		    holder.txtFullName = (TextView) convertView.findViewById(R.id.lose_fullname);
		    holder.txtPrice = (TextView) convertView.findViewById(R.id.lose_price);
		    holder.txtPercentMove = (TextView) convertView.findViewById(R.id.lose_percentmove);
		    holder.txtMovement = (TextView) convertView.findViewById(R.id.lose_movement);
		    
		   convertView.setTag(holder);
		   } else {
		    holder = (ViewHolder) convertView.getTag();
		   }
		   
		 if (losersItem != null) {
		    holder.txtTicker.setText(losersItem.getTicker());
		    holder.txtFullName.setText(WordUtils.capitalizeFully(losersItem.getInstrumentFullName()));
		    
		    // Example: a movement of "150" becomes 1.5 and prints as "+R1.50", and a price of
		    // "12345" becomes 123.45 and prints as "R123.45".
		    String actualMovement = df.format(Double.valueOf(losersItem.getMovement()) / 100);
		    String actualPrice = dfn.format(Double.valueOf(losersItem.getPrice()) / 100);
		     
		    if (losersItem.getPctMovement().contains("-")) {
		    	holder.txtPercentMove.setTextColor(Color.parseColor("#cc0000"));
		    	holder.txtMovement.setTextColor(Color.parseColor("#cc0000"));
		    	holder.txtPercentMove.setText("(" + losersItem.getPctMovement() + "%)");
		    } else if (losersItem.getPctMovement().equals("0.00")||actualMovement.equals("+R0.00")) {
		    	actualMovement = actualMovement.replace("+", "");
		    	holder.txtPercentMove.setText("(" + losersItem.getPctMovement() + "%)");
		    } else {
		    	holder.txtPercentMove.setTextColor(Color.parseColor("#339900"));
		    	holder.txtMovement.setTextColor(Color.parseColor("#339900"));
		    	holder.txtPercentMove.setText("(+" + losersItem.getPctMovement() + "%)");
		    }
		     
		    holder.txtMovement.setText(actualMovement);
		    holder.txtPrice.setText(actualPrice);
		   }
		 
		   return convertView;
		 }
	  
}
