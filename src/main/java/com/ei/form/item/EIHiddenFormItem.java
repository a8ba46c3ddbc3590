/*
 * A form item with no view that carries a string, which serves as both its checked object and its
 * request value.
 */
package com.ei.form.item;

public class EIHiddenFormItem extends EIGenericFormItem {

	private String hiddenValue;

	public EIHiddenFormItem(String value) {
		// There is no layout or title, so setVisible and setTitle must not be called on this item.
		super(null, null);
		this.hiddenValue = value;
	}

	@Override
	public Object getObject() {
		return getHiddenValue();
	}

	public String getHiddenValue() {
		return hiddenValue;
	}

	@Override
	public boolean isInError() {
		return super.isInError();
	}

	/**
	 * Whitespace-only counts as empty. The hidden value must not be null here.
	 */
	@Override
	public boolean isEmpty() {
		// TODO See if we must return true or false
		return getHiddenValue().trim().length() == 0;
	}

	@Override
	public void setInError(boolean inError) {
		super.setInError(inError);
	}

	public void setHiddenValue(String hiddenValue) {
		this.hiddenValue = hiddenValue;
	}

	@Override
	public void saveValue() {
		setRawRestoreValue(getHiddenValue());
	}

	@Override
	public void setValueFrom(EIGenericFormItem item) {
		// Copies the other item's getValue as text rather than its raw restore value, so a null
		// value becomes the string "null".
		setHiddenValue(String.valueOf(item.getValue()));
	}

	@Override
	public Object getValue() {
		return getHiddenValue();
	}
	
}
