/*
 * Shows a caller-supplied WebView ad inside a dialog popup that has a dismiss button and a button
 * that finishes the host activity. The constructor receives the context, the WebView and its pixel
 * size, and onCreateView inflates a layout found by name at runtime and places the WebView in its
 * ad area. Cancelling the dialog detaches the views again in onCancel. Two helpers convert sizes
 * between pixels and a density-scaled unit.
 */
package com.tornedor.hns_endad.AD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class HNSADPopupFragment extends DialogFragment {
    private Context mContext;
    private String TAG = "HNSADPopupFragment";
    private WebView adWebView;
    private LinearLayout adLinearView;
    private LinearLayout adAreaView;
    private LinearLayout dissmissBtn;
    private LinearLayout appFinishBtn;
    private LinearLayout adBtnView;
    private int adWid = 600;
    private int adHei = 600;

    public HNSADPopupFragment() {}

    /**
     * The system recreates the fragment (rotation, process restore) through the no-argument
     * constructor, which has no WebView to show; onCreateView then closes the popup.
     */
    @SuppressLint("ValidFragment")
    public HNSADPopupFragment(Context context, WebView webview, int wid, int hei) {
        mContext = context;
        adWebView = webview;
        adWid = wid;
        adHei = hei;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment recreated through the no-argument constructor has no WebView, so it closes
        // itself without checking saved state.
        if (adWebView == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // Layout and view IDs are looked up by name in the package of mContext, so they resolve
        // against the host app's resources.
        View view = inflater.inflate(getResources().getIdentifier("hns_ad_popup_fragment", "layout", mContext.getPackageName()), container);

        adLinearView = view.findViewById(getResources().getIdentifier("hns_ad_popup_view", "id", mContext.getPackageName()));
        adAreaView = view.findViewById(getResources().getIdentifier("hns_ad_popup_ad_view", "id", mContext.getPackageName()));
        adBtnView = view.findViewById(getResources().getIdentifier("hns_ad_popup_btn_view", "id", mContext.getPackageName()));
        dissmissBtn = view.findViewById(getResources().getIdentifier("hns_ad_popup_dismiss", "id", mContext.getPackageName()));
        appFinishBtn = view.findViewById(getResources().getIdentifier("hns_ad_popup_app_finish", "id", mContext.getPackageName()));

        // This has to run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The size is in pixels and defaults to 600 by 600 when the full constructor was not used.
        adWebView.setLayoutParams(new LinearLayout.LayoutParams(adWid,adHei));
        if(adWebView.getWidth() > 0) {
        }
        // A view can have only one parent, so re-adding a WebView that was not removed in onCancel
        // would throw.
        adAreaView.addView(adWebView);

        dissmissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses cancel rather than dismiss so that onCancel runs and detaches the
                // WebView.
                getDialog().cancel();
            }
        });
        appFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Removing all children frees the WebView from its parent so it can be added to another
        // popup later.
        adLinearView.removeAllViews();
        adLinearView = null;
        adAreaView.removeAllViews();
        adAreaView = null;
        super.onCancel(dialog);
    }

    private static float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
    /**
     * For example, with density 3.0 and 300 pixels the result is 300 / 1.5 * 3.0 = 600.
     */
    public int DPFromPixel(int pixel) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) ((pixel / DEFAULT_HDIP_DENSITY_SCALE) * scale);
    }

    /**
     * This is the inverse of DPFromPixel: with density 3.0, an input of 600 gives 600 / 3.0 * 1.5
     * = 300.
     */
    public int PixelFromDP(int DP) {
        float scale =mContext.getResources().getDisplayMetrics().density;
        return (int) ((DP / scale) * DEFAULT_HDIP_DENSITY_SCALE);
    }

}
