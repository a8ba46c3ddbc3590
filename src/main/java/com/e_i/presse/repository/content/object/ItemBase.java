package com.e_i.presse.repository.content.object;

/**
 * Abstract root of the different types of items to display in the edition list(s).
 */
public abstract class ItemBase {
}
