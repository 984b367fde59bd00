/*
 * Holds the web service endpoint addresses, loaded by Gson from a JSON asset whose path
 * ConstantsPaths supplies. Each endpoint field in the file is a format template that receives
 * rootUrl, and init fills these in once, right after parsing. getInstance caches the result in a
 * static field. clear drops the cache so the next getInstance reads and formats the file again.
 * Callers only ever see the finished addresses through the getters.
 */
package com.obvetix.catchme.catchme_common.behavior;

import android.content.Context;

import com.brimemex.utility.utils.behavior.Behavior;
import com.brimemex.utility.utils.io.JSONReader;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import org.json.JSONException;

public class WebserviceUrlBehavior extends Behavior {

	private static WebserviceUrlBehavior instance;

	/**
	 * Gson sets the private fields by matching their names to keys in the asset, so renaming a
	 * field also means renaming its key. The stream is read fully into a string before parsing.
	 * The IOException and JSONException declared here are handled by getInstance.
	 */
	private static WebserviceUrlBehavior init(Context context) throws IOException, JSONException {
		
		WebserviceUrlBehavior ret = new GsonBuilder().create().fromJson(JSONReader.convertStreamToString(context.getAssets()
			.open(ConstantsPaths.getWebserviceBehaviorFile(context)))
			, WebserviceUrlBehavior.class);
		
		// String.format puts rootUrl where each template has its format specifier, so "%s/Account"
		// with rootUrl "root" becomes "root/Account". A template with no specifier comes back
		// unchanged. Every template listed here must exist in the file, because a null format
		// string throws NullPointerException, and getInstance does not catch it.
		ret.userAccountWsdl = String.format(ret.userAccountWsdl, ret.rootUrl);
		ret.furtherInfoWsdl = String.format(ret.furtherInfoWsdl, ret.rootUrl);
		ret.patientSettingWsdl = String.format(ret.patientSettingWsdl, ret.rootUrl);
		ret.personalDataWsdl = String.format(ret.personalDataWsdl, ret.rootUrl);
		ret.healthConditionWsdl = String.format(ret.healthConditionWsdl, ret.rootUrl);
		ret.afEpisodesWsdl = String.format(ret.afEpisodesWsdl, ret.rootUrl);
		ret.medicationsWsdl = String.format(ret.medicationsWsdl, ret.rootUrl);
		ret.symptomScoreWsdl = String.format(ret.symptomScoreWsdl, ret.rootUrl);
		ret.strokeRiskScoreWsdl = String.format(ret.strokeRiskScoreWsdl, ret.rootUrl);
		ret.consultationWsdl = String.format(ret.consultationWsdl, ret.rootUrl);
		ret.patientDataWsdl = String.format(ret.patientDataWsdl, ret.rootUrl);
		ret.managePatientWsdl = String.format(ret.managePatientWsdl, ret.rootUrl);
		ret.requestManagementWsdl = String.format(ret.requestManagementWsdl, ret.rootUrl);
		ret.allCategoryDataWsdl = String.format(ret.allCategoryDataWsdl, ret.rootUrl);
		ret.myHealthTodayWsdl = String.format(ret.myHealthTodayWsdl, ret.rootUrl);
		ret.uploadImageWsdl = String.format(ret.uploadImageWsdl, ret.rootUrl);
		ret.afTreatmentWsdl = String.format(ret.afTreatmentWsdl, ret.rootUrl);
		ret.deleteUserAccountWsdl = String.format(ret.deleteUserAccountWsdl, ret.rootUrl);
		
		return ret;
	}

	/**
	 * Loads the object on first use and returns the cached copy after that. If reading the asset
	 * fails, the error is printed and null is returned, and the next call tries again.
	 */
	public static WebserviceUrlBehavior getInstance(Context context) {

		if (instance == null) {
			try {
				instance = init(context);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return instance;
	}

	/**
	 * After this, the next getInstance rebuilds everything from the asset, which discards any
	 * values changed earlier through the setters.
	 */
	public static void clear() {
		instance = null;
	}

	/**
	 * The base address used to fill every endpoint template. It is applied only inside init.
	 */
	private String rootUrl;

	/**
	 * After init, each of these fields holds a complete address and no longer a template.
	 */
	private String userAccountWsdl;
	private String furtherInfoWsdl;
	private String patientSettingWsdl;
	private String personalDataWsdl;
	private String afEpisodesWsdl;
	private String healthConditionWsdl;
	private String medicationsWsdl;
	private String symptomScoreWsdl;
	private String strokeRiskScoreWsdl;
	private String consultationWsdl;
	private String patientDataWsdl;
	private String managePatientWsdl;
	private String requestManagementWsdl;
	private String allCategoryDataWsdl;
	private String myHealthTodayWsdl;
	private String uploadImageWsdl;
	private String afTreatmentWsdl;
	private String deleteUserAccountWsdl;

	public String getRootUrl() {
		return rootUrl;
	}

	/**
	 * Changing the root here does not rebuild the endpoint fields, which were already formatted
	 * with the old root. To apply a new root, call clear and then getInstance.
	 */
	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}
	
	public String getUserAccountWsdl() {
		return userAccountWsdl;
	}

	/**
	 * The endpoint setters store whatever they are given without formatting it, so the value must
	 * already be a full address.
	 */
	public void setUserAccountWsdl(String userAccountWsdl) {
		this.userAccountWsdl = userAccountWsdl;
	}

	public String getFurtherInfoWsdl() {
		return furtherInfoWsdl;
	}

	public void setFurtherInfoWsdl(String furtherInfoWsdl) {
		this.furtherInfoWsdl = furtherInfoWsdl;
	}

	public String getPersonalDataWsdl() {
		return personalDataWsdl;
	}

	public void setPersonalDataWsdl(String personalDataWsdl) {
		this.personalDataWsdl = personalDataWsdl;
	}

	public String getAfEpisodesWsdl() {
		return afEpisodesWsdl;
	}

	public void setAfEpisodesWsdl(String afEpisodesWsdl) {
		this.afEpisodesWsdl = afEpisodesWsdl;
	}

	public String getPatientSettingWsdl() {
		return patientSettingWsdl;
	}

	public void setPatientSettingWsdl(String patientSettingWsdl) {
		this.patientSettingWsdl = patientSettingWsdl;
	}

	public String getHealthConditionWsdl() {
		return healthConditionWsdl;
	}

	public void setHealthConditionWsdl(String healthConditionWsdl) {
		this.healthConditionWsdl = healthConditionWsdl;
	}

	public String getMedicationsWsdl() {
		return medicationsWsdl;
	}

	public void setMedicationsWsdl(String medicationsWsdl) {
		this.medicationsWsdl = medicationsWsdl;
	}

	public String getSymptomScoreWsdl() {
		return symptomScoreWsdl;
	}

	public void setSymptomScoreWsdl(String symptomScoreWsdl) {
		this.symptomScoreWsdl = symptomScoreWsdl;
	}

	public String getStrokeRiskScoreWsdl() {
		return strokeRiskScoreWsdl;
	}

	public void setStrokeRiskScoreWsdl(String strokeRiskScoreWsdl) {
		this.strokeRiskScoreWsdl = strokeRiskScoreWsdl;
	}

	public String getConsultationWsdl() {
		return consultationWsdl;
	}

	public void setConsultationWsdl(String consultationWsdl) {
		this.consultationWsdl = consultationWsdl;
	}

	public String getPatientDataWsdl() {
		return patientDataWsdl;
	}

	public void setPatientDataWsdl(String patientDataWsdl) {
		this.patientDataWsdl = patientDataWsdl;
	}

	public String getManagePatientWsdl() {
		return managePatientWsdl;
	}

	public void setManagePatientWsdl(String managePatientWsdl) {
		this.managePatientWsdl = managePatientWsdl;
	}

	public String getRequestManagementWsdl() {
		return requestManagementWsdl;
	}

	public void setRequestManagementWsdl(String requestManagementWsdl) {
		this.requestManagementWsdl = requestManagementWsdl;
	}
	
	public String getAllCategoryDataWsdl() {
		return allCategoryDataWsdl;
	}
	
	public void setAllCategoryDataWsdl(String allCategoryDataWsdl) {
		this.allCategoryDataWsdl = allCategoryDataWsdl;
	}

	public String getMyHealthTodayWsdl() {
		return myHealthTodayWsdl;
	}

	public void setMyHealthTodayWsdl(String myHealthTodayWsdl) {
		this.myHealthTodayWsdl = myHealthTodayWsdl;
	}

	public String getUploadImageWsdl() {
		return uploadImageWsdl;
	}

	public void setUploadImageWsdl(String uploadImageWsdl) {
		this.uploadImageWsdl = uploadImageWsdl;
	}

	public String getAfTreatmentWsdl() {
		return afTreatmentWsdl;
	}

	public void setAfTreatmentWsdl(String afTreatmentWsdl) {
		this.afTreatmentWsdl = afTreatmentWsdl;
	}

	public String getDeleteUserAccountWsdl() {
		return deleteUserAccountWsdl;
	}

	public void setDeleteUserAccountWsdl(String deleteUserAccountWsdl) {
		this.deleteUserAccountWsdl = deleteUserAccountWsdl;
	}
}
