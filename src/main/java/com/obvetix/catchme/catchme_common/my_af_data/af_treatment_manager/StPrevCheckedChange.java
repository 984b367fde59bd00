/*
 * Records each answer on the stroke prevention form as an integer code on
 * presenter.strokePrevention. Yes/no answers become 1/0, and sex is stored as male=1, female=0.
 * After any selection, control passes to the view through IClearFocus and then to the presenter's
 * three calculations. A yes for either hypertension question also tells the view which one was
 * chosen. Groups or buttons that match nothing leave every field as it was, but the focus clearing
 * and calculations still run.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.widget.RadioGroup;

import com.obvetix.catchme.catchme_common.R;

public class StPrevCheckedChange implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Presenter holding the strokePrevention fields written below.
	 */
	AFTMPresenter presenter;
	/**
	 * View callback. clearFocus is called after every change, and checkHypertension is called when
	 * a hypertension Yes is picked.
	 */
	public IClearFocus iClearFocus;
	
	public StPrevCheckedChange (AFTMPresenter presenter, IClearFocus iClearFocus){
		this.presenter = presenter;
		this.iClearFocus = iClearFocus;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		int groupId = group.getId();
        if (groupId == R.id.rgCongestiveHF) {
        	if (checkedId == R.id.radCongestiveHFYes)	 //yes
        		presenter.strokePrevention.congestiveHF = 1;
        	else if (checkedId == R.id.radCongestiveHFNo)	//no
        		presenter.strokePrevention.congestiveHF = 0;
        } else if (groupId == R.id.rgHyperControlled) {
        	// Only Yes answers notify the view: controlled passes 1, and uncontrolled (below)
        	// passes 2. A No answer only stores 0 and makes no checkHypertension call.
        	if (checkedId == R.id.radHyperControlledYes)	{//yes
        		presenter.strokePrevention.hypertensionCon = 1;
        		iClearFocus.checkHypertension(1);
        	}else if (checkedId == R.id.radHyperControlledNo)	//no
        		presenter.strokePrevention.hypertensionCon = 0;
        } else if (groupId == R.id.rgHyperUncontrolled) {
        	if (checkedId == R.id.radHyperUncontrolledYes)	{ //yes
        		presenter.strokePrevention.hypertensionUncon = 1;
        		iClearFocus.checkHypertension(2);
        	}else if (checkedId == R.id.radHyperUncontrolledNo)	//no	
        		presenter.strokePrevention.hypertensionUncon = 0;
        } else if (groupId == R.id.rgStrokePrevDiabetes) {
        	if (checkedId == R.id.radStrokePrevDiabetesYes)	 //yes
        		presenter.strokePrevention.diabetesMellitus = 1;
        	else if (checkedId == R.id.radStrokePrevDiabetesNo)	//no
        		presenter.strokePrevention.diabetesMellitus = 0;
        } else if (groupId == R.id.rgPriorStroke) {
        	if (checkedId == R.id.radPriorStrokeYes)	 //yes
        		presenter.strokePrevention.priorStroke = 1;
        	else if (checkedId == R.id.radPriorStrokeNo)	//no
        		presenter.strokePrevention.priorStroke = 0;
        } else if (groupId == R.id.rgVascularDisease) {
        	if (checkedId == R.id.radVascularDiseaseYes)	 //yes
        		presenter.strokePrevention.vascularDis = 1;
        	else if (checkedId == R.id.radVascularDiseaseNo)	//no
        		presenter.strokePrevention.vascularDis = 0;
        } else if (groupId == R.id.rgSex) {
        	if (checkedId == R.id.radSexMale)	 //male
        		presenter.strokePrevention.sex = 1;
        	else if (checkedId == R.id.radSexFemale)	//female
        		presenter.strokePrevention.sex = 0;
        } else if (groupId == R.id.rgUnstableINR) {
        	if (checkedId == R.id.radUnsableINRYes)	 //yes
        		presenter.strokePrevention.unstableINR = 1;
        	else if (checkedId == R.id.radUnsableINRNo)	//no
        		presenter.strokePrevention.unstableINR = 0;
        } else if (groupId == R.id.rgAlcoholAccess) {
        	// The alcohol answer is stored in alcoholExcess even though the group id is
        	// rgAlcoholAccess.
        	if (checkedId == R.id.radAlcoholAccessYes)	{ //yes
        		presenter.strokePrevention.alcoholExcess = 1;
        	}else if (checkedId == R.id.radAlcoholAcessNo)	//no	
        		presenter.strokePrevention.alcoholExcess = 0;
        } else if (groupId == R.id.rgAntiplatelets) {
        	if (checkedId == R.id.radAntiplateletsYes)	 //yes
        		presenter.strokePrevention.anitplatelets = 1;
        	else if (checkedId == R.id.radAntiplateletsNo)	//no
        		presenter.strokePrevention.anitplatelets = 0;
        } else if (groupId == R.id.rgChronicKidneyDis) {
        	if (checkedId == R.id.radChronicKidneyDisYes)	 //yes
        		presenter.strokePrevention.chronicKidneyDisease = 1;
        	else if (checkedId == R.id.radChronicKidneyDisNo)	//no
        		presenter.strokePrevention.chronicKidneyDisease = 0;
        } else if (groupId == R.id.rgModMitralStenosis) {
         if (checkedId == R.id.radModMitralStenosisYes)	 //yes
             presenter.strokePrevention.moderateToMitral = 1;
         else if (checkedId == R.id.radModMitralStenosisNo) //no
             presenter.strokePrevention.moderateToMitral = 0;
        } else if (groupId == R.id.rgPriorBleed) {
            if (checkedId == R.id.radPriorBleedYes)	 //yes
                presenter.strokePrevention.priorBleeding = 1;
            else if (checkedId == R.id.radPriorBleedNo)	//no
                presenter.strokePrevention.priorBleeding = 0;
        }
		// These four calls run in this fixed order on every change, whichever group fired. Focus
		// is cleared first, then stroke prevention, stroke risk and bleeding risk are computed
		// from the fields just updated.
		iClearFocus.clearFocus();
		presenter.calculateStrokePrevention();
		presenter.getStrokeRiskResult();
		presenter.getBleedingRisk();
	}
}
