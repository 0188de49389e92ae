package com.obrinix.obriNix;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class MainHamburgerPageFragment extends Fragment implements View.OnClickListener{

    private Button profileBtn, alertsBtn, othersBtn;

    @Override
    public View onCreateView(LayoutInflater pLayoutInflater, @Nullable ViewGroup pViewGroup, @Nullable Bundle pBundle) {

        View savedView = pLayoutInflater.inflate(R.layout.fragment_tab_5, pViewGroup, false);
        profileBtn = (Button) savedView.findViewById(R.id.profileBtn);
        alertsBtn = (Button) savedView.findViewById(R.id.alertsBtn);
        othersBtn = (Button) savedView.findViewById(R.id.othersBtn);


        profileBtn.setOnClickListener(this);
        alertsBtn.setOnClickListener(this);
        othersBtn.setOnClickListener(this);

        return savedView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.profileBtn:
                Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            case R.id.alertsBtn:
                Intent intent2 = new Intent(view.getContext(), AlertsActivity.class);
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            case R.id.othersBtn:
                Intent intent3 = new Intent(view.getContext(), OthersActivity.class);
                startActivity(intent3);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            default:break;
        }
    }
}
