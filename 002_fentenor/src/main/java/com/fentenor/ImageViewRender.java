/*
 * Applies image properties to ImageView views: renderProperty routes the 1020 branch to
 * applyImage, which picks a bitmap load, a solid color or clearing by value-type id. Each path
 * first saves the current drawable under the rule and the key "image" before changing it. While
 * AdhocManager.reset is set, each path instead puts back the drawable saved for that rule.
 */
package com.fentenor;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

public class ImageViewRender extends ViewRender {

    @Override
    void renderProperty(View view, Property property, ChangeRule rule) {
        ImageView imageView = (ImageView) view;
        switch (PropertyKeys.getId(property.getProperty())) {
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
        // Type ids other than the three cases leave the view unchanged.
        switch (ValueTypes.getId(property.getType())) {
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

        Logger.debug("ImageViewRender", "setImageBitmap -------- reset = "+manager.reset);

        if (manager.reset) {
            imageView.setImageDrawable(manager.getSavedDrawable(rule,"image"));
        } else {

            // Saved before loading, so the stored drawable is the one shown before this rule
            // applied.
            manager.saveDrawable(rule,"image",imageView.getDrawable());

            ImageRenderHelper.loadImage(imageView, property);
        }

    }

    public void setImageColor(ImageView imageView, Property property, ChangeRule rule) {
        AdhocManager manager = AdhocManager.getInstance();
        if (manager.reset) {
            imageView.setImageDrawable(manager.getSavedDrawable(rule,"image"));
        } else {
            String value = property.getValue();

            manager.saveDrawable(rule,"image",imageView.getDrawable());

            // value must be a decimal int string used as the color, e.g. "-16777216" gives opaque
            // black; other text makes parseInt throw NumberFormatException.
            imageView.setImageDrawable(new ColorDrawable(Integer.parseInt(value)));
        }

    }

    public void clearImage(ImageView imageView, Property property, ChangeRule rule) {
        AdhocManager manager = AdhocManager.getInstance();
        if (manager.reset) {
            imageView.setImageDrawable(manager.getSavedDrawable(rule,"image"));
        } else {
            manager.saveDrawable(rule,"image",imageView.getDrawable());

            imageView.setImageDrawable(null);
        }
    }

}
