/*
 * Turns each IndicatorsModel into a list row: getView reuses a recycled row when given one,
 * keeping its child views in a ViewHolder stored as the row's tag, then fills in the name, a
 * formatted price and a coloured percent move with an up or down arrow. The item list and the
 * activity come from the constructor and are read on every call.
 */
package com.lanviro.xml.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanviro.R;
import com.lanviro.xml.models.IndicatorsModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class IndicatorAdapter extends ArrayAdapter<IndicatorsModel>{
	
	private ArrayList<IndicatorsModel> indicatorItems;
	private Activity activity;
	
	 public IndicatorAdapter(Activity context, int textViewResourceId, ArrayList<IndicatorsModel> objects) {
		  super(context, textViewResourceId, objects);
		  this.indicatorItems = objects;
		  this.activity = context;
		 }
	
	  /**
	   * Caches a row's child views so a recycled row skips findViewById; one holder is made per
	   * inflated row.
	   */
	  private class ViewHolder {
		   TextView txtName;
		   TextView txtPrice;
		   TextView txtPercentMove;
		   ImageView imgArrow;
		  }
	  
	  public View getView(int position, View convertView, ViewGroup parent) {
		   ViewHolder holder = null;
		   IndicatorsModel indicatorItem = indicatorItems.get(position);
		   
		   LayoutInflater inflater = activity.getLayoutInflater();

		   // No division by 100 here, so a price of 1234.5 prints as "R1,234.50".
		   DecimalFormat dfn = new DecimalFormat("R#,##0.00; -R#,##0.00"); 
		   
		   if (convertView == null) {
		    convertView = inflater.inflate(R.layout.indicatoritem, null);
		      
		    holder = new ViewHolder();
		    holder.txtName = (TextView) convertView.findViewById(R.id.ind_name);
		    holder.txtPrice = (TextView) convertView.findViewById(R.id.ind_price);
		    holder.txtPercentMove = (TextView) convertView.findViewById(R.id.ind_percentmove);
		    holder.imgArrow = (ImageView) convertView.findViewById(R.id.ind_arrow);
		    
		   // Set on every new row so the cast in the else branch finds a holder when this row
		   // comes back as convertView.
		   convertView.setTag(holder);
		   } else {
		    holder = (ViewHolder) convertView.getTag();
		   }
		   
		 if (indicatorItem != null) {
		    holder.txtName.setText(WordUtils.capitalizeFully(indicatorItem.getName()));
		    
		    String actualPrice = dfn.format(Double.valueOf(indicatorItem.getPrice()));
		     
		    // The sign is read from the text. "-1.25" gives a red "(-1.25%)" with the down arrow,
		    // while "0.50" gives a green "(+0.50%)" with the up arrow, and "0.00" also counts as
		    // up. Both branches set the colour and the arrow, replacing what a reused row showed
		    // before.
		    if (indicatorItem.getPctmove().contains("-")) {
		    	holder.txtPercentMove.setTextColor(Color.parseColor("#cc0000"));
		    	holder.txtPercentMove.setText("(" + indicatorItem.getPctmove() + "%)");
		    	holder.imgArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.indicator_down));
		      } else {
		    	holder.txtPercentMove.setTextColor(Color.parseColor("#339900"));
		    	holder.txtPercentMove.setText("(+" + indicatorItem.getPctmove() + "%)");
		    	holder.imgArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.indicator_up));
		      }
		     
		    holder.txtPrice.setText(actualPrice);
		   }
		 
		   return convertView;
		 }
	  
}
