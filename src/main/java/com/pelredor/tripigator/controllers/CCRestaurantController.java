/*
 * Answers three questions about a list of CCRestaurant objects, each in a new collection: which
 * names contain a search text, which restaurant types occur, and which restaurants pass a
 * type-to-enabled map. The map from getAllRestaurantTypes uses the same keys that
 * filterRestaurants reads, including the "Other" key.
 */
package com.pelredor.tripigator.controllers;

import com.pelredor.tripigator.model.CCRestaurant;

import java.util.ArrayList;
import java.util.HashMap;

public class CCRestaurantController {

	/**
	 * The match is a case-insensitive substring test on the name, so an empty searchText matches
	 * every restaurant. The input order is kept.
	 */
	public ArrayList<CCRestaurant> searchRestaurants(ArrayList<CCRestaurant> lstRestaurantIn,
			String searchText) {
		ArrayList<CCRestaurant> lstSearchResult = new ArrayList<>();
		String lowerSearchText = searchText.toLowerCase();
		for(CCRestaurant restaurant : lstRestaurantIn) {
			if(restaurant.getRestaurantName().toLowerCase().contains(lowerSearchText)) {
				lstSearchResult.add(restaurant);
			}
		}
		return lstSearchResult;
	}

	/**
	 * "Other" is put in first, so it is present even for an empty input list. Each distinct
	 * non-null type appears once, enabled (true).
	 */
	public HashMap<String, Boolean> getAllRestaurantTypes(ArrayList<CCRestaurant> lstRestaurantIn) {
		HashMap<String, Boolean> lstRestaurantTypes = new HashMap<>();
		lstRestaurantTypes.put("Other", true);
		for(CCRestaurant restaurant : lstRestaurantIn) {
			if(restaurant.getRestaurantType() != null) {
				if(!lstRestaurantTypes.containsKey(restaurant.getRestaurantType())) {
					lstRestaurantTypes.put(restaurant.getRestaurantType(), true);
				}
			}
		}

		
		return lstRestaurantTypes;
	}

	public ArrayList<CCRestaurant> filterRestaurants(ArrayList<CCRestaurant> lstRestaurantsIn,
			HashMap<String, Boolean> lstRestaurantTypes) {
		Object[] resTypes = lstRestaurantTypes.keySet().toArray();

		ArrayList<CCRestaurant> lstResult = new ArrayList<>();
		for (CCRestaurant restaurant : lstRestaurantsIn) {
			// A restaurant with a null or empty type is kept only when "Other" is enabled. The map
			// must hold a non-null "Other" value, because that Boolean is unboxed here.
			if (restaurant.getRestaurantType() == null
					|| restaurant.getRestaurantType().length() == 0) {
				if (lstRestaurantTypes.get("Other")) {
					lstResult.add(restaurant);
				}
				continue;
			}
			// A type with no key in the map is dropped. Example: keys {Cafe=true, Bar=false} keep
			// a "Cafe" restaurant and drop both "Bar" and "Pub".
			for(Object obj : resTypes) {
				if(obj.toString().equals(restaurant.getRestaurantType())) {
					if(lstRestaurantTypes.get(obj)) {
						lstResult.add(restaurant);
						break;
					}
				}
			}
		}

		return lstResult;
	}

}
