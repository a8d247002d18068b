/*
 * Gives fragments a progress bar, injected by ButterKnife under R.id.progress_bar, that subclasses
 * show and hide; both calls handle an unbound bar, and showing without one pops a short "err"
 * toast.
 */
package com.app.vfeed.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;

import com.app.vfeed.R;

public class BaseFragment extends Fragment {

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    public void showPb() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        else Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
    }

    public void hidePb() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

}
