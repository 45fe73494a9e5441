package com.jalridor.watchonomatopoeia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalridor.watchonomatopoeia.R;

/**
 * Basketball page: no tile to pick, the page itself picks the basketball sound; shows the count of
 * throws.
 */
public class BasketballFragment extends Fragment {

    private TextView tv_basketball_num;

    public BasketballFragment() {
        // Required empty public constructor
    }

    public static BasketballFragment newInstance() {
        BasketballFragment fragment = new BasketballFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False leaves attaching to the container, which adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_basketball, container, false);
        // Kept in a field so setBasketballNum can reach the label from outside the view tree.
        tv_basketball_num = view.findViewById(R.id.tv_basketball_num);
        return view;
    }

    /**
     * Called from MainActivity's worker thread, so the text update is posted to the UI thread;
     * once the fragment is detached there is no label to update.
     */
    public void setBasketballNum(String data) {
        if (getActivity() == null) {
            return;
        }
        // setText from the worker thread would throw, since views may only be touched on the
        // thread that made them.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_basketball_num.setText(data);
            }
        });
    }

}
