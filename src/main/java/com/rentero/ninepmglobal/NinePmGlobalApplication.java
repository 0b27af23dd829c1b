/*
 * Initialises the image loader singleton with the library's defaults, built from this context.
 */
package com.rentero.ninepmglobal;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the shared ImageLoader once, before any screen uses it.
 */
public class NinePmGlobalApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageLoader refuses to display images before init, so this has to run before any list
		// loads pictures.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
