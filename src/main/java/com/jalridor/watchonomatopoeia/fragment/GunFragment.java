/*
 * Shows two selectable rows and a number label. Tapping a row passes that row's index, 0 or 1, to
 * MainActivity.setPlaySoundFlag, then highlights that row alone by first resetting both
 * backgrounds. The row and label fields are filled in onCreateView, so the click handlers,
 * resetLinearBackground and setGunNum all depend on the view having been created.
 */
package com.jalridor.watchonomatopoeia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalridor.watchonomatopoeia.MainActivity;
import com.jalridor.watchonomatopoeia.R;

public class GunFragment extends Fragment {

    private LinearLayout linear_gun1;
    private LinearLayout linear_gun2;
    private TextView tv_gun_num;

    public GunFragment() {
        // Required empty public constructor
    }

    /**
     * The Bundle is empty, so getArguments() is non-null but carries no keys.
     */
    public static GunFragment newInstance() {
        GunFragment fragment = new GunFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container for the fragment framework to
        // do.
        View view = inflater.inflate(R.layout.fragment_guns,container,false);
        linear_gun1 = view.findViewById(R.id.linear_gun1);
        linear_gun2 = view.findViewById(R.id.linear_gun2);
        tv_gun_num = view.findViewById(R.id.tv_gun_num);

        linear_gun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.setPlaySoundFlag(0);
                // The reset must come before the new highlight; in the other order the reset would
                // clear the row just chosen.
                resetLinearBackground();
                linear_gun1.setBackground(getResources().getDrawable(R.drawable.linear_check_bg));
            }
        });

        linear_gun2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.setPlaySoundFlag(1);
                resetLinearBackground();
                linear_gun2.setBackground(getResources().getDrawable(R.drawable.linear_check_bg));
            }
        });


        return view;
    }

    /**
     * Uses fields assigned in onCreateView, so calling it before that view exists dereferences
     * null layouts.
     */
    public void resetLinearBackground() {
        linear_gun1.setBackground(getResources().getDrawable(R.drawable.linear_selector_bg));
        linear_gun2.setBackground(getResources().getDrawable(R.drawable.linear_selector_bg));
    }

    /**
     * May be called from a non-UI thread, so the text update is posted to the UI thread;
     * getActivity() returns null before the pager attaches the fragment and once it is detached,
     * and then there is no label to update.
     */
    public void setGunNum(String data) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread and captures data, which must be effectively final
                // for the anonymous Runnable.
                tv_gun_num.setText(data);
            }
        });
    }

}
