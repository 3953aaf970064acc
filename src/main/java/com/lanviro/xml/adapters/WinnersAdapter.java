/*
 * Turns each WinnersModel into a list row showing ticker, full name, price, movement and percent
 * movement. Recycled rows are reused through a ViewHolder stored in the row's tag. Price and
 * movement are divided by 100 before they are formatted. The colour and sign follow whether the
 * percent text holds a "-".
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
import com.lanviro.xml.models.WinnersModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class WinnersAdapter extends ArrayAdapter<WinnersModel>{
	
	private ArrayList<WinnersModel> winnersItems;
	private Activity activity;
	
	 public WinnersAdapter(Activity context, int textViewResourceId, ArrayList<WinnersModel> objects) {
		  super(context, textViewResourceId, objects);
		  this.winnersItems = objects;
		  this.activity = context;
		 }
	
	  /**
	   * Caches the five text views of an inflated row so reuse needs no findViewById lookups.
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
		   WinnersModel winnersItem = winnersItems.get(position);
		   
		   LayoutInflater inflater = activity.getLayoutInflater();

		   // The movement uses df, so it always carries a sign. The price uses dfn, so a positive
		   // price has no plus.
		   DecimalFormat df = new DecimalFormat("+R#,##0.00; -R#,##0.00"); 
		   DecimalFormat dfn = new DecimalFormat("R#,##0.00; -R#,##0.00"); 
		   
		   if (convertView == null) {
		    convertView = inflater.inflate(R.layout.winnersitem, null);
		      
		    holder = new ViewHolder();
		    holder.txtTicker = (TextView) convertView.findViewById(R.id.win_ticker);
		    holder.txtFullName = (TextView) convertView.findViewById(R.id.win_fullname);
		    holder.txtPrice = (TextView) convertView.findViewById(R.id.win_price);
		    holder.txtPercentMove = (TextView) convertView.findViewById(R.id.win_percentmove);
		    holder.txtMovement = (TextView) convertView.findViewById(R.id.win_movement);
		    
		   convertView.setTag(holder);
		   } else {
		    holder = (ViewHolder) convertView.getTag();
		   }
		   
		 if (winnersItem != null) {
		    holder.txtTicker.setText(winnersItem.getTicker());
		    holder.txtFullName.setText(WordUtils.capitalizeFully(winnersItem.getInstrumentFullName()));
		    
		    // Example: a movement of "250" becomes 2.5 and prints as "+R2.50", and a price of
		    // "9900" becomes 99.0 and prints as "R99.00".
		    String actualMovement = df.format(Double.valueOf(winnersItem.getMovement()) / 100);
		    String actualPrice = dfn.format(Double.valueOf(winnersItem.getPrice()) / 100);
		     
		    // "-0.75" shows a red "(-0.75%)". Any other text, "0.00" included, shows green with a
		    // "+" added, so "0.75" becomes "(+0.75%)". Both branches set both colours, so a reused
		    // row keeps no colour from before.
		    if (winnersItem.getPctMovement().contains("-")) {
		    	holder.txtPercentMove.setTextColor(Color.parseColor("#cc0000"));
		    	holder.txtMovement.setTextColor(Color.parseColor("#cc0000"));
		    	holder.txtPercentMove.setText("(" + winnersItem.getPctMovement() + "%)");
		      } else {
		    	holder.txtPercentMove.setTextColor(Color.parseColor("#339900"));
		    	holder.txtMovement.setTextColor(Color.parseColor("#339900"));
		    	holder.txtPercentMove.setText("(+" + winnersItem.getPctMovement() + "%)");
		      }
		     
		    holder.txtMovement.setText(actualMovement);
		    holder.txtPrice.setText(actualPrice);
		   }
		 
		   return convertView;
		 }
	  
}
