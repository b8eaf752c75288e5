/*
 * Fragment that shows TrustYou review data for one hotel passed in its arguments as a ModelHotel
 * parcelable. onCreateView inflates the layout, keeps the inflater for the row layouts and reads
 * the hotel. It then fills three sections in order: quoted phrases from men and women, one
 * progress wheel per review category with its sub-category lines, and good to know entries laid
 * out two per row. Sections without data are hidden or left empty, and the close icon pops the
 * back stack.
 */
package com.pelredor.tripigator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredor.tripigator.model.HotelCategory;
import com.pelredor.tripigator.model.HotelGoodToKnow;
import com.pelredor.tripigator.model.ModelHotel;
import com.pelredor.tripigator.model.ReviewCategory;
import com.pelredor.tripigator.model.SubCategory;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.ProgressWheel;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CCHotelReviewFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept from onCreateView for the row inflations in the populate methods; it is set before
     * initUI runs.
     */
    private LayoutInflater mInflater;
    /**
     * Read from the arguments under the ModelHotel class's simple name. It is null when that
     * argument is absent.
     */
    ModelHotel hotel;
    /**
     * Matches a run of digits followed by a percent sign, such as 85%. It is compiled once per
     * fragment and used by getNumbersBold.
     */
    private final Pattern pattern = Pattern.compile("\\d+%");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.activity_cchotel_review,container,false);
        mInflater=inflater;
        // getArguments must be non-null, so the fragment has to be created with an arguments
        // bundle.
        hotel= getArguments().getParcelable(ModelHotel.class.getSimpleName());
        initUI(view);
        // Reports this screen to analytics as "hotel_review".
        CCUtility.sendGAScreen(getActivity(), "hotel_review");
        return view;
    }

    private void initUI(View view){
        view.findViewById(R.id.ivClose).setOnClickListener(this);

        populateMenAndWomenSay(view);
        populateReviewHighlights(view);
        populateGoodToKnow(view);
    }

    /**
     * Each section is hidden when any link from hotel down to its list is null or the list is
     * empty. Otherwise each short text is wrapped in quotes and followed by a comma and space,
     * then the last two characters are cut. For example, Clean and Quiet become "Clean", "Quiet"
     * without a trailing comma.
     */
    private void populateMenAndWomenSay(View view){
        TextView tvMenSay=(TextView) view.findViewById(R.id.tvMenSay);
        TextView tvWomenSay=(TextView) view.findViewById(R.id.tvWomenSay);

        if(hotel==null || hotel.getApiParams()==null || hotel.getApiParams().getTrustYou()==null || hotel.getApiParams().getTrustYou().getMenCategory()==null ||
                hotel.getApiParams().getTrustYou().getMenCategory().size()==0){
            view.findViewById(R.id.rlMenSay).setVisibility(View.GONE);
        }else{
            String strMenSay = new String();
            for (ReviewCategory menCat : hotel.getApiParams().getTrustYou().getMenCategory()) {
                strMenSay += "\"" + menCat.getShortText() + "\", ";
            }
            // The list is non-empty in this branch, so the string always ends with the comma and
            // space being removed.
            if (strMenSay.length() > 0) {
                strMenSay = strMenSay.substring(0, strMenSay.length() - 2);
            }
            tvMenSay.setText(strMenSay);
        }

        if(hotel==null || hotel.getApiParams()==null || hotel.getApiParams().getTrustYou()==null || hotel.getApiParams().getTrustYou().getWomenCategory()==null ||
                hotel.getApiParams().getTrustYou().getWomenCategory().size()==0){
            view.findViewById(R.id.rlWomenSay).setVisibility(View.GONE);
        }else{
            String strWomenSay = new String();
            for (ReviewCategory womenCat : hotel.getApiParams().getTrustYou().getWomenCategory()) {
                strWomenSay += "\"" + womenCat.getShortText() + "\", ";
            }
            if (strWomenSay.length() > 0) {
                strWomenSay = strWomenSay.substring(0, strWomenSay.length() - 2);
            }
            tvWomenSay.setText(strWomenSay);
        }

    }

    /**
     * Each category inflates one row and appends it to llReviewHighLightRoot in list order. A row
     * has a wheel coloured by its sentiment, an icon chosen by category name, a centred white line
     * with the category's short text, and one line per sub-category.
     */
    private void populateReviewHighlights(View view){
        LinearLayout llReviewRoot = (LinearLayout)view.findViewById(R.id.llReviewHighLightRoot);

        LinearLayout llReviewItem;
        ProgressWheel pw;
        TextView tvHighLightItem, tv;
        ImageView ivInner;

        // Nothing is added when hotel, apiParams, TrustYou or the categories list is missing.
        if(hotel==null || hotel.getApiParams()==null || hotel.getApiParams().getTrustYou()==null
                || hotel.getApiParams().getTrustYou().getCategories()==null){
            return;
        }
        List<HotelCategory> lstCategories = hotel.getApiParams().getTrustYou().getCategories();
        for (HotelCategory category : lstCategories) {
             // Inflated with no parent, so layout attributes on the item's root are not applied
             // before it is added.
             llReviewItem = (LinearLayout) mInflater.inflate(R.layout.hotel_review_hightlight_item, null);
            pw = (ProgressWheel) llReviewItem.findViewById(R.id.pw);

            pw.setBarColor(getResources().getColor(CCUtility.getRatingProgressBackground(category.getSentiment())));
            // score is a percentage, mapped onto the wheel's degrees
            int percentage = (int) (category.getScore().intValue() * 3.6);
            // Worked example: a score of 50 gives 180 degrees. A score of 100 gives 360, which is
            // clamped to 359, so the wheel never completes a full circle.
            if (percentage > 359) {
                percentage = 359;
            }
            pw.incrementAnimate(percentage);
            tvHighLightItem = (TextView) llReviewItem.findViewById(R.id.tvHighLightItem);
            tvHighLightItem.setText(category.getCategoryName());
            ivInner= (ImageView) llReviewItem.findViewById(R.id.ivProgressInnerImage);
            ivInner.setImageResource(CCUtility.getImageSourceForReviewCategory(category.getCategoryName()));
            tv=new TextView(getActivity());
            tv.setText(category.getShortText());
            tv.setTextColor(getResources().getColor(R.color.White));
            tv.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL);
            llReviewItem.addView(tv);
            if(category.getSubCategories()!=null){
                for (SubCategory subCat:category.getSubCategories()) {
                    TextView tv1=new TextView(getActivity());
                    // For example, a score of 85 with the text Great location gives "85% Great
                    // location", and getNumbersBold makes the 85% bold.
                    String s=subCat.getScore()+"% "+subCat.getShortText();
                    SpannableStringBuilder sb = getNumbersBold(s);
                    tv1.setText(sb);
                    tv1.setTextColor(getResources().getColor(R.color.White));
                    tv1.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL);

                    llReviewItem.addView(tv1);
                }
            }
             llReviewRoot.addView(llReviewItem);
        }
    }

    /**
     * Bolds every match of pattern in s. A null or empty string yields a single space instead, so
     * the TextView still gets text. An exception while matching keeps the spans already set.
     */
    private SpannableStringBuilder getNumbersBold(String s){
        SpannableStringBuilder sb;
        if(s!=null && s.length()>=1){
            sb=new SpannableStringBuilder(s);
            try{
                Matcher matcher = pattern.matcher(s);
                while (matcher.find()) {
                    sb.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ),
                            matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
                }
            }catch (Exception ex){
                // keep the text with whatever spans were applied
            }
        }else{
            sb=new SpannableStringBuilder(" ");
        }

        return sb;
    }

    /**
     * Unlike the other sections, this checks only from TrustYou down, so hotel and its api params
     * must be non-null here. With no entries, the static heading is hidden and no rows are added.
     */
    private void populateGoodToKnow(View view){
        LinearLayout llGoodRoot = (LinearLayout)view.findViewById(R.id.llGoodToKnowRoot);
        if(hotel.getApiParams().getTrustYou()==null || hotel.getApiParams().getTrustYou().getGoodToKnow()==null
                || hotel.getApiParams().getTrustYou().getGoodToKnow().size()==0){
            view.findViewById(R.id.tvStaticGoodToKnow).setVisibility(View.GONE);

        }else{
            List<HotelGoodToKnow> lstGoodToKnow=hotel.getApiParams().getTrustYou().getGoodToKnow();
            LinearLayout llGoodItem;
            // two entries per row
            for(int i=0;i<lstGoodToKnow.size();i=i+2){
                // For example, five entries make rows for indexes 0 and 1, 2 and 3, and 4 alone,
                // and that last row hides its right half.
                llGoodItem = (LinearLayout) mInflater.inflate(R.layout.hotel_review_good_to_know_item, null);
                ((TextView) llGoodItem.findViewById(R.id.tvGoodToKnowFirst)).setText(lstGoodToKnow.get(i).getShortText());
                if(i+1 < lstGoodToKnow.size()){
                    ((TextView) llGoodItem.findViewById(R.id.tvGoodToKnowSecond)).setText(lstGoodToKnow.get(i+1).getShortText());
                }else{
                    // INVISIBLE rather than GONE keeps the empty half's space, so the lone entry
                    // stays in the left column at the same width as in the full rows.
                    llGoodItem.findViewById(R.id.lnrRight).setVisibility(View.INVISIBLE);
                }
                llGoodRoot.addView(llGoodItem);
            }
        }
    }

    /**
     * Only the close icon is handled; it pops the activity's back stack.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivClose:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
