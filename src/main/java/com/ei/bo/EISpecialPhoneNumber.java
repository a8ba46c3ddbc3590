package com.ei.bo;

import com.ei.containers.Amount;

import java.io.Serializable;

/**
 * Serializable so it can be passed as an extra. Serialization only succeeds if the Amount values
 * are serializable too.
 */
public class EISpecialPhoneNumber implements Serializable {

	public enum PhoneType {
		FREE_SERVICE_FREE_CALL, FREE_SERVICE_PAID_CALL, PAID_SERVICE_PAID_CALL
	}

	private PhoneType phoneType;
	private String phoneNumber;
	private String costLabel;
	private Amount costPerMinute;
	private Amount costPerCall;

	/**
	 * costPerCall comes before costPerMinute here, which is the reverse of the field order, so the
	 * two are easy to swap. Every argument, including null, is stored as it is.
	 */
	public static EISpecialPhoneNumber newInstance(PhoneType phoneType,
			String phoneNumber, String costLabel, Amount costPerCall,
			Amount costPerMinute) {
		EISpecialPhoneNumber p = new EISpecialPhoneNumber();
		p.setPhoneType(phoneType);
		p.setPhoneNumber(phoneNumber);
		p.setCostLabel(costLabel);
		p.setCostPerCall(costPerCall);
		p.setCostPerMinute(costPerMinute);

		return p;
	}

	/**
	 * @return the costLabel
	 */
	public String getCostLabel() {
		return costLabel;
	}

	/**
	 * @return the costPerCall
	 */
	public Amount getCostPerCall() {
		return costPerCall;
	}

	/**
	 * @return the costPerMinute
	 */
	public Amount getCostPerMinute() {
		return costPerMinute;
	}

	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @return the phoneType
	 */
	public PhoneType getPhoneType() {
		return phoneType;
	}

	/**
	 * @param costLabel
	 *            the costLabel to set
	 */
	public void setCostLabel(String costLabel) {
		this.costLabel = costLabel;
	}

	/**
	 * @param costPerCall
	 *            the costPerCall to set
	 */
	public void setCostPerCall(Amount costPerCall) {
		this.costPerCall = costPerCall;
	}

	/**
	 * @param costPerMinute
	 *            the costPerMinute to set
	 */
	public void setCostPerMinute(Amount costPerMinute) {
		this.costPerMinute = costPerMinute;
	}

	/**
	 * @param phoneNumber
	 *            the phoneNumber to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * @param phoneType
	 *            the phoneType to set
	 */
	public void setPhoneType(PhoneType phoneType) {
		this.phoneType = phoneType;
	}

}
