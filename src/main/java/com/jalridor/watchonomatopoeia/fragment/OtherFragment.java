/*
 * Shows five tappable rows and handles all of them in one onClick that dispatches on the view id.
 * Rows one to four pass the flags 3 to 6 to MainActivity.setPlaySoundFlag and become the single
 * highlighted row. Row five starts CoinActivity instead and sets no flag. Every click resets the
 * highlight of rows one to four first, so at most one of them shows the check background.
 */
package com.jalridor.watchonomatopoeia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.jalridor.watchonomatopoeia.CoinActivity;
import com.jalridor.watchonomatopoeia.MainActivity;
import com.jalridor.watchonomatopoeia.R;

/**
 * The fragment is the shared click listener for all five rows, so adding a row means registering
 * it in onCreateView and adding a case in onClick.
 */
public class OtherFragment extends Fragment implements View.OnClickListener{

    private LinearLayout linear_other1;
    private LinearLayout linear_other2;
    private LinearLayout linear_other3;
    private LinearLayout linear_other4;
    private LinearLayout linear_other5;

    public OtherFragment() {
        // Required empty public constructor
    }

    public static OtherFragment newInstance() {
        OtherFragment fragment = new OtherFragment();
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
        View view = inflater.inflate(R.layout.fragment_other,container,false);
        linear_other1 = view.findViewById(R.id.linear_other1);
        linear_other2 = view.findViewById(R.id.linear_other2);
        linear_other3 = view.findViewById(R.id.linear_other3);
        linear_other4 = view.findViewById(R.id.linear_other4);
        linear_other5 = view.findViewById(R.id.linear_other5);

        linear_other1.setOnClickListener(this);
        linear_other2.setOnClickListener(this);
        linear_other3.setOnClickListener(this);
        linear_other4.setOnClickListener(this);
        linear_other5.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // This runs for every click, including row five and unmatched ids. So tapping row five
        // clears the current highlight while the flag that was set earlier stays as it was.
        resetLinearBackground();
        switch (view.getId()) {
            case R.id.linear_other1:
                // Row one maps to flag 3, and each following row adds one: row four maps to flag
                // 6.
                MainActivity.setPlaySoundFlag(3);
                setLinearCheckBackground(linear_other1);
                break;
            case R.id.linear_other2:
                MainActivity.setPlaySoundFlag(4);
                setLinearCheckBackground(linear_other2);
                break;
            case R.id.linear_other3:
                MainActivity.setPlaySoundFlag(5);
                setLinearCheckBackground(linear_other3);
                break;
            case R.id.linear_other4:
                MainActivity.setPlaySoundFlag(6);
                setLinearCheckBackground(linear_other4);
                break;
            case R.id.linear_other5:
                // The host activity serves as the Context for the explicit intent.
                Intent intent = new Intent(getActivity(), CoinActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Only rows one to four are reset, because row five never receives the check background.
     */
    public void resetLinearBackground() {
        linear_other1.setBackground(getResources().getDrawable(R.drawable.linear_selector_bg));
        linear_other2.setBackground(getResources().getDrawable(R.drawable.linear_selector_bg));
        linear_other3.setBackground(getResources().getDrawable(R.drawable.linear_selector_bg));
        linear_other4.setBackground(getResources().getDrawable(R.drawable.linear_selector_bg));
    }

    /**
     * The caller resets the other rows first, so this one is left as the only highlighted row.
     */
    private void setLinearCheckBackground(LinearLayout linear) {
        linear.setBackground(getResources().getDrawable(R.drawable.linear_check_bg));
    }

}
