package com.veldevan.imihome.fragment.mine

import com.veldevan.imihome.R
import com.veldevan.imihome.databinding.FragmentMyBinding
import com.veldevan.kt.base.mvi.BaseMviFragment

/**
 * Binds fragment_my to MineViewModel; the view model instance comes from [vm].
 */
class FragmentMine : BaseMviFragment<FragmentMyBinding, MineViewModel>(R.layout.fragment_my, MineViewModel::class) {
    override fun bindModel() {
        binding.viewModel = vm
    }

    override fun registerEvent() {
    }

}
