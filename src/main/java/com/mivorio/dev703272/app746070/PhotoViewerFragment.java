/*
 * A viewer page built from its arguments. newInstance stores the asset path, title, caption and
 * caption flag in a Bundle and keeps the loader it is handed. onCreateView reads these values back
 * to fill the layout and starts the photo's load through ImageLoader. setCaptionVisible writes the
 * flag to the arguments first and changes the caption view only while that view exists.
 * onDestroyView drops the view, so later calls only record the state.
 */
package com.mivorio.dev703272.app746070;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo with its title and caption. The caption state is kept in the
 * arguments, so it holds before the view exists and across recreation.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    private ImageLoader imageLoader;
    private View captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, ImageLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // The loader is a plain field, not an argument, so a fragment that the system rebuilds
        // comes back without it.
        fragment.imageLoader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        captionView = view.findViewById(R.id.caption);
        ((TextView) captionView).setText(args.getString(CAPTION));
        // Applied without animation, so a fresh page shows the saved state at once.
        setCaptionVisible(args.getBoolean(CAPTION_VISIBLE), false);

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        registerForContextMenu(photo);
        // A page restored after recreation has no loader handed in.
        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance(getActivity());
        String path = args.getString(ASSET_PATH);
        // The tag names the path this view waits for; ThumbnailCallback sets the drawable only
        // while the tag still matches.
        photo.setTag(path);
        BitmapDrawable drawable = imageLoader.loadDrawable(path, new ThumbnailCallback(photo, path));
        // A cached drawable comes back at once and no callback runs for it, so the tag is cleared
        // here, as the callback would have done.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        captionView = null;
    }

    /** Shows or hides the caption, fading it when animate. */
    public void setCaptionVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        final View caption = captionView;
        if (caption == null)
            return;
        // Cancelling first stops a running fade, for example a hide whose end action would
        // otherwise set GONE after a later show.
        caption.animate().cancel();
        if (!animate) {
            caption.setAlpha(1f);
            caption.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        else if (visible) {
            // The alpha resets to 0 only when the caption is hidden, so a half-faded visible
            // caption fades up from where it stands.
            if (caption.getVisibility() != View.VISIBLE)
                caption.setAlpha(0f);
            caption.setVisibility(View.VISIBLE);
            caption.animate().alpha(1f);
        }
        else {
            // Visibility becomes GONE only when the fade ends; if a later call cancels the fade,
            // this end action does not run.
            caption.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    caption.setVisibility(View.GONE);
                }
            });
        }
    }
}
