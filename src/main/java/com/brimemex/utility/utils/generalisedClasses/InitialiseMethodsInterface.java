/*
 * Declares the same five setup methods as InitMethodsInterface, but the two types are unrelated.
 */
package com.brimemex.utility.utils.generalisedClasses;

import android.view.View;

public interface InitialiseMethodsInterface {

	public void initializeData();
	public void setDrawConfig() ;
	public void setInitConfig();
	public void setEvents();
	public void init(View v);

}
