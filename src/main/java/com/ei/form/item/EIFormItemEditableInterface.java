package com.ei.form.item;

/** Interface to be implemented by any form item that may be
 * edited by the user (touchscreen or keyboard).**/

public interface EIFormItemEditableInterface {
	
}
