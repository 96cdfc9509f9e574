package com.fentenor;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Handles the image property of an ImageView: url, colour, or clear.
 */
public class ImageViewStyler extends ViewStyler {

  @Override
  void applyStyle(View view, RenderProperty property, RenderChange bean) {
    ImageView imageView = (ImageView) view;
    int pType = property.getType();
    int type = PropertyTypes.resolve(pType);
    switch (type) {
      case 1020:
        applyImageProperty(imageView, property,bean);
        break;
      default:
        break;
    }
  }

  @Override
  public boolean canStyle(View view) {
    return view instanceof ImageView;
  }

  public void applyImageProperty(ImageView imageView, RenderProperty property,RenderChange bean) {
    int pType = property.getImageType();
    int type = ImagePropertyTypes.resolve(pType);
    switch (type) {
      case 10001:
        applyImageUrl(imageView, property, bean);
        break;
      case 10002:
        applyBackgroundColor(imageView, property, bean);
        break;
      case 10003:
        clearImage(imageView, property, bean);
        break;
      default:
        break;
    }
  }

  public void applyImageUrl(ImageView imageView, RenderProperty property, RenderChange bean) {
    ImageLoaderUtils.loadImageView(imageView, property);
  }

  public void applyBackgroundColor(ImageView imageView, RenderProperty property, RenderChange bean) {
    String imageColor = property.getValue();
    // The value must be a decimal int such as "-16777216"; other text throws
    // NumberFormatException.
    ColorDrawable drawable = new ColorDrawable(Integer.parseInt(imageColor));
    imageView.setImageDrawable(drawable);
  }

  public void clearImage(ImageView imageView, RenderProperty property, RenderChange bean) {
    // A typed null local picks the Drawable overload of setImageDrawable.
    Drawable drawable = null;
    imageView.setImageDrawable(drawable);
  }
}
