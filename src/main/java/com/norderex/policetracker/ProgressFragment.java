/*
 * A fragment showing an animated progress image with a text message that can be set before or
 * after its view exists. setMessage stores the text and, once the view is built, posts the change
 * to the text view; onCreateView applies whatever message is stored and starts the image's frame
 * animation.
 */
package com.norderex.policetracker;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ProgressFragment extends Fragment {

    ImageView progressImage;
    TextView progressText;

    /**
     * Default text until setMessage is called; whatever is stored here is shown when the view is
     * built again.
     */
    String message = "please wait...";

    public void setMessage(String newMessage) {
        message = newMessage;
        if (progressText != null) {
            // Posting through the view runs setText on the UI thread, so setMessage can be called
            // from another thread.
            progressText.post(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(message);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.embed_progress_dialog, container, false);
        progressImage = v.findViewById(R.id.progress_image);
        progressText = v.findViewById(R.id.progress_text);
        progressText.setText(message);
        // The cast holds only if the layout gives progress_image an AnimationDrawable.
        AnimationDrawable progressAnimation = (AnimationDrawable) progressImage.getDrawable();
        progressAnimation.start();
        return v;
    }
}
