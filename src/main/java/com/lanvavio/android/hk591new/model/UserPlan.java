/*
 * Serializable holder for a user's plan: the isPlan flag, plan name, laveDate and house number,
 * all as strings. It has setters only, so its values can be read back just through toString, which
 * prints them raw with null shown as "null".
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

public class UserPlan implements Serializable {
	private static final long serialVersionUID = 1052862359855908031L;

	// user info
	private String isPlan;
	private String planName;
	private String laveDate;
	private String houseNumber;

	public void setIsPlan(String isPlan) {
		this.isPlan = isPlan;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public void setLaveDate(String laveDate) {
		this.laveDate = laveDate;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	@Override
	public String toString() {
		return "User [isPlan=" + isPlan + ", planName=" + planName + ", laveDate=" + laveDate + ", houseNumber=" + houseNumber + "]";
	}
}
