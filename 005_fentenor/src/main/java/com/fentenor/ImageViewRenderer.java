package com.fentenor;

import android.view.View;
import android.widget.ImageView;

public class ImageViewRenderer extends ViewRenderer {

	@Override
	void onApplyProperty(View view, ViewProperty property, RenderData data) {
		if (PropertyCodes.codeOf(property.getName()) != 1020) { // src
			return;
		}
		ImageView image = (ImageView) view;
		RenderConfig config = RenderConfig.getInstance();
		// like the background, the first image is kept so that reset mode puts it back
		if (config.resetMode) {
			// In reset mode the saved drawable is put back and nothing is loaded.
			image.setImageDrawable(config.getOriginals().get(data, "image"));
		} else {
			// The current drawable is handed to the originals before loading replaces it.
			config.getOriginals().save(data, "image", image.getDrawable());
			ImageLoader.loadImage(image, property);
		}
	}

	@Override
	public boolean canRender(View view) {
		return view instanceof ImageView;
	}
}
