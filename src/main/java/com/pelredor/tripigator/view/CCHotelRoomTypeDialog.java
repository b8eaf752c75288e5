/*
 * Shows a list of room types through CCRoomTypeAdapter, under a header stating how many rooms and
 * nights the prices cover. The adapter receives this dialog as its click listener, so row clicks
 * arrive in onClick next to the close button. A row whose room has a positive cost becomes the
 * only selected room and closes the dialog; the choice is then visible through getLstRooms and the
 * shared ModelRoom objects.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCRoomTypeAdapter;
import com.pelredor.tripigator.model.ModelRoom;

import java.util.ArrayList;
import java.util.List;

public class CCHotelRoomTypeDialog extends Dialog implements View.OnClickListener 
{
	private ArrayList<ModelRoom> lstRooms;
	private int rooms, days;
	private CCRoomTypeAdapter roomTypeAdapter; 

	/**
	 * Without a list, the adapter is null and rooms and days are 0, so the header uses the
	 * singular words.
	 */
	public CCHotelRoomTypeDialog(Context context) {
		super(context);
		initUI();
	}
	
	public CCHotelRoomTypeDialog(Context context, List<ModelRoom> lst, int room, int day, int style) {
		super(context, style);
		// The list is copied but the rooms are not, so setSelected also changes the caller's
		// ModelRoom objects.
		this.lstRooms = new ArrayList<ModelRoom>(lst);
		this.rooms = room;
		this.days = day;
		roomTypeAdapter = new CCRoomTypeAdapter(lstRooms,this);
		initUI();
	}
	
	protected CCHotelRoomTypeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initUI();
	}
	

	private void initUI()
	{
		setContentView(R.layout.dialog_layout_roomtype_list);
		
		ListView lvRoomType = (ListView)findViewById(R.id.lvRoomType);
		lvRoomType.setAdapter(roomTypeAdapter);
		
		findViewById(R.id.imageButton_Close).setOnClickListener(this);
		
		String priceDescText = new String();
		priceDescText = getContext().getString(R.string.price_shown_below_are_for);
		
		// For 2 rooms and 1 day the text is the prefix, 2, the plural room word, 1 and the
		// singular night word.
		priceDescText = priceDescText + " " + rooms;
		if(rooms>1)
		{
			priceDescText = priceDescText+ " " + getContext().getString(R.string.rooms);
		}
		else
		{
			priceDescText = priceDescText+ " " +getContext().getString(R.string.room);
		}
		
		priceDescText = priceDescText + " " + days;

		if(days>1)
		{
			priceDescText = priceDescText+ " " + getContext().getString(R.string.nights);
		}
		else
		{
			priceDescText = priceDescText+ " " +getContext().getString(R.string.night);
		}
		
		((TextView)findViewById(R.id.tvPriceDescrition)).setText(priceDescText);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.imageButton_Close:
			this.dismiss();
			break;
		default:
			if(v.getTag() instanceof CCRoomTypeAdapter.ViewHolder)
			{
				int position = ((CCRoomTypeAdapter.ViewHolder)v.getTag()).getPosition();
				ModelRoom roomSelected = lstRooms.get(position);
				// All rooms are cleared first, so clicking a room with a null or zero cost leaves
				// none selected and keeps the dialog open.
				for(ModelRoom room : lstRooms)
				{
					room.setSelected(false);
				}
				if(roomSelected.getRoomCost()!=null && roomSelected.getRoomCost()>0){
					roomSelected.setSelected(true);
					this.dismiss();
				}
			}
			break;
		}
	}

	public ArrayList<ModelRoom> getLstRooms() {
		return lstRooms;
	}

	public void setLstRooms(ArrayList<ModelRoom> lstRooms) {
		this.lstRooms = lstRooms;
	}
	
	
}
