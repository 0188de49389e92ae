/*
 * A menu tab of three buttons, each opening its own activity with a slide-from-the-right
 * transition. The fragment is the one click listener for all three and routes each click by view
 * id.
 */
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated without attaching it to container, because the fragment manager
        // adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_tab_5, container, false);
        profileBtn = (Button) rootView.findViewById(R.id.profileBtn);
        alertsBtn = (Button) rootView.findViewById(R.id.alertsBtn);
        othersBtn = (Button) rootView.findViewById(R.id.othersBtn);


        profileBtn.setOnClickListener(this);
        alertsBtn.setOnClickListener(this);
        othersBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Any click from a view whose id is not one of the three buttons falls to default and does
        // nothing.
        switch (view.getId()){
            case R.id.profileBtn:
                Intent profileIntent = new Intent(view.getContext(), ProfileActivity.class);
                startActivity(profileIntent);
                // The transition is applied to the host activity right after startActivity, so the
                // new screen slides in from the right while this one slides out to the left.
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            case R.id.alertsBtn:
                Intent alertsIntent = new Intent(view.getContext(), AlertsActivity.class);
                startActivity(alertsIntent);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            case R.id.othersBtn:
                Intent othersIntent = new Intent(view.getContext(), OthersActivity.class);
                startActivity(othersIntent);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            default:break;
        }
    }
}
