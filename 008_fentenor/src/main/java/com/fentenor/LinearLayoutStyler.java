/*
 * Styler for LinearLayout targets that adds gravity (type code 1011) and orientation (type code
 * 1021) to what the ViewStyler base applies. Both read integer values and ignore any value
 * RenderUtils.isInt rejects.
 */
package com.fentenor;

import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutStyler extends ViewStyler {
  @Override
  void render(View view, RenderProperty property, RenderRuleSet bean) {
    super.render(view, property, bean);
    final LinearLayout linearLayout = (LinearLayout) view;
    int type = PropertyTypes.getType(property.getName());
    switch (type) {
      case 1011:
        applyGravity(linearLayout, property);
        break;
      case 1021:
        applyOrientation(linearLayout, property);
        break;
      default:
        break;
    }
  }

  public void applyOrientation(LinearLayout linearLayout, RenderProperty property) {
    final String valueString = property.getValue();
    if (RenderUtils.isInt(valueString)) {
      int value = Integer.parseInt(valueString);
      // Only LinearLayout.HORIZONTAL (0) and VERTICAL (1) are applied; any other integer, such as
      // 2, leaves the orientation unchanged.
      switch (value) {
          case LinearLayout.HORIZONTAL:
              linearLayout.setOrientation(LinearLayout.HORIZONTAL);
              break;
          case LinearLayout.VERTICAL:
              linearLayout.setOrientation(LinearLayout.VERTICAL);
              break;
          default:
              break;
      }
    }
  }

  public void applyGravity(LinearLayout linearLayout, RenderProperty property) {
    final String valueString = property.getValue();
    if (RenderUtils.isInt(valueString)) {
      int value = Integer.parseInt(valueString);
      // The int goes straight to setGravity as Gravity flags, so "17" gives Gravity.CENTER.
      linearLayout.setGravity(value);
    }
  }

  @Override
  public boolean canRender(View view) {
    return view instanceof LinearLayout;
  }
}
