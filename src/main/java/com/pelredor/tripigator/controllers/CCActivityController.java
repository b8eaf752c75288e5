/*
 * Holds the list logic behind the activity screens: name search, collecting activity types,
 * filtering by type and time range, ordering added activities first, and keeping each activity's
 * added flag in step with a trip. Adding puts a trimmed copy into the trip's activities, and
 * removing drops the trip entry with the same id; both also update the shown activity's flag.
 * Favorites are checked against a Favorites object in memory. They are changed by reading the
 * stored favorites JSON through CCUtility, editing it with Gson and saving it back. The class
 * keeps no fields.
 */
package com.pelredor.tripigator.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.model.FavoritePlace;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;


public class CCActivityController {

    /**
     * Puts added activities before not-added ones and treats any two with the same flag as equal.
     */
    private static class SortAddedActivityType implements Comparator<ActivityModel> {
        @Override
        public int compare(ActivityModel modelOne, ActivityModel modelTwo) {
            if (!modelOne.isAdded() && modelTwo.isAdded())
                return 1;
            else if (modelOne.isAdded() && !modelTwo.isAdded())
                return -1;
            else
                return 0;
        }
    }

    /**
     * Keeps activities whose name contains the search text, ignoring case, in input order. An
     * empty search string matches every activity, and "mus" matches "City Museum".
     */
    public ArrayList<ActivityModel> searchActivies(ArrayList<ActivityModel> lstActivitiesIn, String searchString) {

        ArrayList<ActivityModel> lstSearchResult = new ArrayList<ActivityModel>();
        searchString = searchString.toLowerCase();
        for (ActivityModel activityModel : lstActivitiesIn) {
            if (activityModel.getActivityName().toLowerCase().contains(searchString)) {
                lstSearchResult.add(activityModel);
            }
        }
        return lstSearchResult;
    }

    /**
     * Maps each distinct activity type to true, so every type starts out enabled. Duplicates are
     * skipped, and key order follows the HashMap rather than the input.
     */
    public HashMap<String, Boolean> getAllActivityTypes(ArrayList<ActivityModel> lstActivitiesIn) {

        HashMap<String, Boolean> lstActivityTypes = new HashMap<String, Boolean>();

        for (ActivityModel activityModel : lstActivitiesIn) {
            if (!lstActivityTypes.containsKey(activityModel.getActivityType()))
                lstActivityTypes.put(activityModel.getActivityType(), true);
        }

        return lstActivityTypes;
    }

    public double getMinTimeRequired(ArrayList<ActivityModel> lstActivitiesIn) {
        double minTimeRequired = 0.0;
        if (lstActivitiesIn.size() > 0)
            minTimeRequired = lstActivitiesIn.get(0).getActivityTime();

        for (ActivityModel activityModel : lstActivitiesIn) {
            if (activityModel.getActivityTime() < minTimeRequired)
                minTimeRequired = activityModel.getActivityTime();
        }
        return 0.0;
    }

    public double getMaxTimeRequired(ArrayList<ActivityModel> lstActivitiesIn) {
        return 0.0;
    }

    /**
     * Keeps activities whose type is mapped to true and whose time lies in [filterRangeStart,
     * filterRangeEnds]. For example, with museum true and range 1..3, a museum of time 2 is kept
     * and one of time 4 is dropped; with range 1..5 the time-4 museum is kept too.
     */
    public ArrayList<ActivityModel> filterActivities(ArrayList<ActivityModel> lstActivitiesIn,
                                                     HashMap<String, Boolean> lstActivityTypesIn, int filterRangeStart, int filterRangeEnds) {
        Object[] actTypes = lstActivityTypesIn.keySet().toArray();

        ArrayList<ActivityModel> lstResult = new ArrayList<ActivityModel>();

        for (ActivityModel activityModel : lstActivitiesIn) {
            // Each activity is tested against every type key, and the break after a type match
            // stops it from being added twice.
            for (Object obj : actTypes) {
                if (obj.toString().equals(activityModel.getActivityType())
                        && lstActivityTypesIn.get(obj).booleanValue() == true) {
                    if (activityModel.getActivityTime() >= filterRangeStart) {
                        // an upper bound of 5 means no upper limit
                        if (filterRangeEnds == 5) {
                            lstResult.add(activityModel);
                            break;
                        }
                        if (activityModel.getActivityTime() <= filterRangeEnds) {
                            lstResult.add(activityModel);
                        }
                        break;
                    }
                }
            }
        }
        return lstResult;
    }

    public void sortActivities(ArrayList<ActivityModel> lstActivitiesIn, NetworkConstants.ActivitySort sortType) {
        // Collections.sort is stable, so within the added and not-added groups the incoming order
        // is kept.
        Collections.sort(lstActivitiesIn, new SortAddedActivityType());
    }

    /**
     * Only ever sets flags to true; an activity already flagged stays flagged even if it is no
     * longer in the trip. Any exception is printed and leaves the flags set so far.
     */
    public void markAddedActivity(ArrayList<ActivityModel> activities, ModelTrip modelTrip) {
        try {
            if (modelTrip != null && modelTrip.getActivities() != null) {
                for (ActivityModel activityChoosen : modelTrip.getActivities()) {
                    for (ActivityModel activityModel : activities) {
                        // Null trip ids never match. The break stops at the first shown activity
                        // with that id, so only one copy is marked per trip entry.
                        if (activityChoosen.getActivityId() != null && activityChoosen.getActivityId().equals(activityModel.getActivityId())) {
                            activityModel.setAdded(true);
                            break; // breaking the inner loop
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void markAddedActivity(ActivityModel activity, ModelTrip modelTrip) {
        try {
            if (modelTrip != null && modelTrip.getActivities() != null) {
                for (ActivityModel activityChoosen : modelTrip.getActivities()) {
                    if (activityChoosen.getActivityId().equals(activity.getActivityId())) {
                        activity.setAdded(true);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removeActivity(ModelTrip tripPlanSelectedDestination, ActivityModel activity) {

        try {
            // Removing inside the for-each is only valid because of the break right after it.
            // Continuing the iteration after the list changed would throw
            // ConcurrentModificationException.
            for (ActivityModel act : tripPlanSelectedDestination.getActivities()) {
                if (act.getActivityId() != null && act.getActivityId().equals(activity.getActivityId())) {
                    tripPlanSelectedDestination.getActivities().remove(act);
                    activity.setAdded(false);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the shown activity added, then stores a new model in the trip with only id, name,
     * time, type and the added flag copied. Later edits to the shown activity therefore do not
     * reach the trip entry.
     */
    public void addActivity(ModelTrip tripPlanSelectedDestination, ActivityModel activity) {
        activity.setAdded(true);
        ActivityModel act = new ActivityModel();
        act.setActivityId(activity.getActivityId());
        act.setActivityName(activity.getActivityName());
        act.setActivityTime(activity.getActivityTime());
        act.setActivityType(activity.getActivityType());
        act.setAdded(activity.isAdded());
        tripPlanSelectedDestination.getActivities().add(act);
    }

    public boolean isFavorite(Favorites favoriteJson, ActivityModel activity) {
        // Any exception, including a null favoriteJson or places list, ends in false. Only entries
        // of type "activity" with a non-null matching id count.
        try {
            for (FavoritePlace favItem : favoriteJson.getPlaces()) {
                if (favItem.getType().equals("activity") && favItem.getActivityId() != null && favItem.getActivityId().equals(activity.getActivityId())) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /* SHARED PREFERENCE START */
    public void removeActivityFromFavSharedPref(Context context, ActivityModel activity) {

        // Re-reads the stored JSON each call rather than using a Favorites object held in memory.
        Favorites favoriteJson = new Gson().fromJson(CCUtility.getUserFavoriteJsonResponse(context), Favorites.class);

        for (FavoritePlace favItem : favoriteJson.getPlaces()) {
            if (favItem.getType().equals("activity") && favItem.getActivityId() != null && favItem.getActivityId().equals(activity.getActivityId())) {
                // The break after removing is what keeps the for-each from throwing
                // ConcurrentModificationException; only the first matching entry goes.
                favoriteJson.getPlaces().remove(favItem);
                break;
            }
        }
        // The whole Favorites object is serialised and saved back, replacing the stored JSON.
        String jsonFav = new Gson().toJson(favoriteJson, Favorites.class);
        CCUtility.saveUserFavoriteJsonResponse(context, jsonFav);
    }

    public void addActivityToFavSharedPref(Context context, ActivityModel activity) {

        Favorites favoriteJson = new Gson().fromJson(CCUtility.getUserFavoriteJsonResponse(context), Favorites.class);

        FavoritePlace favItem = new FavoritePlace();
        favItem.setActivityId(activity.getActivityId());
        favItem.setActivityName(activity.getActivityName());
        favItem.setType("activity");
        // Appends without checking for an existing entry, so calling this twice for one activity
        // stores two entries.
        favoriteJson.getPlaces().add(favItem);

        String jsonFav = new Gson().toJson(favoriteJson, Favorites.class);
        CCUtility.saveUserFavoriteJsonResponse(context, jsonFav);
    }

}
