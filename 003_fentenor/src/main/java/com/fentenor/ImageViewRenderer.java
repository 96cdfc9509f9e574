/*
 * Renders image properties on ImageView views in a way that can be undone. A property whose name
 * code is 1020 is routed by its type code to load an image, fill with a color, or clear the view.
 * In normal mode, each operation first saves the current drawable in RenderCoordinator under the
 * change and the key "image". In reset mode (RenderCoordinator.resetMode), each operation instead
 * puts that saved drawable back, so a reset pass undoes the earlier image change.
 */
package com.fentenor;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

public class ImageViewRenderer extends ViewRender {

    @Override
    void applyProperty(View view, Property property, ChangeSpec change) {
        // The cast assumes the view is an ImageView, which matchesView tests.
        ImageView imageView = (ImageView) view;
        switch (PropertyCode.fromName(property.getName())) {
            case 1020:
                applyImageProperty(imageView, property, change);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean matchesView(View view) {
        return (view instanceof ImageView);
    }

    public void applyImageProperty(ImageView imageView, Property property,
            ChangeSpec change) {
        // Type codes other than 10001, 10002 and 10003 leave the view unchanged.
        switch (ImageOperation.fromType(property.getType())) {
            case 10001:
                setImageBitmap(imageView, property, change);
                break;

            case 10002:
                setImageColor(imageView, property, change);
                break;

            case 10003:
                clearImage(imageView, property, change);
                break;

            default:
                break;
        }
    }

    public void setImageBitmap(ImageView imageView, Property property, ChangeSpec change) {
        RenderCoordinator state = RenderCoordinator.getInstance();

        AdhocLog.debug("ImageViewRender", "setImageBitmap" + " -------- " + "reset = "
                + state.resetMode);
        // In reset mode the saved drawable is restored and the property value is not used.
        if (state.resetMode) {
            imageView.setImageDrawable(state.getDrawable(change, "image"));
        } else {

            // The old drawable must be saved before loading, or a later reset would have nothing
            // to restore.
            state.saveDrawable(change, "image", imageView.getDrawable());
            ImageViewLoader.loadIntoImageView(imageView, property);
        }
    }

    public void setImageColor(ImageView imageView, Property property, ChangeSpec change) {
        RenderCoordinator state = RenderCoordinator.getInstance();
        if (state.resetMode) {
            imageView.setImageDrawable(state.getDrawable(change, "image"));
        } else {
            // The value is parsed as a signed decimal ARGB int; for example, "-16777216" is
            // 0xFF000000, which is opaque black. A value that is not an integer throws
            // NumberFormatException.
            String value = property.getValue();

            state.saveDrawable(change, "image", imageView.getDrawable());
            imageView.setImageDrawable(new ColorDrawable(Integer.parseInt(value)));
        }
    }

    public void clearImage(ImageView imageView, Property property, ChangeSpec change) {
        RenderCoordinator state = RenderCoordinator.getInstance();
        if (state.resetMode) {
            imageView.setImageDrawable(state.getDrawable(change, "image"));
        } else {

            state.saveDrawable(change, "image", imageView.getDrawable());
            // The view is emptied, and its previous drawable is kept so a reset can restore it.
            imageView.setImageDrawable(null);
        }
    }

}
