/*
 * Holds the hotel rules behind the hotel list screens: it filters a hotel list by name, checks
 * whether a hotel is the one chosen for a trip destination, and moves that hotel to the top of the
 * list. Adding a hotel swaps its price into the destination's running cost. Favourites are handled
 * in two ways: a `Favorites` object is checked in memory, while adding or removing a favourite
 * reads the stored favourites JSON through `CCUtility`, changes it with Gson and writes it back.
 */
package com.pelredor.tripigator.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.pelredor.tripigator.model.FavoritePlace;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.model.ModelHotel;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.List;

public class CCHotelController {
	/**
	 * Returns the list based on search text
	 */
	public ArrayList<ModelHotel> searchHotels(ArrayList<ModelHotel> lstHotels, String searchText) {
		ArrayList<ModelHotel> lstSearchResult = new ArrayList<ModelHotel>();
		
		String s = searchText.toLowerCase();
		
		for (ModelHotel modelHotel : lstHotels) {
			if (modelHotel.getHotelName().toLowerCase().contains(s)) {
				lstSearchResult.add(modelHotel);
			}
		}
		
		return lstSearchResult;
	}
	
	/**
	 * Is the hotel added to the trip
	 */
	public boolean isHotelAdded(ModelTrip tripPlanSelectedDestination, ModelHotel hotel) {
		// Hotels are matched by id, not by object identity. A null trip gives false, but the
		// trip's hotel info is read without a null check.
		return (tripPlanSelectedDestination != null && tripPlanSelectedDestination.getHotelInfo().getHotel() != null && tripPlanSelectedDestination.getHotelInfo().getHotel().getHotelId().equals(hotel.getHotelId()));
	}
	
	/**
	 * When the hotel is given to add to the trip
	 */
	public void addHotel(ModelTrip tripPlanSelectedDestination, ModelHotel hotel) {
		if (tripPlanSelectedDestination != null && tripPlanSelectedDestination.getHotelInfo() != null) {
			
			// The destination cost already includes the price of any hotel chosen earlier, so that
			// price is replaced here rather than added a second time.
			Integer currentCost = tripPlanSelectedDestination.getDestinationCost();
				
			if(tripPlanSelectedDestination.getHotelInfo().getHotel() == null){
				// This is the first hotel for the destination: for example, a cost of 500 plus a
				// price of 150 gives 650.
				int updatedCost = currentCost+hotel.getPrice();
				tripPlanSelectedDestination.setDestinationCost(updatedCost);
			}else{
				
				Integer prevCost = tripPlanSelectedDestination.getHotelInfo().getHotel().getPrice();
				if(prevCost != null && currentCost != 0){
					// This swaps the old price for the new one: a cost of 500 with an old price of
					// 120 and a new price of 150 gives 530. When the cost is 0 or the old price is
					// null, the cost is left unchanged.
					int updatedCost = currentCost-prevCost+hotel.getPrice();
					tripPlanSelectedDestination.setDestinationCost(updatedCost);
				}
			}
			
			// The hotel and its cost are stored whether or not the total was changed above.
			tripPlanSelectedDestination.getHotelInfo().setHotel(hotel);
			tripPlanSelectedDestination.getHotelInfo().setHotelCost(hotel.getPrice());
		}
	}
	
	/**
	 * Moves the hotel added to the trip to the top of the list
	 */
	public void sortHotel(ArrayList<ModelHotel> lstHotels, ModelTrip tripPlanSelectedDestination, NetworkConstants.HotelSort sortType) {
		// With no chosen hotel, or a chosen hotel without an id, the list keeps its order.
		if (tripPlanSelectedDestination.getHotelInfo().getHotel() == null || tripPlanSelectedDestination.getHotelInfo().getHotel().getHotelId() == null) {
			return;
		}
		
		String addedHotelId = tripPlanSelectedDestination.getHotelInfo().getHotel().getHotelId();
		
		ModelHotel addedHotel = null;
		for (ModelHotel hotel : lstHotels) {
			if (hotel.getHotelId().equals(addedHotelId)) {
				addedHotel = hotel;
				break;
				
			}
		}
		
		if (addedHotel != null) {
			// The list is changed in place: with [A, B, C] and C chosen, it becomes [C, A, B].
			// Only the first hotel whose id matches is moved.
			lstHotels.remove(addedHotel);
			lstHotels.add(0, addedHotel);
		}
	}
	
	
	/**
	 * Is the hotel item is fav
	 */
	public boolean isFavorite(Favorites favories, ModelHotel hotel) {
		// Any failure, such as null favourites or a null type, is caught and the result is false.
		try {
			//get the list
			List<FavoritePlace> lstFav = favories.getPlaces();
			for (FavoritePlace favoritePlace : lstFav) {
				if (favoritePlace.getType().equals("hotel") && favoritePlace.getHotelId() != null && favoritePlace.getHotelId().equals(hotel.getHotelId())) {
					return true;
				}
			}
		}catch (Exception e) {
			
		}
		
		return false;
	}
	
	
	public void removeHotelFromFavSharedPref(Context context, ModelHotel hotel) {
		String favResposne = CCUtility.getUserFavoriteJsonResponse(context);
		
		Gson gson = new Gson();
		// The stored favourites are loaded fresh from storage each time, so the `Favorites` object
		// an adapter holds is not updated here.
		Favorites favories = gson.fromJson(favResposne, Favorites.class);
		
		//delete the hotel from fav
		
		for (FavoritePlace favItem : favories.getPlaces()) {
			if (favItem.getType().equals("hotel") && favItem.getHotelId() != null && favItem.getHotelId().equals(hotel.getHotelId())) {
				// Removing an entry while the loop runs is allowed only because the loop breaks
				// straight after it, which avoids a `ConcurrentModificationException`. Only the
				// first matching entry is removed.
				favories.getPlaces().remove(favItem);
				break;
			}
		}
		
		//save it to shared pref
		gson = new Gson();
		
		favResposne = gson.toJson(favories, Favorites.class);
		
		// The whole favourites document is written back, not just the changed entry.
		CCUtility.saveUserFavoriteJsonResponse(context, favResposne);
	}
	
	
	public void addHotelToFavSharedPref(Context context, ModelHotel hotel) {
		String favResposne = CCUtility.getUserFavoriteJsonResponse(context);
		
		Gson gson = new Gson();
		Favorites favories = gson.fromJson(favResposne, Favorites.class);
		
		//add the hotel to fav
		
		FavoritePlace favItem = new FavoritePlace();
		favItem.setHotelId(hotel.getHotelId());
		favItem.setHotelName(hotel.getHotelName());
		favItem.setType("hotel");
		
		// Existing entries are not checked, so adding the same hotel twice stores two entries.
		favories.getPlaces().add(favItem);
		
		//save it to shared pref
		gson = new Gson();
		
		favResposne = gson.toJson(favories, Favorites.class);
		
		CCUtility.saveUserFavoriteJsonResponse(context, favResposne);
	}
}
