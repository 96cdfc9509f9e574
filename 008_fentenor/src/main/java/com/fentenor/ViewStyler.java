/*
 * forView picks a styler by the view's type. render then applies each rule of a set in order
 * through the per-rule method, which maps the rule's name to a type code with PropertyTypes and
 * changes the view only when the value parses for that code. When several rules set the same
 * property, the last one wins.
 */
package com.fentenor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Sets the properties every view has; the subclasses add those of their widget.
 */
public class ViewStyler {

    /**
     * The order matters because instanceof matches subtypes: CheckBox is a TextView, RatingBar is
     * a ProgressBar and NumberPicker is a LinearLayout. Each subtype is therefore tested before
     * its supertype, which would otherwise claim it with a less specific styler.
     */
    public static ViewStyler forView(View view) {
        if (view instanceof CheckBox) {
            return new CheckBoxStyler();
        } else if (view instanceof ImageView) {
            return new ImageViewStyler();
        } else if (view instanceof NumberPicker) {
            return new NumberPickerStyler();
        } else if (view instanceof LinearLayout) {
            return new LinearLayoutStyler();
        } else if (view instanceof RatingBar) {
            return new RatingBarStyler();
        } else if (view instanceof ProgressBar) {
            return new ProgressBarStyler();
        } else if (view instanceof TextView) {
            return new TextViewStyler();
        } else {
            return new ViewStyler();
        }
    }

    /**
     * A null rule list leaves the view untouched, and canRender can refuse the view before any
     * rule runs.
     */
    public void render(View view, RenderRuleSet set) {
        if (!canRender(view) || set.getRules() == null) {
            return;
        }
        for (RenderProperty rule : set.getRules()) {
            render(view, rule, set);
        }
    }

    /**
     * Values that do not parse are ignored.
     */
    void render(View view, RenderProperty rule, RenderRuleSet set) {
        String value = rule.getValue();
        int type = PropertyTypes.getType(rule.getName());
        switch (type) {
            case 1000:
                renderBackground(view, rule);
                break;
            case 1001:
                if (RenderUtils.isFloat(value)) {
                    view.setAlpha(Float.parseFloat(value));
                }
                break;
            case 1002:
                if (RenderUtils.isInt(value)) {
                    view.setVisibility(Integer.parseInt(value));
                }
                break;
            case 1007:
            case 1008:
            case 1009:
            case 1010:
                if (RenderUtils.isInt(value)) {
                    int[] padding = {view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
                    // The offset from 1007 picks the side in left, top, right, bottom order: type
                    // 1009 with value 12 sets the right padding to 12 and keeps the other three.
                    padding[type - 1007] = Integer.parseInt(value);
                    view.setPadding(padding[0], padding[1], padding[2], padding[3]);
                }
                break;
            case 1017:
            case 1018:
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null && RenderUtils.isInt(value)) {
                    if (type == 1017) {
                        params.width = Integer.parseInt(value);
                    } else {
                        params.height = Integer.parseInt(value);
                    }
                    // Setting the params again makes the view lay itself out with the new size;
                    // changing the fields alone would not request a layout.
                    view.setLayoutParams(params);
                }
                break;
            case 1034:
                // There is no parse check here: any value other than true, ignoring case, disables
                // the scrollbar.
                view.setVerticalScrollBarEnabled(Boolean.parseBoolean(value));
                break;
            case 1035:
            case 1036:
                if (RenderUtils.isFloat(value)) {
                    if (type == 1035) {
                        view.setX(Float.parseFloat(value));
                    } else {
                        view.setY(Float.parseFloat(value));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A new drawable, because setBackgroundColor would recolor the old one, which a revert record
     * still holds. A colour is "#RRGGBB" or a decimal ARGB int.
     */
    private void renderBackground(View view, RenderProperty rule) {
        // A colour is tried as #RRGGBB first and then as a decimal int, so -1 gives opaque white.
        // A value matching neither leaves the background as it was.
        String value = rule.getValue();
        switch (rule.getImageType()) {
            case 10001:
                ImageLoaderUtils.loadBackground(view, rule);
                break;
            case 10003:
                view.setBackground(null);
                break;
            default:
                if (RenderUtils.isColor(value)) {
                    view.setBackground(new ColorDrawable(Color.parseColor(value)));
                } else if (RenderUtils.isInt(value)) {
                    view.setBackground(new ColorDrawable(Integer.parseInt(value)));
                }
                break;
        }
    }

    /**
     * The base styler accepts every view.
     */
    public boolean canRender(View view) {
        return true;
    }
}
