package com.beldarel.eyesapp.entity;

/**
 * It does not extend DataEntity. The no-argument constructor leaves lm null and page at 0.
 */
public class NewExpressEntity {

	private String lm;
	private int page;

	public NewExpressEntity(String lm, int page) {
		super();
		this.lm = lm;
		this.page = page;
	}

	public NewExpressEntity() {
		super();
	}

	public String getLm() {
		return lm;
	}

	public void setLm(String lm) {
		this.lm = lm;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
