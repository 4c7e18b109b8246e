/*
 * Array adapter for spinners that draws both the closed item and the dropdown rows in a typeface
 * loaded from an .otf asset. The constructor loads the typeface once into a static field, and each
 * row lookup applies it.
 */
package ru.galrivik.realestate.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerAdapterFont extends ArrayAdapter {
	/**
	 * Shared by every instance and stays null until the first construction.
	 */
	public static Typeface TYPEFACE;

	private Context context;
	public SpinnerAdapterFont(Context	context, int textViewResourceId) {
		super(context,textViewResourceId);
		this.context = context;
       //  create a Typeface from the .otf file
		if (TYPEFACE==null) TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/ElektraTextPro.otf");
	}
		
	@Override
	public TextView getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the row layout given to the constructor to have a TextView root.
		TextView view = (TextView )super.getView(position, convertView,parent);
		view.setTypeface(TYPEFACE);
		return view;
	}
		
	@Override
	public TextView getDropDownView(int position, View convertView, 	ViewGroup parent) {
		TextView view = (TextView )super.getView(position, convertView, parent);
		view.setTypeface(TYPEFACE);
		return view;

	}


}
