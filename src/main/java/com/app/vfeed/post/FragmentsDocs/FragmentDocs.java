package com.app.vfeed.post.FragmentsDocs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.vfeed.R;

/**
 * One documents page: the docs.get list of one document type, shown by GetData.
 */
public abstract class FragmentDocs extends Fragment {

    /**
     * The docs.get type: 0 all, 1 text, 2 archives, 3 gif, 4 images, 6 video, 8 other.
     */
    protected abstract int getType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_docs, container, false);
        GetData getData = new GetData(getActivity(), (ListView) view.findViewById(R.id.list), getType());
        getData.getData(0, getData::initlistView);
        return view;
    }
}
