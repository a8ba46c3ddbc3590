/*
 * Point of interest that carries the domain object it represents, typed by T, alongside the
 * coordinates and description inherited from POI.
 */
package com.ei.location.bo;

public abstract class TypedPOI<T> extends POI {

	/**
	 * Not final; the setter can replace it after construction.
	 */
	private T representedObject;
	
	public TypedPOI(double iDegLatitude, double iDegLongitude,
			String iDescription, T representedObject) {
		super(iDegLatitude, iDegLongitude, iDescription);
		this.representedObject = representedObject;
	}

	/**
	 * @return the representedObject
	 */
	public T getRepresentedObject() {
		return representedObject;
	}

	/**
	 * @param representedObject the representedObject to set
	 */
	public void setRepresentedObject(T representedObject) {
		this.representedObject = representedObject;
	}

}
