/*
 * Abstract supertype with no members, shared by the navigation target classes.
 */
package com.e_i.presse.businessmodel.navigation

abstract class NavigationBase
