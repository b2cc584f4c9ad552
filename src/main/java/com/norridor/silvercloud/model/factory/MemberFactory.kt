package com.norridor.silvercloud.model.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.norridor.silvercloud.model.repo.MemberRepository
import com.norridor.silvercloud.view.login.LoginViewModel

/**
 * Supplies parameters to ViewModels
 */
@Suppress("UNCHECKED_CAST")
class MemberFactory(private val repository: MemberRepository)
    : ViewModelProvider.NewInstanceFactory(){

    /**
     * modelClass is ignored and a LoginViewModel is always built.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>) : T {
        return LoginViewModel(repository) as T
    }

}
