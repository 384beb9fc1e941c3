/*
 * Lists the personal-info UI states; INIT is the only one defined.
 */
package com.veldevan.personal.page.mine

sealed class PersonalInfoUiState {
    object INIT : PersonalInfoUiState()
}
