/*
 * Renders image-view properties. Type code 1020 from the property key is routed on by a second
 * code taken from the mapping key, which selects loading an image URL, filling with a color, or
 * clearing the image. It does not call the parent's renderExtra first.
 */
package com.fentenor;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

public class ImageViewRenderer extends ViewRender {

    @Override
    void renderExtra(View target, PropertyItem property, ChangeItem change) {
        ImageView imageView = (ImageView) target;
        int type = PropertyTypeMapper.getTypeCode(property.getKey());
        switch (type) {
            case 1020:
                applyImageProperty(imageView, property, change);
                break;
        }
    }

    @Override
    public boolean accepts(View target) {
        return target instanceof ImageView;
    }

    /**
     * A mapping code other than 10001, 10002 or 10003 leaves the view unchanged.
     */
    public void applyImageProperty(ImageView imageView, PropertyItem property, ChangeItem change) {
        int method = ImagePropertyMapper.getImageType(property.getMappingKey());
        switch (method) {
            case 10001:
                applyImageUrl(imageView, property, change);
                break;
            case 10002:
                applyColor(imageView, property, change);
                break;
            case 10003:
                clearImage(imageView, property, change);
                break;
        }
    }

    public void applyImageUrl(ImageView imageView, PropertyItem property, ChangeItem change) {
        // Uses the ImageView overload, so the result becomes the image content, not the
        // background. The image arrives asynchronously, after this returns.
        ImageLoadHelper.loadImage(imageView, property);
    }

    public void applyColor(ImageView imageView, PropertyItem property, ChangeItem change) {
        String value = property.getValue();
        // The value is read as a signed decimal ARGB int; for example, "-16777216" is 0xFF000000,
        // opaque black.
        ColorDrawable drawable = new ColorDrawable(Integer.parseInt(value));
        imageView.setImageDrawable(drawable);
    }

    public void clearImage(ImageView imageView, PropertyItem property, ChangeItem change) {
        // Null removes the image content entirely.
        imageView.setImageDrawable(null);
    }

}
