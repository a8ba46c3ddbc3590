/*
 * Callback from the city list adapter that carries the clicked row's adapter position.
 */
package com.e_i.presse.view.citylist;

interface CityMenuAdapterListener {

    void userHasClickedOnElement(int position);
}
