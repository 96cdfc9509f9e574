package com.fentenor;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Image changes cache the original drawable under "image" so a reset can restore it.
 */
public class ImageViewRender extends ViewRender {

    @Override
    void renderProperty(View view, Property property, ChangeRule rule) {
        ImageView imageView = (ImageView) view;
        switch (ElementTypes.fromId(property.getElementType())) {
            case 1020:
                applyImage(imageView, property, rule);
                break;
            default:
                //Do not anything
        }
    }

    @Override
    public boolean canRender(View view) {
        return view instanceof ImageView;
    }

    public void applyImage(ImageView imageView, Property property, ChangeRule rule) {
        switch (PropertyTypes.fromId(property.getPropertyType())) {
            case 10001:
                setImageBitmap(imageView, property, rule);
                break;
            case 10002:
                setImageColor(imageView, property, rule);
                break;
            case 10003:
                clearImage(imageView, property, rule);
                break;
        }
    }

    public void setImageBitmap(ImageView imageView, Property property, ChangeRule rule) {
        AdhocManager manager = AdhocManager.getInstance();

        Logger.debug("ImageViewRender", "setImageBitmap -------- reset = "+manager.resetting);

        // While resetting, the cached drawable comes back instead of a new image loading.
        if (manager.resetting) {
            imageView.setImageDrawable(manager.getCachedDrawable(rule,"image"));
        } else {

            manager.cacheDrawable(rule,"image",imageView.getDrawable());

            ImageRenderHelper.loadImage(imageView, property);
        }

    }

    public void setImageColor(ImageView imageView, Property property, ChangeRule rule) {
        AdhocManager manager = AdhocManager.getInstance();
        if (manager.resetting) {
            imageView.setImageDrawable(manager.getCachedDrawable(rule,"image"));
        } else {
            String value = property.getValue();

            manager.cacheDrawable(rule,"image",imageView.getDrawable());

            // The value is read as a decimal ARGB int; a non-number throws NumberFormatException.
            imageView.setImageDrawable(new ColorDrawable(Integer.parseInt(value)));
        }

    }

    public void clearImage(ImageView imageView, Property property, ChangeRule rule) {
        AdhocManager manager = AdhocManager.getInstance();
        if (manager.resetting) {
            imageView.setImageDrawable(manager.getCachedDrawable(rule,"image"));
        } else {
            manager.cacheDrawable(rule,"image",imageView.getDrawable());

            imageView.setImageDrawable(null);
        }
    }

}
