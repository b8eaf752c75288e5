/*
 * Shows one trip plan as a vertical stack of destination and commute rows, and lets the user save
 * it, open collaboration, browse photos, or open a destination or route screen. The layout is
 * built once, on the first global layout pass, because the row heights are fractions of the
 * measured root and top-bar heights. Saving builds a JSON trip from modelPlan and the home
 * activity's request parameters and posts it with API index 202; onAPIResponse then stores the
 * returned trip id and switches the screen to update mode. Collaboration snapshots the screen,
 * blurs it on a background task, writes it to the cache directory and hands the file path to the
 * home activity.
 */
package com.pelredor.tripigator.cardview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.model.ClickTag;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelRoute;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.model.MyTripsModel;
import com.pelredor.tripigator.model.Planned;
import com.pelredor.tripigator.model.TripData;
import com.pelredor.tripigator.mytripfragment.CCDialogSave;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.tripshared.model.SharedWithMe;
import com.pelredor.tripigator.tripshared.model.TripSharedRoot;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCNetworkBlurImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CCTripPlanFragmentScroll extends CCTripPlanFragmentBase implements View.OnClickListener, APIObserver, DialogInterface.OnDismissListener,ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Argument keys written by create and read back in onCreate.
     */
    private static final String IS_SHARED_TRIP="is_shared_trip";
    private static final String IS_MY_TRIP="is_my_trip";
    private static final String TRIP_NAME="trip_name";
    public static final String TRIP_ID="key_trip_id";
    /**
     * "0" is used when no id is passed; onCreate also turns a null id back into "0".
     */
    private String tripID = "0";
    /**
     * Filled from the home activity in iniUI, so it stays null until the first layout pass has
     * run.
     */
    protected ModelPlan modelPlan;
    private String tripName="My Plan";
    /**
     * Set after a successful 202 response; with isMyTrip and isSharedTrip it decides between save
     * and update labels and toasts.
     */
    private boolean isSaved = false;
    private TextView tvTopBarTitle;
    /**
     * Set when a new plan is saved through the naming dialog; cleared when the dialog is cancelled
     * or after incrementAndSaveTripCount runs.
     */
    private boolean tripCountToBeIncremented=false;
    private boolean isMyTrip;
    private boolean isSharedTrip;
    /**
     * External cache directory set in onCreateView; saveBlurBitmap writes the blurred snapshot
     * here.
     */
    private File fileRootLocation;
    private CCApplication application;
    /**
     * Set on the UI thread from the drawing cache in addCollaborateFragment, then replaced by its
     * blurred copy in blurAsync's background step.
     */
    private Bitmap blurBitmap;

    /**
     * Packs the arguments into a Bundle so they survive fragment recreation; onCreate reads them
     * back.
     */
    public static CCTripPlanFragmentScroll create(boolean isMyTrip,boolean isSharedTrip,String tripName,String tripID){
        CCTripPlanFragmentScroll cctripPlanFragmentScroll=new CCTripPlanFragmentScroll();
        Bundle bundle=new Bundle();
        bundle.putString(TRIP_ID,tripID);
        bundle.putBoolean(IS_MY_TRIP,isMyTrip);
        bundle.putBoolean(IS_SHARED_TRIP,isSharedTrip);
        bundle.putString(TRIP_NAME,tripName);
        cctripPlanFragmentScroll.setArguments(bundle);
        return cctripPlanFragmentScroll;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only when present, so a missing key keeps the field default, for
        // example tripName "My Plan".
        if (getArguments() != null) {
            if(getArguments().containsKey(IS_MY_TRIP)){
                this.isMyTrip=getArguments().getBoolean(IS_MY_TRIP);
            }
            if(getArguments().containsKey(IS_SHARED_TRIP)){
                this.isSharedTrip=getArguments().getBoolean(IS_SHARED_TRIP);
            }
            if(getArguments().containsKey(TRIP_NAME)){
                this.tripName=getArguments().getString(TRIP_NAME);
            }
            if(getArguments().containsKey(TRIP_ID)){
                this.tripID=getArguments().getString(TRIP_ID);
            }
        }
        // getString returns null when TRIP_ID was stored with a null value; the "0" default is
        // restored in that case.
        if(tripID==null){
            this.tripID="0";
        }

        // The host must be a CCHomeActivity; any other host makes these casts throw.
        homeActivity = (CCHomeActivity) getActivity();
        application = (CCApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((CCHomeActivity) getActivity()).checkHelpScreenStatus(CCTripPlanFragmentScroll.class.getSimpleName(), 3);
        // Only inflation happens here; rows are added later by iniUI once sizes are known.
        rootView = (ViewGroup) inflater.inflate(
                R.layout.trip_plan_layout_scroll, container, false);
        rootView.findViewById(R.id.lnrAddToMyTrips).setOnClickListener(this);
        fileRootLocation=getActivity().getExternalCacheDir();
        // Defers iniUI until layout has run, when getHeight and getMeasuredHeight return real
        // sizes instead of zero.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        CCUtility.sendGAScreen(getActivity(), "Trip_View");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the title and update state are applied again whenever the
        // fragment comes back into view.
        if(tripName!=null && !tripName.isEmpty()){

            ((TextView)rootView.findViewById(R.id.tv_topbar_title)).setText(tripName);

        }

        // Once the trip exists on the server (opened from My trips or shared, or saved here), the
        // add icon is hidden and the button reads Update.
        if(isMyTrip||isSharedTrip||isSaved){
            rootView.findViewById(R.id.ivAddtoTrips).setVisibility(View.GONE);
            ((TextView)rootView.findViewById(R.id.tvSaveToMyTrips)).setText(getString(R.string.Update));;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * rootHeight becomes the root height minus two top-bar heights; for example a root of 1600 and
     * a top bar of 200 give 1200.
     */
    private void viewHeightAdjustments() {
        rootHeight = rootView.getHeight()  ;
        topViewHeight = (rootView.findViewById(R.id.rlTopView)
                .getMeasuredHeight());
        rootHeight -= (topViewHeight *2)  ;

    }

    /**
     * Builds the scroll content: reads the plan, clears old rows, adds one connector line and one
     * between view per iteration, then a closing line, the bottom view, the cost and all click
     * listeners.
     */
    private void iniUI() {
        viewHeightAdjustments();


        // The plan shown is whatever the home activity currently holds as the customized plan.
        modelPlan = ((CCHomeActivity) getActivity()).getTripPlanCustomized();
        LinearLayout ll = (LinearLayout) rootView
                .findViewById(R.id.llTopLayout);

        tvTopBarTitle=(TextView)rootView.findViewById(R.id.tv_topbar_title);


        if(isMyTrip||isSharedTrip||isSaved){
            tvTopBarTitle.setText("" +tripName);
        }else{
            // Unsaved plans are titled by their 1-based rank, so plan index 0 shows "Rated 1".
            tvTopBarTitle.setText("Rated " + (homeActivity.getPlanIndex()+1));
        }




        // Keeps the first two children of llTopLayout and removes the rest, so rows are not
        // duplicated if the layout is rebuilt.
        ll.removeViews(2, ll.getChildCount() - 2);


        // totalSize is the index of the last trip entry, that is, the entry count minus one.
        int totalSize = modelPlan.getTrip().size() - 1;
        int numIteration = (int) getNumberOfIterations(modelPlan, totalSize);


        int numIterationsTomultiply = numIteration;

        // The height cut is capped at one iteration: any count of one or more removes 2.8 top-bar
        // heights, and zero removes nothing. With 1200 and a top bar of 200, three iterations give
        // 1200 - 560 = 640.
        if (numIterationsTomultiply>1){
            numIterationsTomultiply = 1;
        }

        rootHeight = (int) (rootHeight- ((topViewHeight * 2.80) * (numIterationsTomultiply)));


        // Top View

        setUpCommonElements(modelPlan, rootView, false, totalSize, this, true);


        // Entries are added backwards from the one before the last: with totalSize 5, i = 0 uses
        // index 4 and i = 1 uses index 3, each preceded by a connector line.
        for (int i = 0; i < numIteration; i++) {
            int listIndex = totalSize - i - 1;



            addParallelLines(ll, totalSize, numIteration);


            boolean isScroll=true;
            boolean isSclickable=true;
            ll.addView(getBetweenView(modelPlan,
                    listIndex, i+1, this, isSclickable,isScroll));

        }

        // Short plans reuse the single between view from the layout, sized to rootHeight / 1.8
        // (900 gives 500); longer plans get a closing connector line instead.
        if (totalSize < 3) {
            RelativeLayout rlSingle = (RelativeLayout) rootView
                    .findViewById(R.id.includeSingleBetweenView);
            LinearLayout.LayoutParams paramsSingle = (LinearLayout.LayoutParams) rlSingle
                    .getLayoutParams();
            paramsSingle.height = (int) (rootHeight / 1.8);
        } else {
            addParallelLines(ll, totalSize, numIteration);
        }


        boolean isScroll=true;
        ll.addView(getBottomView(totalSize,isScroll));

        ((TextView)rootView.findViewById(R.id.tvApproxCostStandAlone)).setText(String.valueOf(modelPlan.getTripCost()));





        // The back button pops this fragment off the support back stack.
        rootView.findViewById(R.id.rl_topbar_back_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });




        // Setting BackImage
        String imageUrl = modelPlan.getTrip().get(1)
                .getThumbnailImageUrl();
        // The background uses the thumbnail of entry index 1. With fewer than two entries, get(1)
        // throws and onGlobalLayout's catch ends the rest of the setup.
        if (imageUrl != null) {
            CCNetworkBlurImageView networkImageView = (CCNetworkBlurImageView) rootView
                    .findViewById(R.id.ivNetWorkScroll);
            // The shape drawable is shown until the network image loads, or stays if it never
            // does.
            networkImageView.setDefaultImageResId(R.drawable.shape_bg);
            networkImageView
                    .setImageUrl(imageUrl,VolleyHelper.getInstance(getActivity().getApplicationContext()).getImageLoader());
        }




        rootView.findViewById(R.id.ivTitleActivityAddedButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCUtility.sendGA(getActivity(), "Trip_View", "Trip_Summary", "trip_summary_selected", null, null);
                ((CCHomeActivity) getActivity()).addTripItenaryFragment(getTitle());
            }
        });

        // Passes false as the map fragment's first argument, along with the same title the
        // itinerary button uses.
        rootView.findViewById(R.id.ivTitleMapButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CCUtility.sendGA(getActivity(), "Trip_View", "Map", "map_selected", null,null);
                ((CCHomeActivity) getActivity()).addMapFragment(false,getTitle());
            }
        });

        rootView.findViewById(R.id.iv_trip_plan_camera).setOnClickListener(this);
        rootView.findViewById(R.id.lnrCollaborate).setOnClickListener(this);

        // Same update state as onResume for stored trips; the isSaved case is handled in onResume
        // and after a save.
        if(isMyTrip||isSharedTrip) {
            rootView.findViewById(R.id.ivAddtoTrips).setVisibility(View.GONE);
            (  (TextView)rootView.findViewById(R.id.tvSaveToMyTrips)).setText(getString(R.string.Update));;

        }



    }

    /**
     * Stored trips keep their own name. Any other plan, even one just saved here, is labelled by
     * rank for the child screens.
     */
    private String getTitle(){
        if(isMyTrip || isSharedTrip){
            return tripName;
        }

        return "Rated " + (((CCHomeActivity)getActivity()).getPlanIndex()+1);

    }




    /**
     * Adds one connector line whose height is a fraction of rootHeight chosen by numIteration.
     * With rootHeight 720: -1 gives 100, 0 gives 240, 1 gives 200, and larger counts give 124.
     */
    private void addParallelLines(LinearLayout ll,int totalSize,int numIteration){




        RelativeLayout rrl = getParallelLine();
        ll.addView(rrl);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rrl
                .getLayoutParams();


        if (numIteration == -1) {

            params.height =(int) (rootHeight/7.2);

        }else



             if(numIteration==0){

                 params.height =rootHeight/3;

        }

            else if(numIteration==1) {
            params.height = (int) (rootHeight / 3.6);
        }else{

            params.height = (int) (rootHeight / 5.8);
        }





    }



    /**
     * An even totalSize uses the layout with a commute and binds it to the middle entry, totalSize
     * / 2 (4 gives index 2). An odd totalSize uses the plain layout with no bound values.
     */
    private RelativeLayout getBottomView(int totalSize,boolean isScoll){


        RelativeLayout rlBottom;

        if (totalSize % 2 == 0) { // even --- with commute



            rlBottom = (RelativeLayout) getView(R.layout.trip_plan_bottom_with_commute);
            int indexCol = (totalSize / 2);
            ModelTrip modelTrip = modelPlan.getTrip().get(indexCol);
            // A ClickTag with false marks a destination tap; onClick uses its position to pick the
            // ModelTrip.
            ClickTag clickTag = new ClickTag(false, indexCol);



            setValue(rlBottom, R.id.tvPlaceLongBottom,modelTrip.getDestinationNameTrunc(),  clickTag, this, true, true);
            setValue(rlBottom, R.id.tvPlaceShortBottom, modelTrip.getDestinationCode(), clickTag,this,true,false);
            setValue(rlBottom, R.id.tvDaysLeft,modelTrip.getDestination_days_text(),clickTag,this,true,false);


            // When true, the hotel count shows "1" if a hotel is attached and the activity count
            // shows the list size. When false, counts and their icons are hidden.
            if(isScoll){


                if (modelTrip.getHotelInfo() != null
                        && modelTrip.getHotelInfo().getHotel() != null) {
                    setValue(rlBottom, R.id.tvRightHotelCount, "1", clickTag, this,true,false);
                }
                if (modelTrip.getActivities() != null) {
                    setValue(rlBottom, R.id.tvRightACtivityCount, ""+
                            modelTrip.getActivities().size(), clickTag, this,true,false);
                }

            }else{

                hideView(rlBottom, R.id.tvRightHotelCount);
                hideView(rlBottom, R.id.tvRightACtivityCount);

                hideView(rlBottom, R.id.ivActivityStatic);
                hideView(rlBottom, R.id.ivHotelStatic);



            }





            // A ClickTag with true marks a route tap. This line needs getRouteInfo to be non-null
            // for this entry.
            ClickTag clickTagRoute = new ClickTag(true, indexCol);
            setImage(rlBottom, Direction.LEFT, R.id.ivCommuteRight,
                    R.id.ivCommuteRightSmall, modelTrip.getRouteInfo()
                            .getRoute(), clickTagRoute, this,true);
        } else {
            rlBottom = (RelativeLayout) getView(R.layout.trip_plan_bottom_without_commute);


        }


        // The cost row inside the bottom view is always hidden; the cost is shown in
        // tvApproxCostStandAlone instead.
        rlBottom.findViewById(R.id.llCostDisplay).setVisibility(View.GONE);





        return  rlBottom;


    }





    @Override
    public void onClick(View v) {
        // The fixed buttons are matched by id; every other clickable plan view reaches default and
        // is resolved through its ClickTag.
        switch (v.getId()) {

            case R.id.lnrCollaborate:
                if(((CCHomeActivity) getActivity()).checkIfuserLogedIn()) {
                    // A plan of this screen, saved here or not, is first packaged locally as home's
                    // one-entry trip list, then opened for collaboration. Trips opened from My
                    // trips or shared trips reuse their current JSON and id.
                    if(!isMyTrip && !isSharedTrip){
                        saveThisTripForCollaborate();
                    }else{
                        homeActivity.setPlanJsonObjectForCOllaborate(getTripObject());
                        addCollaborateFragment(tripID, tripName);

                    }
                }
                break;
            case R.id.lnrAddToMyTrips:
                // The event label uses the same condition that picks between a first save and an
                // update below.
                CCUtility.sendGA(getActivity(), "Trip_View", "Trip_View", (!isMyTrip && !isSharedTrip && !isSaved)? "save_selected":"update_selected", null, null);

                if (((CCHomeActivity) getActivity()).checkIfuserLogedIn()) {
                    // A new plan first asks for a name; onDismiss then calls saveThisTrip. A plan
                    // that already exists is saved again under its current name.
                    if (!isMyTrip && !isSharedTrip && !isSaved) {
                        tripCountToBeIncremented=true;
                        showNameTripDialog();

                    } else {
                        saveThisTrip(tripName);
                    }
                }
                break;
            case R.id.iv_trip_plan_camera:
                // Builds one "destinationId_activityName|" segment per activity, skipping entries
                // without activities; for example two activities x and y at A give "A_x|A_y|".
                StringBuilder photoUrlBuilder=new StringBuilder();
                for(ModelTrip modelTrip : modelPlan.getTrip()){
                    if(modelTrip.getActivities()==null){
                        continue;
                    }
                    for(ActivityModel activityModel : modelTrip.getActivities()){

                        photoUrlBuilder.append(modelTrip.getDestinationId()).append("_").
                        append(activityModel.getActivityName()).append("|");
                    }


                }
                List<NameValuePair> nvl = new ArrayList<NameValuePair>();
                nvl.add(new BasicNameValuePair("ids", photoUrlBuilder+"") );
                nvl.add(new BasicNameValuePair("page", "1"));



                // format produces the encoded "ids=...&page=1" query, which is appended straight
                // after the bulk photos path.
                String url = NetworkConstants.BASE_URL + NetworkConstants.GET_BULK_PHOTOS+URLEncodedUtils.format(nvl, "utf-8");
                CCUtility.sendGA(getActivity(), "Trip_View", "Photos", "photos_clciked", null, null);
                ((CCHomeActivity) getActivity()).addPhotoFragment(url, null);


                break;

            default:
                try {
                    // The tag must be a ClickTag set when the row was bound; an untagged view
                    // makes these calls throw, and the catch below only logs it.
                    ClickTag clickTag=(ClickTag)v.getTag();

                    ModelTrip modelTrip=modelPlan.getTrip().get(clickTag.getPosition());


                    if(homeActivity==null){
                        return;
                    }


                    if(!clickTag.isImage()){

                        CCUtility.sendGA(getActivity(), "Trip_View", "Trip_View", "destination_selected", modelTrip.getDestinationId(), null);

                        // A missing destination id is replaced by the start point on the shared
                        // ModelTrip itself before it is handed to the activity.
                        if(modelTrip.getDestinationId()==null){
                            modelTrip.setDestinationId(modelTrip.getStartPoint());
                        }
                        homeActivity.setTripPlanSelectedDestination(modelTrip);
                        homeActivity.addDestinationFragment();
                    }else{

                        // The route label runs from the first segment's source to the last
                        // segment's destination; an empty route list throws and is caught below.
                        List<ModelRoute> route=modelTrip.getRouteInfo().getRoute();
                        String from = route.get(0).getSourceId();
                        String to = route.get(route.size() - 1).getDestinationId();
                        CCUtility.sendGA(getActivity(), "Trip_View", "Trip_View", "transport_selected", from + " to " + to, null);
                        // The home activity keeps the tapped entry's index so the route fragment
                        // knows which leg to show.
                        homeActivity.setTripIndex(clickTag.getPosition());

                        homeActivity.addTripRouteFragment(getTitle());
                    }




                }catch (Exception ex){
                    ex.printStackTrace();
                }

                break;
        }
    }


    /**
     * The result is handled in onDismiss, which runs whether the user confirmed or cancelled.
     */
    private void showNameTripDialog(){
        CCDialogSave cCDialogSave=new CCDialogSave(getActivity() , android.R.style.Theme_Translucent_NoTitleBar, null);
        cCDialogSave.setOnDismissListener(this);
        cCDialogSave.show();
    }

    /**
     * Wraps this screen's plan (unsaved, or saved here, keeping its trip_id) as a single-entry
     * trip list with trip_mode "3" and plan index 0. The collaborate screen can then look it up
     * the same way as a stored trip, using an empty trip id.
     */
    private void saveThisTripForCollaborate() {
        TripData tripData = getTripData(tripName);

        // The trip is serialized by Gson and parsed back into a JSONObject so that trip_data nests
        // as an object, not as a string.
        String strTripData = new Gson().toJson(tripData);

        JSONObject jsonTrip = new JSONObject();
        try {
            jsonTrip.put("token", CCUtility.getUserToken(getActivity()));

            jsonTrip.put("user_id", CCUtility.getUserID(getActivity()));
            jsonTrip.put("trip_id", tripID);
            jsonTrip.put("trip_mode", "3");
            jsonTrip.put("trip_type", "0");
            jsonTrip.put("trip_data", new JSONObject(strTripData));


        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }



        // The same JSON is turned by Gson into the model the home activity keeps for that list.
        // The activity's list is replaced by this one entry, which matches the plan index 0 set
        // below.
        if(isSharedTrip){
            SharedWithMe planned= new Gson().fromJson(jsonTrip.toString(), SharedWithMe.class);
            TripSharedRoot mt=new TripSharedRoot();
            mt.setSharedWithMe(new ArrayList<SharedWithMe>());
            mt.getSharedWithMe().add(planned);
            ((CCHomeActivity)getActivity()).setSharedTrips(mt);


        }
        else{
            Planned planned= new Gson().fromJson(jsonTrip.toString(), Planned.class);
            MyTripsModel mt=new MyTripsModel();
            mt.setPlanned(new ArrayList<Planned>());
            mt.getPlanned().add(planned);
            ((CCHomeActivity)getActivity()).setMyTrips(mt);

        }


        ((CCHomeActivity)getActivity()).setPlanIndex(0);
        ((CCHomeActivity) getActivity()).setPlanJsonObjectForCOllaborate(jsonTrip);
        // An empty trip id is passed, so the collaborate screen reads the trip from the one-entry
        // list set above.
        addCollaborateFragment("",tripName);

    }


    /**
     * Builds the same payload as saveThisTrip but returns it instead of sending it; the result is
     * null if building the JSON fails.
     */
    private JSONObject getTripObject() {
        TripData tripData = getTripData(tripName);

        String strTripData = new Gson().toJson(tripData);

        JSONObject jsonTrip = new JSONObject();
        try {
            jsonTrip.put("token", CCUtility.getUserToken(getActivity()));

            jsonTrip.put("user_id", CCUtility.getUserID(getActivity()));
            jsonTrip.put("trip_id", tripID);


            CCHomeActivity home = (CCHomeActivity) getActivity();
            Integer tripMode = null;
            Integer tripType = null;
            // Unsaved plans use mode 0 and type 0. My trips copy both from the stored entry.
            // Shared trips force mode 3 and copy the type.
            if(!isMyTrip && !isSharedTrip){
                tripMode = 0;
                tripType = 0;
            }else if(isMyTrip){
                // Relies on the home activity's plan index pointing at this trip in the matching
                // list.
                Planned plan = home.getMyTrips().getPlanned().get(home.getPlanIndex());
                tripMode = plan.getTripMode();
                tripType = plan.getTripType();
            }else if(isSharedTrip){
                SharedWithMe plan = home.getSharedTrips().getSharedWithMe().get(home.getPlanIndex());
                tripMode = 3;
                tripType = plan.getTripType();
            }

            jsonTrip.put("trip_mode", String.valueOf(tripMode));
            jsonTrip.put("trip_type", String.valueOf(tripType));
            jsonTrip.put("trip_data", new JSONObject(strTripData));


            return jsonTrip;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Builds the trip payload, stores it on the home activity as the collaborate JSON, then posts
     * it with API index 202 when online; the reply arrives in onAPIResponse.
     */
    private void saveThisTrip(String tripName) {

        TripData tripData = getTripData(tripName);

        String strTripData = new Gson().toJson(tripData);

        JSONObject jsonTrip = new JSONObject();
        try {
            jsonTrip.put("token", CCUtility.getUserToken(getActivity()));

            jsonTrip.put("user_id", CCUtility.getUserID(getActivity()));
            jsonTrip.put("trip_id", tripID);


            CCHomeActivity home = (CCHomeActivity) getActivity();
            Integer tripMode = null;
            Integer tripType = null;
            if(!isMyTrip && !isSharedTrip){
                tripMode = 0;
                tripType = 0;
            }else if(isMyTrip){
                Planned plan = home.getMyTrips().getPlanned().get(home.getPlanIndex());
                tripMode = plan.getTripMode();
                tripType = plan.getTripType();
            }else if(isSharedTrip){
                SharedWithMe plan = home.getSharedTrips().getSharedWithMe().get(home.getPlanIndex());
                tripMode = 3;
                tripType = plan.getTripType();
            }

            jsonTrip.put("trip_mode", String.valueOf(tripMode));
            jsonTrip.put("trip_type", String.valueOf(tripType));
            jsonTrip.put("trip_data", new JSONObject(strTripData));


        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        ((CCHomeActivity) getActivity()).setPlanJsonObjectForCOllaborate(jsonTrip);

        // The progress dialog is tagged 202 and is dismissed at the start of onAPIResponse.
        if (application.isOnline()) {
            application.showProgressDialog(getActivity(),
                    getString(R.string.please_wait), true, 202);
            VolleyHelper.getInstance(getActivity().getApplicationContext())
                    .saveMyTrips(202, jsonTrip, this);
        } else {
            application.displayInternetConnectionError(getActivity(), this);
        }




    }

    /**
     * Copies cost, trip list and score from modelPlan and takes the name from the argument. Adults
     * and children come from the plan request parameters and default to 1 and 0; "adults"=2 alone
     * gives "2" and "0".
     */
    private TripData getTripData(String tripName) {
        TripData tripData = new TripData();
        tripData.setTripCost(modelPlan.getTripCost());



        tripData.setTrip(modelPlan.getTrip());
        tripData.setTripName(tripName);
        tripData.setTripScore(modelPlan.getTripScore());

        int adultCount = 1;
        int childrenCount = 0;
        List<BasicNameValuePair> lstParam = ((CCHomeActivity) getActivity())
                .getPlanRequestParam();
        if (lstParam != null) {
            for (BasicNameValuePair bNVP : lstParam) {
                if (bNVP.getName().equals("adults")) {
                    // parseInt throws NumberFormatException on a non-numeric value, and this
                    // method does not catch it.
                    adultCount = Integer.parseInt(bNVP.getValue());
                }

                if (bNVP.getName().equals("children")) {
                    childrenCount = Integer.parseInt(bNVP.getValue());
                }
            }
        }
        tripData.setAdults(String.valueOf(adultCount));
        tripData.setChildren(String.valueOf(childrenCount));


        return tripData;
    }

    @Override
    public void onAPIResponse(boolean success, String response,
                              int responseCode, int apiIndex) {

        CCUtility.CCDisplayLog("Success: " + success);
        CCUtility.CCDisplayLog("response: " + response);
        CCUtility.CCDisplayLog("responseCode: " + responseCode);

        application.dismissProgressDialog();
        // On failure a toast is shown and nothing else changes.
        if (!success) {
            try {
                application.dismissProgressDialog();
                CCUtility.DisplayToastMessage(getActivity(),
                        R.string.unable_to_retireive_data_please_try_again);

                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (success) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                // Responses whose token check fails are ignored here.
                if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject)) {
                    switch (apiIndex) {
                        case 202:


                            // A reply with an "error" key shows the server message in a dialog,
                            // and the save state is not changed.
                            if (jsonObject.has("error")) {
                                String message = jsonObject.optString("message");
                                application
                                        .setupSingleButtonDialog(getActivity(),
                                                getString(R.string.error),
                                                message,
                                                getString(R.string.close), -1,
                                                this);

                            } else {
                                // The toast is chosen before isSaved is set, so the first save
                                // says saved and later ones say updated.
                                CCUtility.DisplayToastMessage(
                                        getActivity(),
                                        (!isMyTrip && !isSharedTrip && !isSaved)? R.string.Trip_saved_successfully
                                                : R.string.Trip_updated_successfully);

                                // The server id replaces tripID so the next save updates the same
                                // trip; it is also written into the home activity's collaborate
                                // JSON.
                                tripID = jsonObject.getString("trip_id");


                                 ((CCHomeActivity)getActivity()).setPlanJsonObjectTripID(tripID);
                                isSaved=true;
                                rootView.findViewById(R.id.ivAddtoTrips).setVisibility(View.GONE);
                                ((TextView)rootView.findViewById(R.id.tvSaveToMyTrips)).setText(getString(R.string.Update));
                                // The user's trip count goes up only after a first save that went
                                // through the naming dialog.
                                if(tripCountToBeIncremented) {
                                    incrementAndSaveTripCount();
                                }
                            }

                            break;


                        // On success, writes the returned id into the first My trips entry,
                        // switches to update mode, opens collaboration and raises the trip count.
                        case 205:

                            if (jsonObject.has("error")) {
                                String message = jsonObject.optString("message");
                                application
                                        .setupSingleButtonDialog(getActivity(),
                                                getString(R.string.error),
                                                message,
                                                getString(R.string.close), -1,
                                                this);

                            } else {

                                tripID = jsonObject.getString("trip_id");
                                ((Planned) homeActivity.getMyTrips()
                                        .getPlanned().get(0)).setTripId(tripID);
                                // Uses getView() here, where the 202 case uses rootView.
                                getView().findViewById(R.id.ivAddtoTrips).setVisibility(View.GONE);
                                ((TextView)getView().findViewById(R.id.tvSaveToMyTrips)).setText(getString(R.string.Update));
                                addCollaborateFragment(tripID, tripName);
                                incrementAndSaveTripCount();
                            }

                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Turns on the drawing cache and keeps the current screen bitmap; blurring and writing happen
     * in blurAsync. If anything throws, it is only logged and no collaborate screen opens.
     */
    private void addCollaborateFragment(String tripID, String tripName) {
        try {


            View rootView=getView();
            rootView.setDrawingCacheEnabled(true);
            blurBitmap = rootView.getDrawingCache();

            new blurAsync().execute(tripID,tripName);
        }
        catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError e) {

            e.printStackTrace();
        }

    }

    /**
     * Takes the trip id and name and returns them with the blurred image path as a third element,
     * which is null when the blur or the write fails.
     */
    private class blurAsync extends AsyncTask<String,Void,String[]>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... params) {

            // CCUtility.fastblur blurs with radius 50, and its result replaces the shared field.
            blurBitmap = CCUtility.fastblur(blurBitmap, 50);
            String blurImagePath = null;
            if (blurBitmap != null) {
                blurImagePath = saveBlurBitmap(blurBitmap);
            }

            return new String[]{params[0],params[1],blurImagePath};
        }

        @Override
        protected void onPostExecute(String[] s) {
            // Back on the UI thread the drawing cache is turned off and the three values go to the
            // home activity with the trip flags.
            rootView.setDrawingCacheEnabled(false);
            homeActivity.addCollaborateFragment(isMyTrip,isSharedTrip,s[0],s[1],s[2]);
            super.onPostExecute(s);
        }
    }

    /**
     * Builds the UI once and then unregisters itself. An exception from iniUI is logged, and the
     * listener is still removed, so setup is not retried.
     */
    @Override
    public void onGlobalLayout() {

        try {
            iniUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Before Jelly Bean the removal method has the older, deprecated name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
        } else {

            rootView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
        }


    }


    // Returns the saved file's path, or null when writing failed
    private String saveBlurBitmap(Bitmap imageBitmap) {
        // The file name is fixed, so each snapshot overwrites the previous one. The bitmap is
        // compressed to JPEG at quality 100 in memory, then written in one go.
        String path = null;

        FileOutputStream fOut=null;
        try {
            File file = new File(fileRootLocation, CCTripPlanFragmentScroll.class.getSimpleName()+".jpg");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100,byteArrayOutputStream);
            byte[] bitmapData = byteArrayOutputStream.toByteArray();
             fOut = new FileOutputStream(file);
            fOut.write(bitmapData);
            path = file.getAbsolutePath();


        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        }
        finally {
            // Flush and close run whether or not the write succeeded.
            if(fOut!=null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }






    /**
     * Reads the stored user JSON, adds one to its trip count, saves it back and gives the new user
     * to the home activity. This is skipped for trips opened from My trips, and the flag is always
     * cleared.
     */
    private void incrementAndSaveTripCount(){
        if(!isMyTrip) {
            try {
                 String sUser = CCUtility
                 .getUserJsonRespons(getActivity().getApplicationContext());
                CCUser ccUser = new CCUser(new JSONObject(sUser));



                int count = Integer.valueOf(ccUser.getTripCounts());
                count++;
                ccUser.setTripCounts(count);

                CCUtility.saveUserJsonResponse(getActivity().getApplicationContext(),
                ccUser.saveUserDetails());
                homeActivity.setCcUser(ccUser);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        tripCountToBeIncremented=false;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When confirmed, the trip is saved under the entered name and the title and tripName take
        // that name. When cancelled, the pending count increment is dropped.
        if(dialog instanceof  CCDialogSave){
             CCDialogSave cCDialogSave=(CCDialogSave)dialog;
            if(cCDialogSave.isOk()){
                // The payload takes its name from this argument, so it is right even though
                // tripName is only updated two lines later.
                saveThisTrip(cCDialogSave.getTripName());
                tvTopBarTitle.setText(cCDialogSave.getTripName());
                this.tripName=cCDialogSave.getTripName();
            }else{
                tripCountToBeIncremented=false;
            }
        }
    }
}
