/*
 * Manages one chosen route per trip and hotel favorites. A trip holds a single route, and
 * sortRoutes moves that route to the front of a route list. Favorites are kept as JSON read and
 * written through CCUtility. Each change parses the stored JSON with Gson, edits the place list
 * and saves the whole object back. isFavorite checks an in-memory Favorites object instead.
 */
package com.pelredor.tripigator.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.pelredor.tripigator.model.FavoritePlace;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.model.ModelHotel;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CCRouteController {

	/**
	 * Returns true only when the trip already has a route whose id equals the given route's id.
	 */
	public boolean isRouteAdded(ModelTrip tripRouteDestinationFrom,
			ModelRouteInfo route) {

		if (tripRouteDestinationFrom.getRouteInfo() != null
				&& tripRouteDestinationFrom.getRouteInfo().getRouteId()
						.equals(route.getRouteId())) {
			return true;
		}

		return false;
	}

	public void addRoute(ModelTrip tripRouteDestinationFrom,
			ModelRouteInfo routeInfo) {
		// The new route replaces any earlier one, so a trip keeps one route.
		tripRouteDestinationFrom.setRouteInfo(routeInfo);

	}

	public void sortRoutes(ArrayList<ModelRouteInfo> lstRoutes,
			ModelTrip tripRouteDestinationFrom, NetworkConstants.RouteSort sortType) {

		// A missing trip, or a trip without a route, leaves the list unchanged.
		if (tripRouteDestinationFrom == null
				|| tripRouteDestinationFrom.getRouteInfo() == null) {
			return;
		}

		String addedRouteId = tripRouteDestinationFrom.getRouteInfo().getRouteId();
		ModelRouteInfo addedRoute = null;

		// Only the first route with a matching id is moved. The others keep their relative order.
		// Example: [A, B, C] with B chosen becomes [B, A, C].
		for (ModelRouteInfo route : lstRoutes) {
			if (route.getRouteId().equals(addedRouteId)) {
				addedRoute = route;
				break;
			}
		}

		if (addedRoute != null) {
			lstRoutes.remove(addedRoute);
			lstRoutes.add(0, addedRoute);
		}

	}
	
	/**
	 * A hotel counts as a favorite when some place has type "hotel" and the same hotel id. Any
	 * exception, such as a null favorites object or place list, yields false.
	 */
	public boolean isFavorite(Favorites favories, ModelHotel hotel) {
		try {

			ArrayList<FavoritePlace> favPlaces = favories.getPlaces();
			Iterator<FavoritePlace> iterator = favPlaces.iterator();
			while (iterator.hasNext()) {
				FavoritePlace favItem = iterator.next();
				if (favItem.getType().equals("hotel")
						&& favItem.getHotelId() != null
						&& favItem.getHotelId().equals(hotel.getHotelId())) {
					return true;
				}
			}

		} catch (Exception e) {
		}
		return false;
	}

	
	public void removeHotelFromFavSharedPref(Context context,
			ModelHotel hotel) {

		Gson gson = new Gson();
		Favorites favorites = gson.fromJson(
				CCUtility.getUserFavoriteJsonResponse(context),
				Favorites.class);
		ArrayList<FavoritePlace> favPlaces = favorites.getPlaces();
		Iterator<FavoritePlace> iterator = favPlaces.iterator();
		while (iterator.hasNext()) {
			FavoritePlace favItem = iterator.next();
			if (favItem.getType().equals("hotel")
					&& favItem.getHotelId() != null
					&& favItem.getHotelId().equals(hotel.getHotelId())) {
				// The loop exits right after the removal. Continuing to iterate after changing the
				// list directly would throw ConcurrentModificationException. Only one matching
				// entry is removed per call.
				favorites.getPlaces().remove(favItem);
				break;
			}
		}

		String jsonFav = gson.toJson(favorites, Favorites.class);
		CCUtility.saveUserFavoriteJsonResponse(context, jsonFav);

	}

	// Add Hotel to Favorite
	
	public void addHotelToFavSharedPref(Context context,
			ModelHotel hotel) {

		Gson gson = new Gson();
		Favorites favorites = gson.fromJson(
				CCUtility.getUserFavoriteJsonResponse(context),
				Favorites.class);

		// Nothing checks for an existing entry, so adding the same hotel twice stores two entries.
		FavoritePlace favItem = new FavoritePlace();
		favItem.setHotelId(hotel.getHotelId());
		favItem.setHotelName(hotel.getHotelName());
		favItem.setType("hotel");
		favorites.getPlaces().add(favItem);
		String jsonFav = gson.toJson(favorites, Favorites.class);
		CCUtility.saveUserFavoriteJsonResponse(context, jsonFav);

	}
	
	// Carrier list
	
	public HashMap<NetworkConstants.TransportType, Boolean> getCarriers() {
		// A new map is built on each call, with all six transport types enabled.
		HashMap<NetworkConstants.TransportType, Boolean> lstCarriers = new HashMap<>();
		lstCarriers.put(NetworkConstants.TransportType.AIRO_PLANE, true);
		lstCarriers.put(NetworkConstants.TransportType.TRAIN, true);
		lstCarriers.put(NetworkConstants.TransportType.BUS, true);
		lstCarriers.put(NetworkConstants.TransportType.CAB, true);
		lstCarriers.put(NetworkConstants.TransportType.FERRY, true);
		lstCarriers.put(NetworkConstants.TransportType.WALK, true);
		return lstCarriers;
	}

}
