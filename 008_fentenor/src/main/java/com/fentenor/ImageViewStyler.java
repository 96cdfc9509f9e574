/*
 * Styler for ImageView targets. After the ViewStyler base handles shared properties, the property
 * with type code 1020 is dispatched again on the property's image type, to load a URL, set a solid
 * color, or clear the image.
 */
package com.fentenor;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ImageViewStyler extends ViewStyler {

  @Override
  void render(View view, RenderProperty property, RenderRuleSet bean) {
    super.render(view, property, bean);
    ImageView imageView = (ImageView) view;
    int type = PropertyTypes.getType(property.getName());
    switch (type) {
      case 1020:
        applyImageProperty(imageView, property,bean);
        break;
      default:
        break;
    }
  }

  @Override
  public boolean canRender(View view) {
    return view instanceof ImageView;
  }

  /**
   * Image type codes other than 10001, 10002 and 10003 are ignored.
   */
  public void applyImageProperty(ImageView imageView, RenderProperty property,RenderRuleSet bean) {
    int type = property.getImageType();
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

  public void applyImageUrl(ImageView imageView, RenderProperty property, RenderRuleSet bean) {
    ImageLoaderUtils.loadImageView(imageView, property);
  }

  public void applyBackgroundColor(ImageView imageView, RenderProperty property, RenderRuleSet bean) {
    String imageColor = property.getValue();
    // Parsed without a prior check, so the value must be a decimal int holding ARGB; for example
    // "-16777216" is 0xFF000000, opaque black. Despite the method name, the color becomes the
    // image drawable, not the background.
    ColorDrawable drawable = new ColorDrawable(Integer.parseInt(imageColor));
    imageView.setImageDrawable(drawable);
  }

  public void clearImage(ImageView imageView, RenderProperty property, RenderRuleSet bean) {
    Drawable drawable = null;
    imageView.setImageDrawable(drawable);
  }
}
