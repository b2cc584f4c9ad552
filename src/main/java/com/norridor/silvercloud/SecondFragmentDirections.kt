/*
 * Supplies the argument-free navigation action from the second fragment back to the first, for
 * NavController navigation.
 */
package com.norridor.silvercloud

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class SecondFragmentDirections private constructor() {
  companion object {
    fun actionSecondFragmentToFirstFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_SecondFragment_to_FirstFragment)
  }
}
