// Stand-in for PhotoView 2.x, which is not served: it hands on to the served
// uk.co.senab.photoview.PhotoView (1.2.4), which does the zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
