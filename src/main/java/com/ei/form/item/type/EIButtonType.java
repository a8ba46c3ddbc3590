package com.ei.form.item.type;

/**
 * The kind of action a form button performs; CUSTOM covers anything other than the three standard
 * actions.
 */
public enum EIButtonType {
    /** Action to validate. */
    VALIDATE,
    /** Action to cancel. */
    CANCEL,
    /** Action to modify. */
    MODIFY,
    /** Custom action. */
    CUSTOM
}
