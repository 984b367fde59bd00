/*
 * Five setup methods an implementer provides; one of them, init, receives a View.
 */
package com.brimemex.utility.utils.generalisedClasses;

import android.view.View;

public interface InitMethodsInterface {

	public void initializeData();
	public void setDrawConfig() ;
	public void setInitConfig();
	public void setEvents();
	public void init(View v);

}
