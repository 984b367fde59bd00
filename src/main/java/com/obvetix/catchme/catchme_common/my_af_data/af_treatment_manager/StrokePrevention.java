/*
 * Holds the stroke prevention form answers as package-visible fields, which StPrevCheckedChange
 * writes through the presenter. It also holds three string maps that start empty.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import java.util.HashMap;

public class StrokePrevention {
	
	int alcoholExcess;
	/**
	 * age, anitplatelets, serumCreatinine, egfr and weight are not set in the constructor, so they
	 * start at Java's default 0 rather than -1. For these fields, 0 cannot tell "not answered"
	 * apart from a real zero.
	 */
	int age;
	int congestiveHF;
	int hypertensionCon;
	int hypertensionUncon;
	int diabetesMellitus;
	int priorStroke;
	int vascularDis;
	int sex;//male=1, female=0;
	public int priorBleeding; //yes=1, no=0
	int unstableINR;
	int anitplatelets;
	int chronicKidneyDisease;
	float serumCreatinine;
	public int creatinineUnit;
	float egfr;
	int moderateToMitral;
	float weight;
	
	HashMap<String, String> resultMapping;
	
	public HashMap<Integer, String> bleedingMap;
	public HashMap<Integer, String> withoutBleedingMap;
	
	public StrokePrevention(){
		// -1 marks an answer not given yet
		congestiveHF=-1;
		hypertensionCon=-1;
		hypertensionUncon=-1;
		diabetesMellitus=-1;
		priorStroke=-1;
		vascularDis=-1;
		sex=-1;
		unstableINR=-1;
		alcoholExcess=-1;
		chronicKidneyDisease=-1;
		creatinineUnit=-1;
		priorBleeding=-1;
		moderateToMitral = -1;
		
		resultMapping = new HashMap<String, String>();
		bleedingMap = new HashMap<Integer, String>();
		withoutBleedingMap = new HashMap<Integer, String>();
	}

}
