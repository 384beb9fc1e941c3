/*
 * Sealed personal-info state hierarchy whose only subtype here is INIT.
 */
package com.veldevan.imihome.fragment.mine

sealed class PersonalInfoUiState {
    object INIT : PersonalInfoUiState()
}
