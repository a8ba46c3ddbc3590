package com.e_i.presse.repository.pso.items

import com.e_i.presse.businessmodel.pso.`object`.LeisureEventLight
import com.e_i.presse.repository.content.`object`.ItemBase

/**
 * Entitätsbeschreibung für ein Freizeit-Event
 */
class LeisureEventItem(val leisureEvent: LeisureEventLight) : ItemBase()
