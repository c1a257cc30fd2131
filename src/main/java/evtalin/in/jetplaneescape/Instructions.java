package evtalin.in.jetplaneescape;

import android.view.View;

/**
 * The instruction views of the main screen, shown or hidden together.
 */
public class Instructions {

    View[] mViews;

    public Instructions(View... views) {
        mViews = views;
    }

    public void setVisibility(boolean visible) {
        for(View view : mViews)
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
