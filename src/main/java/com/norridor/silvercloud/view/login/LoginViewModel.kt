/*
 * Thin ViewModel that passes member storage, member lookup and device removal straight to the
 * injected MemberRepository. It adds no state or checks of its own.
 */
package com.norridor.silvercloud.view.login

import androidx.lifecycle.ViewModel
import com.norridor.silvercloud.model.model.Member
import com.norridor.silvercloud.model.repo.MemberRepository

class LoginViewModel(private val repository: MemberRepository): ViewModel() {
    fun insertMember(member: Member) {
        repository.insertMember(member)
    }

    fun retrieveMember(): Member? {
        return repository.retrieveMember()
    }

    fun removeAllDevices() {
        repository.removeAllDevices()
    }
}
