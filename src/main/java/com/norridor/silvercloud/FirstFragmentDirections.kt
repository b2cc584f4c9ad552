/*
 * Supplies the argument-free navigation action from the first fragment to the second, for
 * NavController navigation.
 */
package com.norridor.silvercloud

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class FirstFragmentDirections private constructor() {
  companion object {
    fun actionFirstFragmentToSecondFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_FirstFragment_to_SecondFragment)
  }
}
