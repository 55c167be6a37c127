/*
 * Plays the Wi-Fi instruction video in a dialog over a dark blank screen. The video layout is
 * inflated separately and handed to ConectarWifiNewControle, and init builds the dialog around it.
 * Each onResume hides the activity toolbar and shows the dialog, and showing it starts the video
 * through the controller. onPause restores the toolbar, hides the video timer and dismisses the
 * dialog.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.controles.ConectarWifiNewControle;

public class ConectarWifiVideoFragment extends Fragment {

    private ConectarWifiNewControle controler;
    public AlertDialog dialog;
    private View videoView;
    public View viewConectarWifi;
    private LayoutInflater li;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        li = inflater;

        viewConectarWifi = inflater.inflate(R.layout.blank_dark_layout, container, false);
        // Inflated with no parent because it becomes the dialog's content, not part of the
        // container.
        videoView = li.inflate(R.layout.layout_video_wifi, null, false);
        controler = new ConectarWifiNewControle(this);
        // The controller gets the video view before init, so startVideo can find its views when
        // the dialog shows.
        controler.setView(videoView);

        init();

        return viewConectarWifi;
    }

    private void init() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(videoView);
        dialog = builder.create();
        // A transparent window background leaves only the video layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // startVideo runs on every show, so each resume plays the video again.
        dialog.setOnShowListener(dialogInterface -> controler.startVideo());
        // The dialog cannot be cancelled by the user; within this class it closes only in onPause.
        dialog.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().findViewById(R.id.full_toolbar).setVisibility(View.GONE);
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().findViewById(R.id.full_toolbar).setVisibility(View.VISIBLE);
        // The timer view is hidden on leaving, so it is hidden again when the dialog next shows.
        videoView.findViewById(R.id.videoTimer).setVisibility(View.INVISIBLE);
        dialog.dismiss();
    }

    public LayoutInflater getInflater() {
        return li;
    }
}
