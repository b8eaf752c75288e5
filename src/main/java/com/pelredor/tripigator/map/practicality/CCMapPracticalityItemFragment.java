/*
 * Shows one place's name and address and a row of tag labels inside a page of the map pager.
 * create() stores the values in the arguments bundle, onCreate reads them back, and the views are
 * filled on every onResume rather than once in onCreateView.
 */
package com.pelredor.tripigator.map.practicality;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCustomTextView;

import java.util.ArrayList;

public class CCMapPracticalityItemFragment extends Fragment {

    private ViewGroup rootView;
    private String name = null;
    private String address = null;
    private ArrayList<String> tags = null;
    private static final String TAGS = "tags";
    private static final String NAME = "name";
    private static final String ADDRESS = "address";
    /**
     * One LayoutParams object is shared by every instance and every tag label, so all labels get
     * the same wrap-content size and right margin.
     */
    private static LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CCMapPracticalityItemFragment() {
    }

    public static CCMapPracticalityItemFragment create(String name, String address, ArrayList<String> tags) {
        CCMapPracticalityItemFragment fragment = new CCMapPracticalityItemFragment();
        Bundle args = new Bundle();
        args.putString(NAME, name);
        args.putString(ADDRESS, address);
        args.putStringArrayList(TAGS, tags);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            name = arg.getString(NAME);
            address = arg.getString(ADDRESS);
            tags = arg.getStringArrayList(TAGS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.map_item_practicalities, container,
                false);
        return rootView;
    }

    @Override
    public void onResume() {
        iniUI();
        super.onResume();
    }

    private void iniUI() {
        setText(R.id.tv_practicalities_list_name, name);
        setText(R.id.tv_practicalities_list_address, address);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.ll_practicalities_types_container);

        // Clears labels left from an earlier onResume, so tags are not added twice.
        linearLayout.removeAllViewsInLayout();
        if (tags != null) {
            for (String type : tags) {
                // Inflated with no parent, so the layout params from the XML root are not applied
                // and are set explicitly below.
                CCCustomTextView textView = (CCCustomTextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_types_textview, null);
                textView.setText(type);
                // Gives each label a 10 px gap to its right.
                layoutParams.rightMargin = 10;
                textView.setLayoutParams(layoutParams);
                linearLayout.addView(textView);
            }
        }
    }

    private void setText(int resId, String text) {
        final View v = rootView.findViewById(resId);
        if (v == null) {
            CCUtility.CCDisplayLogError("Unable to find " + resId);
        } else {
            // A null value, or the text "null" in any case (for example "NULL"), makes the view
            // invisible while still taking up its space. The view is assumed to be a TextView.
            if (text == null || text.equalsIgnoreCase("null"))
                v.setVisibility(View.INVISIBLE);
            else
                ((TextView) v).setText(text);
        }
    }
}
