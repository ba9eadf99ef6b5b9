/*
 * Holds supplementary case details as plain string fields with a getter and setter each: past
 * disease, personal and family history, diagnosis, treatment record, operation name and operation
 * details, plus a row number. Nothing is validated or defaulted, so any field that was never set
 * reads as null.
 */
package com.beldarel.eyesapp.entity;

public class AddInfoEntity extends DataEntity {
	private String past_disease;
	private String person_history;
	private String family_history;
	private String diagnosis;
	private String treat_record;
	private String operation_name;
	private String operation_info;
	/**
	 * The row number is kept as a String, so a caller that sorts or compares by it must parse it
	 * first.
	 */
	private String row_number;

	public String getPast_disease() {
		return past_disease;
	}

	public void setPast_disease(String past_disease) {
		this.past_disease = past_disease;
	}

	public String getPerson_history() {
		return person_history;
	}

	public void setPerson_history(String person_history) {
		this.person_history = person_history;
	}

	public String getFamily_history() {
		return family_history;
	}

	public void setFamily_history(String family_history) {
		this.family_history = family_history;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getTreat_record() {
		return treat_record;
	}

	public void setTreat_record(String treat_record) {
		this.treat_record = treat_record;
	}

	public String getOperation_name() {
		return operation_name;
	}

	public void setOperation_name(String operation_name) {
		this.operation_name = operation_name;
	}

	public String getOperation_info() {
		return operation_info;
	}

	public void setOperation_info(String operation_info) {
		this.operation_info = operation_info;
	}

	public String getRow_number() {
		return row_number;
	}

	public void setRow_number(String row_number) {
		this.row_number = row_number;
	}

}
