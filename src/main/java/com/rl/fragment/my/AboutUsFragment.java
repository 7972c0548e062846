/*
 * Shows a static about page whose only interaction is a back image that closes the hosting
 * activity; the title-bar hooks return zero or false and no message listeners are registered.
 */
package com.rl.fragment.my;

import android.view.View;
import android.widget.ImageView;

import com.bradetra.mjie.R;
import com.ui.abs.fragment.AbsTitleNetFragment;

public class AboutUsFragment extends AbsTitleNetFragment {

    private ImageView backImage;

    @Override
    protected void registerMsgListeners() {
    }

    @Override
    protected int getTitleView() {
        return 0;
    }

    @Override
    protected int getBodyView() {
        return R.layout.activity_about_us;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected boolean onPageBack() {
        return false;
    }

    @Override
    protected boolean onPageNext() {
        return false;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initView(View v) {
        // title_back is looked up in the body view from getBodyView, and clicking it finishes the
        // whole activity, not just this fragment.
        backImage = (ImageView) v.findViewById(R.id.title_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }
}
