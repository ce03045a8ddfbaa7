/*
 * Shows storage usage on each resume. initialize reads the last SiteState state and turns used
 * over total bytes into a percentage clamped to 0–100. It then styles and fills the
 * NumberProgressBar and writes the five storage strings into text views. onResume ignores any
 * exception thrown along the way.
 */
package com.welneria.nested;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welneria.nested.net.SiteState;
import com.welneria.nested.net.State;
import com.daimajia.numberprogressbar.NumberProgressBar;

public class ManagmentStorageFragment extends Fragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storage, container, false);

    }
    /**
     * Reloaded from SiteState on every initialize call.
     */
    State state=null;
    public void initialize() {
        int progress;
        SiteState siteState=new SiteState(getActivity());
        state=siteState.getlaststate();

        try{
            // Integer percent of used over total, e.g. 30 of 120 gives 25. A zero total throws and
            // the bar falls back to 0. Multiplying by 100 first (as a long) keeps precision.
            progress=(int)((state.getStorage_used_byte()*100L)/state.getStorage_all_byte());
        }catch (Exception e){
            progress=0;
        }
        // Clamping keeps the bar within 0–100, e.g. 150 of 120 bytes gives 125, which becomes 100.
        if(progress>100)progress=100;

        // Failures here, such as a missing bar view, are caught so the text views below are still
        // filled.
        try {
            if(progress<0)progress=0;
            NumberProgressBar numberbar=(NumberProgressBar)getView().findViewById(R.id.numberbar1);
            numberbar.setReachedBarHeight(20.0f); numberbar.setUnreachedBarHeight(20.0f);
            numberbar.setUnreachedBarColor(Color.parseColor("#ff8a80"));
            numberbar.setReachedBarColor(Color.parseColor("#ff5252"));
            try {
                numberbar.setProgress(progress);
            } catch (Exception e) {
                numberbar.setProgress(0);
            }
            counter=0;

        }catch (Exception e){

        }

        // These views are looked up through the activity, not through this fragment's view.
        TextView txt_all=(TextView)getActivity().findViewById(R.id.txt_all);
        TextView txt_database=(TextView)getActivity().findViewById(R.id.txt_database);
        TextView txt_files=(TextView)getActivity().findViewById(R.id.txt_files);
        TextView txt_pic=(TextView)getActivity().findViewById(R.id.txt_picture);
        TextView txt_remain=(TextView)getActivity().findViewById(R.id.txt_remain);
        txt_all.setText(state.getStorage_all());
        txt_database.setText(state.getStorage_database());
        txt_files.setText(state.getStorage_file());
        txt_pic.setText(state.getStorage_pic());
        // Shown as the resource prefix followed by the used-storage string.
        txt_remain.setText(getResources().getString(R.string.fragment_storage_3)+state.getStorage_used());

    }
    @Override
    public void onStart() {
        super.onStart();


    }


    @Override
    public void onResume() {
        super.onResume();
        // Any exception, including a null state, ends initialize silently, and views not yet set
        // keep their previous text.
        try {
            initialize();
        } catch (Exception e) {

        }
    }
    public void onclick_btn1(View v) {

    }


    public void timer(int max){

    }
    private int counter = 0;

}
