/*
 * Hosts the mine page: it inflates fragment_my, passes MineViewModel to the data binding in
 * bindModel, and registers no events.
 */
package com.veldevan.personal.page.mine

import com.veldevan.kt.base.mvi.BaseMviFragment
import com.veldevan.personal.R
import com.veldevan.personal.databinding.FragmentMyBinding

class FragmentMine: BaseMviFragment<FragmentMyBinding, MineViewModel>(R.layout.fragment_my, MineViewModel::class) {
    override fun bindModel() {
        binding.viewModel = viewModel
    }


    override fun registerEvent() {

    }

}
