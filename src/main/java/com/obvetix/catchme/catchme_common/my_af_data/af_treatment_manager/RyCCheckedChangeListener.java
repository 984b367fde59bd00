/*
 * Turns each answer on the rhythm control form into an integer code on presenter.rhythmControl and
 * then asks the presenter to recompute. The group id picks which field changes and the checked
 * button id picks its value. Each drug and ablation answer is stored as yes=1 or no=0. The symptom
 * group is stored as 1, 2 or 3. calculateRhythmControl runs after every change, so the result
 * always reflects the fields as they stand after the latest selection.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.widget.RadioGroup;

import com.obvetix.catchme.catchme_common.R;

public class RyCCheckedChangeListener implements
		RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Shared presenter whose rhythmControl fields are written directly here. It must be set before
	 * the first callback arrives.
	 */
	AFTMPresenter presenter;
	
	public RyCCheckedChangeListener(AFTMPresenter presenter){
		this.presenter = presenter;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// If checkedId matches no button of the group, no field changes. That happens, for
		// example, with -1 when a RadioGroup is cleared, and the old value stays.
		int groupId = group.getId();
        if (groupId == R.id.rgSignsOfSHD) {
        	// Codes rise with severity of signs: radNoneMinimal gives 1, radCoronaryArtery 2,
        	// radHeartFailure 3.
        	if (checkedId == R.id.radNoneMinimal)	 //none of the below / minimal symptoms
        		presenter.rhythmControl.signsOfFluidOverload = 1;
        	else if (checkedId == R.id.radCoronaryArtery)	//coronary artery distesase / angina
        		presenter.rhythmControl.signsOfFluidOverload = 2;
        	else if (checkedId == R.id.radHeartFailure)	//heart failure or pulmonary oedema				
        		presenter.rhythmControl.signsOfFluidOverload = 3;
        } else if (groupId == R.id.rgAmiodarone) {
        	if (checkedId == R.id.radAmiodaroneYes)	 //yes
        		presenter.rhythmControl.amiodarone = 1;
        	else if (checkedId == R.id.radAmiodaroneNo)	//no
        		presenter.rhythmControl.amiodarone = 0;
        } else if (groupId == R.id.rgDronedarone) {
        	if (checkedId == R.id.radDronedaroneYes)	 //yes
        		presenter.rhythmControl.dronedorone = 1;
        	else if (checkedId == R.id.radDronedaroneNo)	//no
        		presenter.rhythmControl.dronedorone = 0;
        } else if (groupId == R.id.rgFlecainide) {
        	if (checkedId == R.id.radFlecainideYes)	 //yes
        		presenter.rhythmControl.flecainide = 1;
        	else if (checkedId == R.id.radFlecainideNo)	//no
        		presenter.rhythmControl.flecainide = 0;
        } else if (groupId == R.id.rgPropafenone) {
        	if (checkedId == R.id.radPropafenoneYes)	 //yes
        		presenter.rhythmControl.propafenone = 1;
        	else if (checkedId == R.id.radPropafenoneNo)	//no
        		presenter.rhythmControl.propafenone = 0;
        } else if (groupId == R.id.rgSoltalol) {
        	if (checkedId == R.id.radSotalolYes)	 //yes
        		presenter.rhythmControl.soltalol = 1;
        	else if (checkedId == R.id.radSotalolNo)	//no
        		presenter.rhythmControl.soltalol = 0;
        } else if (groupId == R.id.rgCatheterAblation) {
        	if (checkedId == R.id.radCatheterYes)	 //yes
        		presenter.rhythmControl.catheterAblation = 1;
        	else if (checkedId == R.id.radCatheterNo)	//no
        		presenter.rhythmControl.catheterAblation = 0;
        }
		// Runs even when the group id matched no branch, recalculating from the unchanged fields.
		presenter.calculateRhythmControl();
	}

}
